/*
 * Carries a status for a list of chat message ids passed between two profiles, built either
 * through setters or from a push message's string map keyed by GcmMsgKey. The map constructor
 * converts the types through the enums' lookup methods, parses the ids and the timestamp as longs,
 * and turns the message id list from JSON array text into a List, logging it before and after.
 */
package com.zenvodor.timepasschat.dto;

import android.util.Log;

import com.zenvodor.commons.collection.CollectionUtil;
import com.zenvodor.commons.util.Const;
import com.zenvodor.timepasschat.enums.ChatStatus;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatStatusDto implements Serializable {

    private GcmMessageType gcmMessageType;

    /**
     * The string default of false holds only for the no-argument constructor; the map constructor
     * overwrites it with the raw map value, which is null when the key is absent.
     */
    private String skipNotification = "false";

    private long fromUserProfileId;

    private long toUserProfileId;

    private ChatStatus status;

    private List<String> messageIds;

    private Date dateTime;

    public ChatStatusDto() {
    }

    public ChatStatusDto(Map<String, String> data) {
        this.gcmMessageType = GcmMessageType.lookup(data.get(GcmMsgKey.gcmMessageType));
        this.skipNotification = data.get(GcmMsgKey.skipNotification);
        // Missing or non-numeric ids make Long.parseLong throw NumberFormatException, so the whole
        // object fails to build.
        this.fromUserProfileId = Long.parseLong(data.get(GcmMsgKey.fromUserProfileId));
        this.toUserProfileId = Long.parseLong(data.get(GcmMsgKey.toUserProfileId));
        this.status = ChatStatus.lookup(data.get(GcmMsgKey.status));
        Log.d(Const.TAG, "messageIds (Str): " + data.get(GcmMsgKey.messageIds));
        this.messageIds = CollectionUtil.jsonArrayToList(data.get(GcmMsgKey.messageIds));
        Log.d(Const.TAG, "messageIds (List): " + messageIds);
        // The timestamp is milliseconds since the epoch; a missing key throws NullPointerException
        // at toString.
        this.dateTime = new Date(Long.parseLong(data.get(GcmMsgKey.dateTime).toString()));
    }

    public GcmMessageType getGcmMessageType() {
        return this.gcmMessageType;
    }

    public void setGcmMessageType(GcmMessageType gcmMessageType) {
        this.gcmMessageType = gcmMessageType;
    }

    public String getSkipNotification() {
        return skipNotification;
    }

    public void setSkipNotification(String skipNotification) {
        this.skipNotification = skipNotification;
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

    public ChatStatus getStatus() {
        return status;
    }

    public void setStatus(ChatStatus status) {
        this.status = status;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
