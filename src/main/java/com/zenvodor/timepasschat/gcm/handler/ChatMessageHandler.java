/*
 * Turns an incoming chat push into a stored message. Senders whose blacklist status is BLOCKED are
 * skipped entirely; otherwise ChatService stores the message and offers it to an open chat screen.
 * A notification is shown only when no screen consumed the broadcast.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.db.model.ChatMessage;
import com.zenvodor.timepasschat.dto.ChatDto;
import com.zenvodor.timepasschat.enums.BlackListStatus;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;
import com.zenvodor.timepasschat.service.ChatService;

import java.util.Map;

public class ChatMessageHandler extends MessageHandler {

    public ChatMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(RemoteMessage message) {
        Map<String, String > data = message.getData();

        ChatDto chatDto = new ChatDto(data);

        // The status is looked up by the sender's profile id. It decides both whether the message
        // is kept and which notification text is shown.
        BlackListStatus blackListStatus = new ChatService().getBlackListStatus(chatDto.getFromUserProfileId());

        if(blackListStatus != BlackListStatus.BLOCKED) {
            ChatMessage msg = new ChatService().addInChatMessage(context, chatDto);
            boolean isMessageConsumed = new ChatService().broadcastChat(context, chatDto.getFromUserProfileId(), msg);

            if(!isMessageConsumed) {
                String messageDisplay = "";
                // A sender with status NONE gets the generic request text. Any other non-blocked
                // status shows the message body taken from the data payload.
                if(blackListStatus == BlackListStatus.NONE) {
                    messageDisplay = "New Chat request";
                } else {
                    messageDisplay = "New Chat Message: " + data.get(GcmMsgKey.message);
                }

                Notifier.notify(context, message, messageDisplay);
            }
        }
    }
}
