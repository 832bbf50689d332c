/*
 * Fallback for message types with no dedicated handler: it shows the payload's message text as a
 * notification unless the payload carries a skipNotification value.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;

import java.util.Map;

public class DefaultMessageHandler extends MessageHandler {

    public DefaultMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String > data = message.getData();

        if(from.startsWith("/topics/")) {
        }

        String skipNotification = data.get(GcmMsgKey.skipNotification);
        // Any non-empty skipNotification value suppresses the notification here, while Notifier
        // itself checks only for the string "true".
        if(TextUtils.isEmpty(skipNotification)) {
            Notifier.notify(context, message);
        }
    }
}
