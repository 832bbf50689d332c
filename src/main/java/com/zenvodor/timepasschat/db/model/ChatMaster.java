package com.zenvodor.timepasschat.db.model;

/**
 * Row of the chat table: one chat per remote user profile, with the name shown for it.
 */
public class ChatMaster extends BaseModel {
    private static final long serialVersionUID = 1L;

    private Long userProfileId;

    private String name;

    public Long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(Long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
