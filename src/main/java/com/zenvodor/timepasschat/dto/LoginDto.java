package com.zenvodor.timepasschat.dto;

/**
 * Username and password sent to log in.
 */
public class LoginDto {

    private String username;

    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
