package com.zenvodor.timepasschat.dto;

import java.util.Date;

/**
 * Server reply to a sent chat message, carrying the time the server accepted it.
 */
public class ChatResponseDto {

    private Date sentTime;

    public Date getSentTime() {
        return sentTime;
    }
}
