/*
 * Stores the push it receives in the local inbox by building an InboxNotificationDto from the
 * payload and passing it to InboxService; the factory routes like, shortlist and glimpse types
 * here, and no notification is shown.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.dto.InboxNotificationDto;
import com.zenvodor.timepasschat.service.InboxService;

import java.util.Map;

public class InboxMessageHandler extends MessageHandler{

    public InboxMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(RemoteMessage message) {
        Map<String, String > data = message.getData();

        InboxNotificationDto inboxNotiDto = new InboxNotificationDto(data);

        new InboxService().addMessage(inboxNotiDto);
    }
}
