/*
 * Picks the handler for a push by reading the gcmMessageType entry of its data, mapping it through
 * GcmMessageType.lookup and switching on the result. A new handler instance is created on each
 * call, bound to the given context.
 */
package com.zenvodor.timepasschat.gcm.handler;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;

import java.util.Map;

public class MessageHandlerFactory {

    public static MessageHandler getHandler(Context context, RemoteMessage message) {
        MessageHandler handler;

        Map<String, String > data = message.getData();
        String messageTypeStr = data.get(GcmMsgKey.gcmMessageType);

        GcmMessageType messageType = GcmMessageType.lookup(messageTypeStr);
        // Inbox events go to InboxMessageHandler and the three proposal events to
        // ProposalMessageHandler. Chat messages and chat receipts have their own handlers, and
        // every other type goes to DefaultMessageHandler, which only notifies.
        switch(messageType) {
            case LIKE:
            case SHORTLIST:
            case GLIMPSE: {
                handler = new InboxMessageHandler(context);
                break;
            }
            case PROPOSAL_ACCEPTED:
            case PROPOSAL_REJECTED:
            case NEW_PROPOSAL: {
                handler = new ProposalMessageHandler(context);
                break;
            }
            case CHAT_MESSAGE: {
                handler = new ChatMessageHandler(context);
                break;
            }
            case CHAT_STATUS: {
                handler = new ChatStatusHandler(context);
                break;
            }
            default: {
                handler = new DefaultMessageHandler(context);
            }
        }

        return handler;
    }

}
