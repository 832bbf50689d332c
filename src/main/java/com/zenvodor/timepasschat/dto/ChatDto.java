/*
 * Carries one chat message, either filled field by field through setters or parsed from a push
 * message's string map keyed by GcmMsgKey constants. The map constructor converts the type fields
 * through the enums' lookup methods and the numeric fields with Long.parseLong; chatMessageFlow is
 * never read from the map and stays null until setChatMessageFlow is called.
 */
package com.zenvodor.timepasschat.dto;

import com.zenvodor.timepasschat.enums.ChatMessageFlow;
import com.zenvodor.timepasschat.enums.ChatMessageType;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class ChatDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private ChatMessageFlow chatMessageFlow;

    private GcmMessageType gcmMessageType;

    private ChatMessageType chatMessageType;

    private long fromUserProfileId;

    private long toUserProfileId;

    private String messageUUID;

    private String message;

    private Date sentTime;

    /**
     * No-argument constructor; every field starts null or 0 until its setter is called.
     */
    public ChatDto() {
    }

    public ChatDto(Map<String, String> data) {
        this.gcmMessageType = GcmMessageType.lookup(data.get(GcmMsgKey.gcmMessageType));
        this.chatMessageType = ChatMessageType.lookup(data.get(GcmMsgKey.chatMessageType));
        // Both profile ids are required: a missing key gives null, and Long.parseLong throws
        // NumberFormatException for null or non-numeric text, so the constructor fails rather than
        // leaving an id of 0.
        this.fromUserProfileId = Long.parseLong(data.get(GcmMsgKey.fromUserProfileId));
        this.toUserProfileId = Long.parseLong(data.get(GcmMsgKey.toUserProfileId));
        this.messageUUID = data.get(GcmMsgKey.messageUUID);
        this.message = data.get(GcmMsgKey.message);
        // The value is read as milliseconds since the epoch; a missing key makes toString throw
        // NullPointerException before parsing.
        this.sentTime = new Date(Long.parseLong(data.get(GcmMsgKey.sentTime).toString()));
    }

    public ChatMessageFlow getChatMessageFlow() {
        return chatMessageFlow;
    }

    public void setChatMessageFlow(ChatMessageFlow chatMessageFlow) {
        this.chatMessageFlow = chatMessageFlow;
    }

    public GcmMessageType getGcmMessageType() {
        return gcmMessageType;
    }

    public void setGcmMessageType(GcmMessageType gcmMessageType) {
        this.gcmMessageType = gcmMessageType;
    }

    public ChatMessageType getChatMessageType() {
        return chatMessageType;
    }

    public void setChatMessageType(ChatMessageType chatMessageType) {
        this.chatMessageType = chatMessageType;
    }

    public String getMessageUUID() {
        return messageUUID;
    }

    public void setMessageUUID(String messageUUID) {
        this.messageUUID = messageUUID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getFromUserProfileId() {
        return fromUserProfileId;
    }

    public void setFromUserProfileId(long fromUserProfileId) {
        this.fromUserProfileId = fromUserProfileId;
    }

    public long getToUserProfileId() {
        return toUserProfileId;
    }

    public void setToUserProfileId(long toUserProfileId) {
        this.toUserProfileId = toUserProfileId;
    }

    public Date getSentTime() {
        return sentTime;
    }

    public void setSentTime(Date sentTime) {
        this.sentTime = sentTime;
    }
}
