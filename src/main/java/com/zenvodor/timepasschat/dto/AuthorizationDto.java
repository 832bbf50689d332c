/*
 * Holds an access token together with a UserProfileDto.Status through plain getters and setters;
 * unlike most DTOs here it does not implement Serializable.
 */
package com.zenvodor.timepasschat.dto;

public class AuthorizationDto {

    private String accessToken;

    private UserProfileDto.Status status;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public UserProfileDto.Status getStatus() {
        return status;
    }

    public void setStatus(final UserProfileDto.Status status) {
        this.status = status;
    }

}
