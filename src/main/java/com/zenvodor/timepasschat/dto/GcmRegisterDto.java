package com.zenvodor.timepasschat.dto;

/**
 * Push device token sent to the server for the logged-in user.
 */
public class GcmRegisterDto {

    private String deviceToken;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
