package com.zenvodor.timepasschat.dto;

/**
 * Identity token from an outside sign-in provider, sent to log in or to register.
 */
public class SingleSignOnDto {

    public enum Provider {
        GOOGLE
    }

    private Provider provider;

    private String idToken;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
