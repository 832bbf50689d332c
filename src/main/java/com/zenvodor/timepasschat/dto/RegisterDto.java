package com.zenvodor.timepasschat.dto;

/**
 * Registration request: the new profile, the captcha token with the user's answer, and an
 * optional single sign-on token (null for a plain registration).
 */
public class RegisterDto {

    private String captchaKey;

    private String captchaValue;

    private UserProfileDto userProfileDto;

    private SingleSignOnDto singleSignOnDto;

    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }

    public void setCaptchaValue(String captchaValue) {
        this.captchaValue = captchaValue;
    }

    public void setUserProfileDto(UserProfileDto userProfileDto) {
        this.userProfileDto = userProfileDto;
    }

    public void setSingleSignOnDto(SingleSignOnDto singleSignOnDto) {
        this.singleSignOnDto = singleSignOnDto;
    }
}
