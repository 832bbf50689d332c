/*
 * Tests rules of the local chat store, push routing and notifications without any UI. Rows are
 * written straight into ChatMasterDs and ChatMessageDs through the chat and message helpers, and
 * the checks then cover four areas. The first is status updates and unread counts, and the second
 * is the order of the chat list. The third is the mapping from the push type field to a handler
 * class and to the notification switches and ids. The last is what ChatService sends out for read
 * receipts and spam reports, read back from the test backend.
 */
package com.zenvodor.timepasschat;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zenvodor.timepasschat.db.ds.ChatMasterDs;
import com.zenvodor.timepasschat.db.ds.ChatMessageDs;
import com.zenvodor.timepasschat.db.model.ChatMaster;
import com.zenvodor.timepasschat.db.model.ChatMessage;
import com.zenvodor.timepasschat.dto.ChatViewDto;
import com.zenvodor.timepasschat.enums.*;
import com.zenvodor.timepasschat.gcm.handler.*;
import com.zenvodor.timepasschat.service.ChatService;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.*;

import backend.Backend;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatRulesTest extends AppTestBase {

    @Test
    public void statusUpdatesNeverMoveReadBackAndOnlyIncomingDeliveredMessagesCountAsUnread() {
        ChatMaster chat = chat(7L, "seven");
        ChatMessageDs ds = new ChatMessageDs();
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, "in-1", 1000);
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, "in-2", 2000);
        message(chat, ChatMessageFlow.OUT, ChatStatus.SENT, "out-1", 3000);
        // Only incoming DELIVERED rows count as unread: in-1 and in-2 give 2, and the outgoing
        // SENT row is ignored.
        assertEquals(2, ds.getUnreadCount());

        // Read is recorded before delivered on purpose: the later delivered time is stored (6000)
        // but the status stays READ instead of falling back to DELIVERED.
        ds.updateReadTime("in-1", new Date(5000));
        ds.updateDeliveredTime("in-1", new Date(6000));
        // For the outgoing row the delivered time moves SENT forward to DELIVERED, which does not
        // make it unread.
        ds.updateDeliveredTime("out-1", new Date(7000));
        List<ChatMessage> rows = ds.findByChatId(chat.getId());
        assertEquals(ChatStatus.READ, rows.get(0).getStatus());
        assertEquals(5000, rows.get(0).getReadTime().getTime());
        assertEquals(6000, rows.get(0).getDeliveredTime().getTime());
        assertEquals(ChatStatus.DELIVERED, rows.get(2).getStatus());
        assertEquals(1, ds.getUnreadCount());
        assertEquals(1, ds.findUnreadByChatMaster(chat.getId()).size());

        // Marking the chat as read changes only incoming rows: in-2 becomes READ while the
        // outgoing out-1 keeps DELIVERED.
        ds.markMessageAsReadByChatMasterId(chat.getId());
        rows = ds.findByChatId(chat.getId());
        assertEquals(ChatStatus.READ, rows.get(1).getStatus());
        assertEquals(ChatStatus.DELIVERED, rows.get(2).getStatus());
        assertEquals(0, ds.getUnreadCount());
    }

    @Test
    public void chatsAreOrderedByLatestMessageThenNameWithEmptyChatsLastAndCountTheirOwnUnread() {
        // zed's single incoming message at 3000 ties with dan's latest, and the tie is broken by
        // name, so dan comes before zed.
        message(chat(1L, "zed"), ChatMessageFlow.IN, ChatStatus.DELIVERED, "z", 3000);
        ChatMaster amy = chat(2L, "amy");
        // amy has one incoming message already READ and one outgoing, so her latest time is 2000
        // and her unread count is 0.
        message(amy, ChatMessageFlow.IN, ChatStatus.READ, "a1", 1000);
        message(amy, ChatMessageFlow.OUT, ChatStatus.DELIVERED, "a2", 2000);
        // carl and bob have no messages; they sort after every chat that has one and among
        // themselves by name, bob first.
        chat(3L, "carl");
        chat(4L, "bob");
        ChatMaster dan = chat(5L, "dan");
        message(dan, ChatMessageFlow.IN, ChatStatus.DELIVERED, "d1", 500);
        message(dan, ChatMessageFlow.IN, ChatStatus.DELIVERED, "d2", 3000);

        List<String> order = new ArrayList<>();
        List<Integer> unread = new ArrayList<>();
        for (ChatViewDto view : new ChatMasterDs().getAllWithUnreadCount()) {
            order.add(view.getName());
            unread.add(view.getUnreadCount());
        }
        assertEquals(Arrays.asList("dan", "zed", "amy", "bob", "carl"), order);
        // Each chat counts only its own incoming delivered rows: dan 2, zed 1, and 0 for the rest.
        assertEquals(Arrays.asList(2, 1, 0, 0, 0), unread);
    }

    @Test
    public void handlersAreChosenByMessageType() {
        // Type string to expected handler class. Lowercase "chat_message" and a missing type both
        // fall back to DefaultMessageHandler, so matching is exact and case-sensitive.
        Object[][] routes = {
                {"LIKE", InboxMessageHandler.class}, {"SHORTLIST", InboxMessageHandler.class}, {"GLIMPSE", InboxMessageHandler.class},
                {"NEW_PROPOSAL", ProposalMessageHandler.class}, {"PROPOSAL_ACCEPTED", ProposalMessageHandler.class},
                {"PROPOSAL_REJECTED", ProposalMessageHandler.class}, {"CHAT_MESSAGE", ChatMessageHandler.class},
                {"CHAT_STATUS", ChatStatusHandler.class}, {"UNKNOWN", DefaultMessageHandler.class},
                {"chat_message", DefaultMessageHandler.class}, {null, DefaultMessageHandler.class}};
        for (Object[] route : routes) {
            RemoteMessage message = new RemoteMessage("sender", Collections.singletonMap("gcmMessageType", (String) route[0]));
            // String.valueOf turns the null type into "null" so the failure message can still name
            // the route.
            assertEquals(String.valueOf(route[0]), route[1], MessageHandlerFactory.getHandler(context(), message).getClass());
        }
    }

    @Test
    public void notificationsFollowTheirSwitchesAndUseOneIdPerType() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Columns: push type, the preference key that switches it, and the notification id
        // expected for it. Accepted and rejected share one switch but get different ids, 3 and 4.
        String[][] types = {{"CHAT_MESSAGE", "CHAT_NOTIFICATION", "1"}, {"NEW_PROPOSAL", "PROPOSAL_NOTIFICATION", "2"},
                {"PROPOSAL_ACCEPTED", "PROPOSAL_STATUS_NOTIFICATION", "3"}, {"PROPOSAL_REJECTED", "PROPOSAL_STATUS_NOTIFICATION", "4"}};
        for (String[] type : types) {
            Pref.put(context(), type[1], false);
            Notifier.notify(context(), push(type[0], "off"));
            // With the switch off, nothing is posted for that type.
            assertEquals(type[0], 0, shadowOf(manager).size());
            Pref.put(context(), type[1], true);
            Notifier.notify(context(), push(type[0], "on"));
            assertEquals("on", notificationText(shadowOf(manager).getNotification(Integer.parseInt(type[2]))));
            // Clears the manager so the next type's "nothing posted" check starts from zero.
            manager.cancelAll();
        }
        // LIKE is not gated by the chat switch, which is off here, and it is posted under id 0.
        Pref.put(context(), "CHAT_NOTIFICATION", false);
        Notifier.notify(context(), push("LIKE", "other"));
        assertEquals("other", notificationText(shadowOf(manager).getNotification(0)));
    }

    @Test
    public void readReceiptsLeaveOutBlankAndInfoIdsAndSpamReportsCarryTheLastTenMessages() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        registerDevice(bala);
        logInApp(me);
        ChatMaster chat = chat(bala.id, "BALA");
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, "u-1", 1000);
        // Besides a real id, the incoming rows use an empty id, the text "null", a null id and an
        // info message, so that all five are marked read but only u-1 is sent in the receipt.
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, "", 1001);
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, "null", 1002);
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, null, 1003);
        message(chat, ChatMessageFlow.IN, ChatMessageType.INFO_MESSAGE, ChatStatus.DELIVERED, "u-info", 1004);
        new ChatService().markMessageAsRead(context(), chat);
        assertEquals(0, new ChatMessageDs().getUnreadCount());
        Map<String, String> receipt = awaitPush(bala.deviceToken, p -> "READ".equals(p.get("status")));
        assertEquals("[\"u-1\"]", receipt.get("messageIds"));

        // After a pass that finds only a new info message and a later pass with a real message,
        // the READ receipt Bala is expected to receive names u-2 alone.
        message(chat, ChatMessageFlow.IN, ChatMessageType.INFO_MESSAGE, ChatStatus.DELIVERED, "u-info-2", 2000);
        new ChatService().markMessageAsRead(context(), chat);
        message(chat, ChatMessageFlow.IN, ChatStatus.DELIVERED, "u-2", 3000);
        new ChatService().markMessageAsRead(context(), chat);
        assertEquals("[\"u-2\"]", awaitPush(bala.deviceToken, p -> "READ".equals(p.get("status"))).get("messageIds"));

        List<ChatMessage> messages = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            ChatMessage m = new ChatMessage();
            m.setMessage("m" + i);
            m.setMessageType(ChatMessageType.TEXT);
            // Odd numbers are incoming and even numbers outgoing, which the expected context below
            // mirrors.
            m.setMessageFlow(i % 2 == 0 ? ChatMessageFlow.OUT : ChatMessageFlow.IN);
            messages.add(m);
        }
        // The backend keeps spam reports in a private field, so reflection reads the same list
        // object it appends to.
        Field field = Backend.class.getDeclaredField("spamReports");
        field.setAccessible(true);
        List<?> reports = (List<?>) field.get(backend);
        int before = reports.size();
        new ChatService().reportSpam(context(), bala.id, "why", messages);
        waitFor(() -> {
            // The size is read under the backend's monitor, the same object the report list
            // belongs to.
            synchronized (backend) {
                return reports.size() > before;
            }
        });
        JsonObject report = (JsonObject) reports.get(reports.size() - 1);
        StringBuilder expected = new StringBuilder();
        // Only the last ten of the twelve messages, m3 to m12, are expected. Each is written as
        // type$flow:text followed by " | ", e.g. "TEXT$IN:m3 | TEXT$OUT:m4 | ", with the separator
        // kept after the last one too.
        for (int i = 3; i <= 12; i++) {
            expected.append("TEXT$").append(i % 2 == 0 ? "OUT" : "IN").append(":m").append(i).append(" | ");
        }
        assertEquals(expected.toString(), report.get("context").getAsString());
        assertEquals("why", report.get("userMessage").getAsString());
        assertEquals(me.id, report.get("fromUserProfileId").getAsLong());
    }

    private static ChatMaster chat(long userProfileId, String name) {
        ChatMaster chat = new ChatMaster();
        chat.setUserProfileId(userProfileId);
        chat.setName(name);
        // The row returned by add is used because its id is what message rows link to.
        return new ChatMasterDs().add(chat);
    }

    private static ChatMessage message(ChatMaster chat, ChatMessageFlow flow, ChatStatus status, String uuid, long sent) {
        return message(chat, flow, ChatMessageType.TEXT, status, uuid, sent);
    }

    private static ChatMessage message(ChatMaster chat, ChatMessageFlow flow, ChatMessageType type, ChatStatus status, String uuid, long sent) {
        ChatMessage message = new ChatMessage();
        message.setChatMasterId(chat.getId());
        message.setMessageUUID(uuid);
        // The text is derived from the id, so a null id gives "text null".
        message.setMessage("text " + uuid);
        message.setMessageType(type);
        message.setMessageFlow(flow);
        message.setStatus(status);
        message.setSentTime(new Date(sent));
        return new ChatMessageDs().add(message);
    }
}
