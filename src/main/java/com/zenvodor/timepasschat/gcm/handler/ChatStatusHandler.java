/*
 * Applies delivery and read receipts from a push to stored chat messages. When the chat with the
 * sender is currently open, it also rebroadcasts the receipt locally so that screen can refresh.
 * The database updates run before the broadcast is sent.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.db.ds.ChatMessageDs;
import com.zenvodor.timepasschat.dto.ChatStatusDto;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.util.Pref;

import java.util.Map;

public class ChatStatusHandler extends MessageHandler {

    public ChatStatusHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(RemoteMessage message) {
        Map<String, String > data = message.getData();

        ChatStatusDto chatStatusDto = new ChatStatusDto(data);

        for(String messageUUID : chatStatusDto.getMessageIds()) {
            // Every message id in the receipt gets the same status and time; a status other than
            // DELIVERED or READ leaves the row unchanged.
            switch(chatStatusDto.getStatus()) {
                case DELIVERED: {
                    new ChatMessageDs().updateDeliveredTime(messageUUID, chatStatusDto.getDateTime());
                    break;
                }
                case READ: {
                    new ChatMessageDs().updateReadTime(messageUUID, chatStatusDto.getDateTime());
                    break;
                }
            }
        }

        // The preference defaults to 0, which the next check treats as no open chat, so no
        // broadcast is sent.
        long activeChatUserId = Pref.get(context, Pref.Key.ACTIVE_CHAT_USER.name(), 0L);
        if(activeChatUserId!=0 && activeChatUserId == chatStatusDto.getFromUserProfileId()) {
            Intent intent = new Intent(MyFcmListenerService.BROADCAST_CHAT_STATUS);
            intent.putExtra(ChatStatusDto.class.getName(), chatStatusDto );
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
