package com.zenvodor.timepasschat.dto;

/**
 * Spam report against a user. context holds the last chat messages, userMessage the reporter's
 * own words.
 */
public class SpamReportDto {

    private Long fromUserProfileId;

    private Long toUserProfileId;

    private String context;

    private String userMessage;

    public void setFromUserProfileId(Long fromUserProfileId) {
        this.fromUserProfileId = fromUserProfileId;
    }

    public void setToUserProfileId(Long toUserProfileId) {
        this.toUserProfileId = toUserProfileId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
