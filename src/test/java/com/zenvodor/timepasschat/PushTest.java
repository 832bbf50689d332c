/*
 * Robolectric tests of push handling against the in-process backend replacement. The first test
 * acts as another user through the backend, takes the resulting pushes for the app's token with
 * deliver (or builds them by hand with pushData and handle), and checks where each push type
 * lands: the chat tables, the inbox, notifications or a local broadcast. The second test checks
 * that the device token reaches the server after login and again after a token refresh, and that
 * it is gone after logout. The first test's steps share one notification shadow and one chat.
 * Later assertions depend on the notification ids and message counts left by earlier steps, so the
 * steps must keep their order.
 */
package com.zenvodor.timepasschat;

import android.app.NotificationManager;
import android.content.*;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.db.ds.*;
import com.zenvodor.timepasschat.db.model.*;
import com.zenvodor.timepasschat.enums.*;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.gcm.MyInstanceIDListenerService;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.service.ChatService;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.*;

import backend.Backend;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    public void pushesAreRoutedByTypeIntoChatsInboxAndNotifications() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        // Bala needs a device token of his own, because the backend records a push only for an
        // account whose token is set; without it the DELIVERED status awaited below could never
        // arrive.
        registerDevice(bala);
        logInApp(me);
        // The app's token must reach the server before anything is sent to it, or the backend
        // drops those pushes.
        runRegistrationService();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        String hello = sendText(bala, me, "hello");
        deliver(appDeviceToken());
        assertEquals(1, new ChatMessageDs().getUnreadCount());
        // The first message from a user with no chat yet is shown as a chat request under
        // notification id 1.
        assertEquals("New Chat request", notificationText(notifications.getNotification(1)));
        // The app answers with a DELIVERED status that the backend relays to Bala. messageIds
        // arrives as a JSON list, so contains finds the uuid inside that text.
        awaitPush(bala.deviceToken, p -> "DELIVERED".equals(p.get("status")) && p.get("messageIds").contains(hello));

        ChatMaster chat = new ChatService().findChatByProfileIdOrInsert(context(), bala.id);
        ChatMessage out = new ChatService().addOutChatMessage(context(), chat, "hi", ChatMessageType.TEXT);
        List<Intent> forwarded = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter("BROADCAST_CHAT_STATUS"));
        // Marking Bala's chat as the open one makes the READ status go out as a
        // BROADCAST_CHAT_STATUS local broadcast; it is removed again below so later pushes do not
        // behave as if the chat were open.
        Pref.put(context(), Pref.Key.ACTIVE_CHAT_USER.name(), bala.id);
        sendStatus(bala, me, ChatStatus.READ, out.getMessageUUID());
        deliver(appDeviceToken());
        Pref.remove(context(), Pref.Key.ACTIVE_CHAT_USER.name());
        // Index 0 is the incoming "hello"; index 1 is the outgoing "hi" whose status was just
        // changed.
        assertEquals(ChatStatus.READ, new ChatMessageDs().findByChatId(chat.getId()).get(1).getStatus());
        // LocalBroadcastManager delivers through the main looper, so the looper is run before the
        // receiver's list is counted.
        settle();
        assertEquals(1, forwarded.size());

        for (ShortlistType type : new ShortlistType[]{ShortlistType.LIKE, ShortlistType.SHORTLIST, ShortlistType.GLIMPSE}) {
            mark(bala, me, type);
        }
        // Earlier notifications are cleared so the count below shows that these three pushes
        // raised none.
        manager.cancelAll();
        assertEquals(3, deliver(appDeviceToken()).size());
        List<Inbox> inbox = new InboxDs().readAll();
        // The inbox reads newest first: GLIMPSE was marked last and comes back at index 0.
        assertEquals(Inbox.MessageType.GLIMPSE, inbox.get(0).getMessageType());
        assertEquals(Inbox.MessageType.SHORTLIST, inbox.get(1).getMessageType());
        assertEquals(Inbox.MessageType.LIKE, inbox.get(2).getMessageType());
        // The backend builds this text from the sender's name plus " liked your profile".
        assertEquals("Bala liked your profile", inbox.get(2).getMessage());
        assertEquals(0, notifications.size());

        // Built by hand and handed straight to the listener service, without the backend.
        handle(pushData("NEW_PROPOSAL", bala, "Bala sent you a proposal", null));
        assertEquals(Inbox.MessageType.PROPOSAL, new InboxDs().readAll().get(0).getMessageType());
        assertEquals("Bala sent you a proposal", notificationText(notifications.getNotification(2)));
        handle(pushData("SOMETHING_NEW", bala, "News for you", null));
        // A type the app does not otherwise route still gives a notification showing its message,
        // here under id 0.
        assertEquals("News for you", notificationText(notifications.getNotification(0)));
        manager.cancelAll();
        // skipNotification "true" suppresses the notification; the cancelAll just before makes a
        // count of 0 prove it.
        handle(pushData("SOMETHING_NEW", bala, "Quiet news", "true"));
        assertEquals(0, notifications.size());

        new UserBlackListDs().blockUser(bala.id);
        sendText(bala, me, "let me in");
        // The backend pushes even to a user who blocked the sender. The app takes the push but
        // keeps neither the message (still 2 rows in this chat and in the whole table) nor a
        // notification.
        assertEquals(1, deliver(appDeviceToken()).size());
        assertEquals(2, new ChatMessageDs().findByChatId(chat.getId()).size());
        assertEquals(2, new ChatMessageDs().getAll().size());
        assertEquals(0, notifications.size());
        new UserBlackListDs().unblockUser(bala.id);
        sendText(bala, me, "friends now");
        deliver(appDeviceToken());
        // Once unblocked, a chat message again notifies under id 1, this time as a message rather
        // than a request.
        assertEquals("New Chat Message: friends now", notificationText(notifications.getNotification(1)));
        // Tapping it opens this message, not the one of the earlier chat notification.
        assertEquals("friends now", shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void deviceTokenIsRegisteredAfterLoginSentAgainOnRefreshAndUnregisteredOnLogout() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        logInApp(me);
        runRegistrationService();
        sendText(bala, me, "one");
        // With the first registration on the server, one message to the app yields exactly one
        // push.
        assertEquals(1, Backend.takePushes(appDeviceToken()).size());

        // Unregistering directly on the server leaves the app still believing its token was sent,
        // until the refresh below.
        assertEquals(200, callServer(me, "POST", "gcm/v1/unregister", null));
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        // The default of true means a missing key would also fail the assertion, so the refresh
        // must have stored false.
        assertFalse(Pref.get(context(), Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), true));
        runRegistrationService();
        sendText(bala, me, "two");
        // A push arriving again proves the registration service sent the token once more.
        assertEquals(1, Backend.takePushes(appDeviceToken()).size());

        AuthHelper.logout(context());
        // Logout clears the flag asynchronously, hence the wait before checking that the server
        // stopped pushing.
        waitFor(() -> !Pref.get(context(), Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), true));
        sendText(bala, me, "three");
        assertTrue(Backend.takePushes(appDeviceToken()).isEmpty());
    }

    private static Map<String, String> pushData(String type, User from, String message, String skipNotification) {
        Map<String, String> data = new HashMap<>();
        data.put("gcmMessageType", type);
        data.put("fromUserProfileId", String.valueOf(from.id));
        // The recipient id is fixed at "1" for every hand-built push.
        data.put("toUserProfileId", "1");
        data.put("message", message);
        // The key is added only when a value is given, so null means the key is absent rather than
        // the text "null".
        if (skipNotification != null) {
            data.put("skipNotification", skipNotification);
        }
        return data;
    }

    private static void handle(Map<String, String> data) {
        // Each call creates a fresh service instance, so nothing carries between calls inside the
        // service object itself.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
    }
}
