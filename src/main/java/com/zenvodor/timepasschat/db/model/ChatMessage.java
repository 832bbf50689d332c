/*
 * Holds one chat message row. Code sets the type, flow and status as enums, while values read back
 * from the database go through the overloads that take a String name or an int ordinal. The string
 * getters fit the string setters, so a type or status written by name reads back as the same
 * constant. The three timestamps are plain Date references, left null until a setter is called.
 */
package com.zenvodor.timepasschat.db.model;

import com.zenvodor.timepasschat.enums.ChatMessageFlow;
import com.zenvodor.timepasschat.enums.ChatMessageType;
import com.zenvodor.timepasschat.enums.ChatStatus;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the chat_message table. Serializable so it can travel as an Intent extra. The type and
 * status are stored by enum name, the flow by enum ordinal.
 */
public class ChatMessage extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long chatMasterId;

    private String messageUUID;

    private String message;

    private ChatMessageType messageType;

    private ChatMessageFlow messageFlow;

    private ChatStatus status;

    private Date sentTime;

    private Date deliveredTime;

    private Date readTime;

    public Long getChatMasterId() {
        return chatMasterId;
    }

    public void setChatMasterId(Long chatMasterId) {
        this.chatMasterId = chatMasterId;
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

    public ChatMessageType getMessageType() {
        return messageType;
    }

    /**
     * name() is called on the field directly, so this throws NullPointerException when no type has
     * been set. The String overload of setMessageType accepts null.
     */
    public String getMessageTypeAsString() {
        return messageType.name();
    }

    public void setMessageType(ChatMessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * An unknown or null name gives ChatMessageType.UNKNOWN.
     */
    public void setMessageType(String messageType) {
        this.messageType = ChatMessageType.lookup(messageType);
    }

    public ChatMessageFlow getMessageFlow() {
        return messageFlow;
    }

    public void setMessageFlow(ChatMessageFlow messageFlow) {
        this.messageFlow = messageFlow;
    }

    /**
     * Takes the stored ordinal. An ordinal outside the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMessageFlow(int messageFlowOrdinal) {
        // The ordinal is tied to the declaration order of ChatMessageFlow. Reordering or inserting
        // constants changes what stored rows mean: a stored 1 always gives whichever constant is
        // declared second. values() also builds a new array on every call.
        this.messageFlow = ChatMessageFlow.values()[messageFlowOrdinal];
    }

    public ChatStatus getStatus() {
        return status;
    }

    public String getStatusAsString() {
        // Like getMessageTypeAsString, this throws NullPointerException while the status is still
        // null.
        return status.name();
    }

    public void setStatus(ChatStatus status) {
        this.status = status;
    }

    /**
     * An unknown or null name gives ChatStatus.NONE.
     */
    public void setStatus(String status) {
        this.status = ChatStatus.lookup(status);
    }

    public Date getSentTime() {
        return sentTime;
    }

    public void setSentTime(Date sentTime) {
        this.sentTime = sentTime;
    }

    public Date getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(Date deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }
}
