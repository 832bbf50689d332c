/*
 * Records a proposal push in the inbox through InboxService, then hands the same message to
 * Notifier. Notifier shows it unless skipNotification is "true" or the payload has no message
 * text.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.dto.ProposalNotificationDto;
import com.zenvodor.timepasschat.service.InboxService;

import java.util.Map;

public class ProposalMessageHandler extends MessageHandler {

    public ProposalMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(RemoteMessage message) {
        Map<String, String > data = message.getData();

        ProposalNotificationDto propNotiDto = new ProposalNotificationDto(data);

        new InboxService().addMessage(propNotiDto);
        Notifier.notify(context, message);
    }
}
