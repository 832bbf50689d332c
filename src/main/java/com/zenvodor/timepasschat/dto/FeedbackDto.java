package com.zenvodor.timepasschat.dto;

/**
 * Feedback sent from the feedback dialog. userProfileId is the logged-in id as text, null when
 * nobody is logged in.
 */
public class FeedbackDto {

    private String userProfileId;

    private String userEmail;

    private String appName;

    private String appVersion;

    private String subject;

    private String body;

    public void setUserProfileId(String userProfileId) {
        this.userProfileId = userProfileId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
