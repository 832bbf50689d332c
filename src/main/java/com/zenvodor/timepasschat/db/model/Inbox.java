/*
 * Carries one inbox notification row: the profile it concerns, its kind, its text and whether it
 * has been read. The id comes from BaseModel.
 */
package com.zenvodor.timepasschat.db.model;

/**
 * Row of the inbox table, one per notification push. The message type is stored by enum name.
 */
public class Inbox extends BaseModel {
    private static final long serialVersionUID = 1L;

    public enum MessageType {
        PROPOSAL, PROPOSAL_ACCEPT, PROPOSAL_REJECT, LIKE, SHORTLIST, GLIMPSE, UNKNOWN
    }

    private Long userProfileId;

    private MessageType messageType;

    private String message;

    /**
     * A primitive, so a new row starts as unread (false) until setRead is called.
     */
    private boolean isRead;

    public Long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(Long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * isRead and setRead give a bean-style pair over the boolean field named isRead.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }
}
