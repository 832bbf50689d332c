package com.zenvodor.timepasschat.dto;

/**
 * One row of the chat list: the chat's local id, the other user and the count of unread
 * incoming messages. Ids are primitives, so an unset id reads as 0.
 */
public class ChatViewDto {

    private long id;

    private long userProfileId;

    private String name;

    private int unreadCount;

    public void setId(long id) {
        this.id = id;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
