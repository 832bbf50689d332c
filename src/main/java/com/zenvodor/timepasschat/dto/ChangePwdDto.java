package com.zenvodor.timepasschat.dto;

/**
 * Change-password request. The confirmation is checked on the screen and not sent.
 */
public class ChangePwdDto {

    private String username;

    private String currentPassword;

    private String newPassword;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
