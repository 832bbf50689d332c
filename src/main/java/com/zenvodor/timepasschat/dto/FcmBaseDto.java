/*
 * Base for push notification payloads: the only constructor parses the message type, both profile
 * ids and the message text from a string map keyed by GcmMsgKey, so every subclass must pass such
 * a map to super. The ids go through Long.parseLong, which throws NumberFormatException when a key
 * is missing or not numeric, while a missing message key simply leaves message null.
 */
package com.zenvodor.timepasschat.dto;

import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;

import java.io.Serializable;
import java.util.Map;

public class FcmBaseDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private GcmMessageType messageType;

    private long fromUserProfileId;

    private long toUserProfileId;

    private String message;

    public FcmBaseDto(Map<String, String> data) {
        this.messageType = GcmMessageType.lookup(data.get(GcmMsgKey.gcmMessageType));
        this.fromUserProfileId = Long.parseLong(data.get(GcmMsgKey.fromUserProfileId));
        this.toUserProfileId = Long.parseLong(data.get(GcmMsgKey.toUserProfileId));
        this.message = data.get(GcmMsgKey.message);
    }

    public GcmMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(GcmMessageType messageType) {
        this.messageType = messageType;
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
}
