package com.zenvodor.timepasschat.dto;

/**
 * A captcha from the server: the token to send back on register and the image as Base64 text.
 */
public class CaptchaDto {

    private String token;

    private String imageBase64;

    public String getToken() {
        return token;
    }

    public String getImageBase64() {
        return imageBase64;
    }
}
