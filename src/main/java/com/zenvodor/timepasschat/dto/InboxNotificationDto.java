/*
 * Inbox push payload; all parsing is done by FcmBaseDto's map constructor.
 */
package com.zenvodor.timepasschat.dto;

import java.util.Map;

public class InboxNotificationDto extends FcmBaseDto {
    public InboxNotificationDto(Map<String, String> data) {
        super(data);
    }
}
