/*
 * Keeps local chat threads, messages and the block list in step with the server. Incoming and
 * outgoing messages are stored against a chat row that is looked up or created per profile id.
 * Read and delivered states are sent back to the other user as status messages. Spam reports are
 * built from the latest messages. Incoming messages are handed to the open chat screen through a
 * local broadcast.
 */
package com.zenvodor.timepasschat.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.GcmApi;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.db.ds.ChatMasterDs;
import com.zenvodor.timepasschat.db.ds.ChatMessageDs;
import com.zenvodor.timepasschat.db.ds.UserBlackListDs;
import com.zenvodor.timepasschat.db.model.ChatMaster;
import com.zenvodor.timepasschat.db.model.ChatMessage;
import com.zenvodor.timepasschat.dto.ChatDto;
import com.zenvodor.timepasschat.dto.ChatStatusDto;
import com.zenvodor.timepasschat.dto.SpamReportDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.enums.BlackListStatus;
import com.zenvodor.timepasschat.enums.ChatMessageFlow;
import com.zenvodor.timepasschat.enums.ChatMessageType;
import com.zenvodor.timepasschat.enums.ChatStatus;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.util.Pref;
import com.zenvodor.timepasschat.util.ProfileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ChatService {

    public boolean isUserBlocked(Long userProfileId) {
        UserBlackListDs userBlackListDs = new UserBlackListDs();
        return userBlackListDs.isUserBlocked(userProfileId);
    }

    public BlackListStatus getBlackListStatus(Long userProfileId) {
        UserBlackListDs userBlackListDs = new UserBlackListDs();
        return userBlackListDs.getStatus(userProfileId);
    }

    /**
     * The user is blocked locally first, then the server is told through a chat-block shortlist
     * entry.
     */
    public void blockUser(Context context, Long userProfileId) {
        new UserBlackListDs().blockUser(userProfileId);
        new ShortlistService().blockChat(context, userProfileId, new ApiCallback(context));
    }

    /**
     * isNotify decides whether the server is told too; when it is false only the local block list
     * changes.
     */
    public void unblockUser(Context context, Long userProfileId, boolean isNotify) {
        new UserBlackListDs().unblockUser(userProfileId);
        if (isNotify) {
            new ShortlistService().unblockChat(context, userProfileId, new ApiCallback(context));
        }
    }

    public ChatMaster findChatByProfileIdOrInsert(Context context, long userProfileId) {
        // The lock on the class makes the lookup and insert one step for every caller of this
        // method, so two messages from the same profile arriving together cannot create two chat
        // rows.
        synchronized (ChatService.class) {
            ChatMaster chatMaster = new ChatMasterDs().findByUserProfileId(userProfileId);
            if (chatMaster == null) {
                chatMaster = new ChatMaster();
                chatMaster.setUserProfileId(userProfileId);
                // Placeholder name used until updateChatUserName brings back the real name from
                // the profile API.
                chatMaster.setName("User profile - " + userProfileId);
                chatMaster = new ChatMasterDs().add(chatMaster);
                updateChatUserName(context, chatMaster);
            }
            return chatMaster;
        }
    }

    /**
     * Runs asynchronously; the row is renamed and saved only when the profile request succeeds, so
     * on failure the existing name stays.
     */
    public void updateChatUserName(Context context, final ChatMaster chatMaster) {
        Api.build(ProfileApi.class).readProfileById(chatMaster.getUserProfileId()).enqueue(new ApiCallback<UserProfileDto>(context) {
            @Override
            public void onSuccess(ApiResponse<UserProfileDto> response) {
                super.onSuccess(response);
                UserProfileDto userProfileDto = response.retrofitResponse().body();
                chatMaster.setName(ProfileUtil.getFullName(userProfileDto));
                new ChatMasterDs().update(chatMaster);
            }
        });
    }

    /**
     * Stores a message received from another user in that user's chat, creating the chat if
     * needed. It is saved as already delivered, and a delivered receipt goes back to the sender.
     */
    public ChatMessage addInChatMessage(Context context, ChatDto chatDto) {
        ChatMaster chatMaster = findChatByProfileIdOrInsert(context, chatDto.getFromUserProfileId());
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setChatMasterId(chatMaster.getId());
        chatMessage.setMessage(chatDto.getMessage());
        chatMessage.setMessageType(chatDto.getChatMessageType());
        chatMessage.setMessageFlow(ChatMessageFlow.IN);
        chatMessage.setMessageUUID(chatDto.getMessageUUID());
        chatMessage.setStatus(ChatStatus.DELIVERED);
        chatMessage.setSentTime(chatDto.getSentTime());

        chatMessage = addChatMessage(context, chatMessage);
        // A receipt can only name a message by its UUID, so messages without one get no receipt.
        if (chatDto.getMessageUUID() != null) {
            sendStatusDelivered(context, chatDto.getChatMessageType(), chatDto.getFromUserProfileId(), Collections.singletonList(chatDto.getMessageUUID().toString()));
        }
        return chatMessage;
    }

    public ChatMessage addOutChatMessage(Context context, ChatMaster chatMaster, String message, ChatMessageType chatMessageType) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setChatMasterId(chatMaster.getId());
        // A fresh random UUID identifies the message so later delivered and read statuses from the
        // other side can be matched to it.
        chatMessage.setMessageUUID(UUID.randomUUID().toString());
        chatMessage.setMessage(message);
        chatMessage.setMessageType(chatMessageType);
        chatMessage.setMessageFlow(ChatMessageFlow.OUT);
        // Stored as SENDING with the current time; sending it to the server is left to the caller.
        chatMessage.setStatus(ChatStatus.SENDING);
        chatMessage.setSentTime(new Date());

        return addChatMessage(context, chatMessage);
    }

    private ChatMessage addChatMessage(Context context, ChatMessage chatMessage) {
        return new ChatMessageDs().add(chatMessage);
    }

    /**
     * Marks a single message read locally and sends a read receipt; passing the message's own type
     * means info messages are marked read but get no receipt.
     */
    public void markMessageAsRead(Context context, ChatMaster chatMaster, ChatMessage chatMessage) {
        new ChatMessageDs().markMessageAsReadByMessageId(chatMessage.getId());
        sendStatusRead(context, chatMessage.getMessageType(), chatMaster.getUserProfileId(), Collections.singletonList(chatMessage.getMessageUUID()));
    }

    /**
     * Marks every unread message in the chat read, then sends one read receipt covering all of
     * their UUIDs.
     */
    public void markMessageAsRead(Context context, ChatMaster chatMaster) {
        List<ChatMessage> chatMessageList = new ChatMessageDs().findUnreadByChatMaster(chatMaster.getId());
        if (chatMessageList.size() > 0) {
            new ChatMessageDs().markMessageAsReadByChatMasterId(chatMaster.getId());
            List<String> messageIds = new ArrayList<>();
            for (ChatMessage chatMessage : chatMessageList) {
                String messageUUID = chatMessage.getMessageUUID();
                // Blank UUIDs, the literal text "null" and info messages are left out because the
                // other side has no matching message for them.
                if (!StringUtil.isBlank(messageUUID) && !"null".equals(messageUUID) && chatMessage.getMessageType() != ChatMessageType.INFO_MESSAGE) {
                    messageIds.add(messageUUID);
                }
            }
            // UNKNOWN is passed as the type so the info-message check in sendStatus does not drop
            // the whole batch; the list was already filtered above. If nothing is left, sendStatus
            // sends nothing.
            sendStatusRead(context, ChatMessageType.UNKNOWN, chatMaster.getUserProfileId(), messageIds);
        }
    }

    private void sendStatusDelivered(Context context, ChatMessageType chatMessageType, Long toUserProfileId, List<String> messageIds) {
        sendStatus(context, chatMessageType, toUserProfileId, messageIds, ChatStatus.DELIVERED);
    }

    private void sendStatusRead(Context context, ChatMessageType chatMessageType, Long toUserProfileId, List<String> messageIds) {
        sendStatus(context, chatMessageType, toUserProfileId, messageIds, ChatStatus.READ);
    }

    /**
     * Sends a chat-status message from the logged-in user to toUserProfileId covering the given
     * message UUIDs. Nothing is sent for info messages, a null recipient, or a null or empty id
     * list.
     */
    private void sendStatus(Context context, ChatMessageType chatMessageType, Long toUserProfileId,
                            List<String> messageIds, ChatStatus status) {
        if (chatMessageType != ChatMessageType.INFO_MESSAGE && toUserProfileId != null && messageIds != null && messageIds.size() != 0) {
            ChatStatusDto chatStatusDto = new ChatStatusDto();
            chatStatusDto.setGcmMessageType(GcmMessageType.CHAT_STATUS);
            chatStatusDto.setFromUserProfileId(AuthHelper.getLoggedInUserIdAsLong(context));
            chatStatusDto.setToUserProfileId(toUserProfileId);
            chatStatusDto.setMessageIds(messageIds);
            chatStatusDto.setStatus(status);
            chatStatusDto.setDateTime(new Date());

            // Errors are ignored, so a failed receipt is dropped without being retried.
            Api.build(GcmApi.class).chatStatus(chatStatusDto).enqueue(new ApiCallback(context).ignoreError());
        }
    }

    /**
     * Reports a user as spam, attaching the last messages of the chat as context. A null message
     * list gives an empty context.
     */
    public void reportSpam(Context context, long spamUserProfileId, String userMessage, List<ChatMessage> chatMessageList) {
        String spamContext = "";
        if (chatMessageList != null) {
            // Keeps only the last 10 messages; with 25 messages, subList(15, 25) takes items 15 to
            // 24.
            if (chatMessageList.size() > 10) {
                chatMessageList = chatMessageList.subList(chatMessageList.size() - 10, chatMessageList.size());
            }
            for (ChatMessage chatMessage : chatMessageList) {
                // Each message becomes "type$flow:text | " and they are joined in list order.
                spamContext += chatMessage.getMessageTypeAsString() + "$" + chatMessage.getMessageFlow() + ":" + chatMessage.getMessage() + " | ";
            }
        }
        SpamReportDto spamReportDto = new SpamReportDto();
        spamReportDto.setFromUserProfileId(AuthHelper.getLoggedInUserIdAsLong(context));
        spamReportDto.setToUserProfileId(spamUserProfileId);
        spamReportDto.setContext(spamContext);
        spamReportDto.setUserMessage(userMessage);

        Api.build(ProfileApi.class).reportSpam(spamReportDto)
                .enqueue(new ApiCallback(context).showProgress());
    }

    /**
     * Returns true only when this user's chat is the one open on screen and some receiver took the
     * broadcast; on false the caller knows the message was not shown.
     */
    public boolean broadcastChat(Context context, long fromUserProfileId, ChatMessage chatMessage) {
        boolean isMessageConsumed = false;
        long activeChatUserId = Pref.get(context, Pref.Key.ACTIVE_CHAT_USER.name(), 0L);
        // A stored value of 0 means no chat is open, so nothing is broadcast.
        if (activeChatUserId != 0 && activeChatUserId == fromUserProfileId) {
            Intent chatBroadcastIntent = new Intent(MyFcmListenerService.BROADCAST_CHAT_MESSAGE);
            chatBroadcastIntent.putExtra("chatMessage", chatMessage);
            isMessageConsumed = LocalBroadcastManager.getInstance(context).sendBroadcast(chatBroadcastIntent);
        }
        return isMessageConsumed;
    }
}
