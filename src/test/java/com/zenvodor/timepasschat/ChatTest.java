/*
 * Drives the chat screens end to end against the test backend. Other users send through sendText
 * or sendStatus, and deliver(appDeviceToken()) passes their pushes to the app. The test then
 * clicks through HomeActivity, the chat list and the conversation fragment and checks views, the
 * local store and the pushes that the other user's registered device receives. The helpers at the
 * end open a conversation by user id, pick items from the conversation's popup menu, search view
 * trees by type and read a message's status icon. Most steps call settle or waitFor before
 * checking, because fragment changes and network work finish after the click returns.
 */
package com.zenvodor.timepasschat;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.zenvodor.commons.time.DateUtil;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.db.ds.*;
import com.zenvodor.timepasschat.db.model.ChatMessage;
import com.zenvodor.timepasschat.dto.ChatViewDto;
import com.zenvodor.timepasschat.enums.*;
import com.zenvodor.timepasschat.service.ChatService;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.activity.SettingsActivity;
import com.zenvodor.timepasschat.ui.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import okhttp3.*;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    @Test
    public void chatListFromHomeShowsChatsMostRecentFirstWithUnreadCountsAndATapOpensTheConversation() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        User chitra = newUser("Chitra", 30, F, 1, 1, 1);
        logInApp(me);
        runRegistrationService();
        sendText(chitra, me, "hi from chitra");
        sendText(bala, me, "hi from bala");
        sendText(chitra, me, "again from chitra");
        deliver(appDeviceToken());
        // Waits until no chat in the store still has a name starting with "User profile", which
        // holds the list checks below until every name has been filled in.
        waitFor(() -> new ChatMasterDs().getAllWithUnreadCount().stream().noneMatch(c -> c.getName().startsWith("User profile")));

        HomeActivity activity = startHome();
        // The home chat label carries the total unread count: two messages from Chitra and one
        // from Bala give "(3)".
        assertTrue(text(activity, R.id.homeChatTv).endsWith("(3)"));
        click(activity, R.id.homeChatTv);
        assertTrue(currentFragment(activity) instanceof ChatUserListFragment);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        // Chitra is first because her last message is the latest, and names are shown in upper
        // case.
        assertEquals("CHITRA", ((TextView) list.getChildAt(0).findViewById(R.id.chatUserName)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.chatUserUnreadCount)).getText().toString());
        assertEquals("BALA", ((TextView) list.getChildAt(1).findViewById(R.id.chatUserName)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.chatUserUnreadCount)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        // Tapping the first row opens the conversation with Chitra, which shows her latest
        // message.
        assertEquals(chitra.id, ((ChatMessageListFragment) currentFragment(activity)).getArgToUserProfileId());
        assertNotNull(findText(currentFragment(activity).getView(), "again from chitra"));
    }

    @Test
    public void conversationFromARequestToTextBothWaysWithReceiptsAndTicks() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        // Bala's device is registered so that receipts and messages sent to Bala can be awaited.
        registerDevice(bala);
        logInApp(me);
        runRegistrationService();
        sendText(bala, me, "hello asha");
        deliver(appDeviceToken());
        View root = openChat(startHome(), bala).getView();
        // A first message from someone not yet accepted shows the request bar instead of the write
        // box, and opening it still sends Bala a READ receipt.
        assertTrue(root.findViewById(R.id.chatRequestLayout).isShown());
        assertFalse(root.findViewById(R.id.chatWriteLayout).isShown());
        assertNotNull(findText(root, "hello asha"));
        awaitPush(bala.deviceToken, p -> "READ".equals(p.get("status")));

        int dialogs = ShadowDialog.getShownDialogs().size();
        click(root, R.id.approveBtn);
        // Approving shows no dialog, which is checked by comparing the dialog count from before
        // the click.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(root.findViewById(R.id.chatRequestLayout).isShown());
        type(root, R.id.chatSendMessageTv, "hi bala");
        root.findViewById(R.id.chatSendBtn).performClick();
        String mine = awaitPush(bala.deviceToken, p -> "hi bala".equals(p.get("message"))).get("messageUUID");
        // The tick on the sent message moves through three icons: presence_offline once sent,
        // presence_away after Bala's DELIVERED status and presence_online after READ.
        waitFor(() -> tick(root, "hi bala") == android.R.drawable.presence_offline);
        sendStatus(bala, me, ChatStatus.DELIVERED, mine);
        deliver(appDeviceToken());
        waitFor(() -> tick(root, "hi bala") == android.R.drawable.presence_away);
        sendStatus(bala, me, ChatStatus.READ, mine);
        deliver(appDeviceToken());
        waitFor(() -> tick(root, "hi bala") == android.R.drawable.presence_online);

        String third = sendText(bala, me, "are you there");
        deliver(appDeviceToken());
        waitFor(() -> findText(root, "are you there") != null);
        // A message that arrives while the conversation is open is shown and marked read at once,
        // so its id appears in a READ receipt and nothing stays unread.
        awaitPush(bala.deviceToken, p -> "READ".equals(p.get("status")) && p.get("messageIds").contains(third));
        assertEquals(0, new ChatMessageDs().getUnreadCount());
    }

    @Test
    public void sendingWaitsForTheDeviceTokenThenTextAndAPictureReachTheOtherUser() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        registerDevice(bala);
        logInApp(me);
        HomeActivity activity = startHome();
        FragmentUtil.replaceFragment(currentFragment(activity), ProfileFragment.getInstance(ProfileFragment.Origin.SEARCH, bala.id));
        waitFor(() -> findText(activity.getWindow().getDecorView(), "PROFILE ID: " + bala.id) != null);
        click(activity, R.id.prfChatBtn);
        View root = currentFragment(activity).getView();
        type(root, R.id.chatSendMessageTv, "first try");
        // No registration service has run yet, so the first send is refused with the
        // device-not-registered dialog.
        click(root, R.id.chatSendBtn);
        assertEquals(activity.getString(R.string.err_device_not_registered), message(latestDialog()));

        runRegistrationService();
        type(root, R.id.chatSendMessageTv, "second try");
        root.findViewById(R.id.chatSendBtn).performClick();
        assertEquals("second try", awaitPush(bala.deviceToken, p -> "CHAT_MESSAGE".equals(p.get("gcmMessageType"))).get("message"));

        byte[] picture = "picture bytes".getBytes("UTF-8");
        Uri picked = Uri.parse("content://chat.pictures/1");
        // The provider supplies only the MIME type; the bytes come from the stream registered for
        // the picked URI.
        Robolectric.setupContentProvider(PictureProvider.class, "chat.pictures");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
        pickFromMore(root, R.id.menu_share_photo);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns the picked URI as the chooser's result, which starts the picture upload and
        // send.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        String url = awaitPush(bala.deviceToken, p -> "IMAGE".equals(p.get("chatMessageType"))).get("message");
        // The image push carries a path relative to the backend, and fetching it must give back
        // the same bytes that were picked.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + url).build()).execute()) {
            assertArrayEquals(picture, response.body().bytes());
        }
    }

    @Test
    public void messageTimeDialogDeleteOneAndDeleteAll() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        logInApp(me);
        runRegistrationService();
        sendText(bala, me, "one");
        sendText(bala, me, "two");
        deliver(appDeviceToken());
        ChatMessageListFragment chat = openChat(startHome(), bala);
        ListView list = chat.getListView();
        ChatMessage first = (ChatMessage) list.getAdapter().getItem(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = latestDialog();
        assertEquals("Sent Time:\n" + DateUtil.ddMMMhhmm(first.getSentTime()), ((TextView) dialog.findViewById(R.id.sentTv)).getText().toString());
        // The time dialog shows the sent time formatted by DateUtil.ddMMMhhmm and hides the
        // delivered line for this message.
        assertFalse(dialog.findViewById(R.id.deliveredTv).isShown());

        list.getChildAt(0).performLongClick();
        settle();
        ListView items = find(latestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(chat.getString(R.string.menu_chat_delete_message), items.getAdapter().getItem(0).toString());
        // The long-press menu's first entry is "delete message", and choosing it removes "one"
        // from the view and leaves one row in the store.
        items.performItemClick(null, 0, 0);
        settle();
        assertNull(findText(chat.getView(), "one"));
        assertEquals(1, new ChatMessageDs().findByChatId(first.getChatMasterId()).size());

        pickFromMore(chat.getView(), R.id.menu_chat_delete_all_messages);
        // Delete-all asks for confirmation, then empties both the adapter and the store for this
        // chat.
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new ChatMessageDs().findByChatId(first.getChatMasterId()).size());
    }

    @Test
    public void blockDropsLaterMessagesUnblockLetsThemThroughReportSpamCountsAndBlocksThenViewProfile() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        logInApp(me);
        runRegistrationService();
        sendText(bala, me, "hello asha");
        deliver(appDeviceToken());
        HomeActivity activity = startHome();
        View root = openChat(activity, bala).getView();
        root.findViewById(R.id.blockBtn).performClick();
        confirm();
        assertTrue(root.findViewById(R.id.blockedUserInfoTv).isShown());
        waitFor(() -> new ShortlistDs().exists(bala.id, ShortlistType.CHAT_BLOCK));
        sendText(bala, me, "still there?");
        // The blocked user's message still arrives as a push, since deliver returns something, but
        // it is never shown.
        assertFalse(deliver(appDeviceToken()).isEmpty());
        settle();
        assertNull(findText(root, "still there?"));

        pickFromMore(root, R.id.menu_chat_unblock_user);
        assertTrue(root.findViewById(R.id.chatWriteLayout).isShown());
        // Unblocking is checked in the local shortlist too before the next message is sent, so the
        // message is not dropped by a stale block.
        waitFor(() -> !new ShortlistDs().exists(bala.id, ShortlistType.CHAT_BLOCK));
        sendText(bala, me, "back again");
        deliver(appDeviceToken());
        waitFor(() -> findText(root, "back again") != null);

        pickFromMore(root, R.id.menu_report_sapm);
        // Reporting spam with a reason also blocks the user, and the server's spam count for Bala
        // rises to 1.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("rude");
        confirm();
        assertTrue(root.findViewById(R.id.blockedUserInfoTv).isShown());
        assertEquals(BlackListStatus.BLOCKED, new ChatService().getBlackListStatus(bala.id));
        waitFor(() -> new ShortlistDs().exists(bala.id, ShortlistType.CHAT_BLOCK) && spamCount(bala) == 1);
        sendText(bala, me, "spam again");
        deliver(appDeviceToken());
        settle();
        assertNull(findText(root, "spam again"));

        root.findViewById(R.id.chatViewProfileTv).performClick();
        waitFor(() -> findText(activity.getWindow().getDecorView(), "PROFILE ID: " + bala.id) != null);
    }

    @Test
    public void aUserUnblockedInSettingsIsHeardAgainAndCanBeBlockedAgain() throws Exception {
        User me = newUser("Asha", 30, F, 1, 1, 1);
        User bala = newUser("Bala", 30, F, 1, 1, 1);
        logInApp(me);
        runRegistrationService();
        sendText(bala, me, "hello asha");
        deliver(appDeviceToken());
        openChat(startHome(), bala).getView().findViewById(R.id.blockBtn).performClick();
        confirm();
        waitFor(() -> new ShortlistDs().exists(bala.id, ShortlistType.CHAT_BLOCK));

        PreferenceFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Unblocks through the settings screen's blocked-users list rather than the conversation,
        // using the unblock button of the list's first row.
        click(settings, "BLOCKED_USERS");
        settle();
        BlackListFragment blocked = (BlackListFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        blocked.getListAdapter().getView(0, null, blocked.getListView()).findViewById(R.id.unblockUser).performClick();
        sendText(bala, me, "back again");
        deliver(appDeviceToken());
        View root = openChat(startHome(), bala).getView();
        waitFor(() -> findText(root, "back again") != null);

        int before = hits().size();
        pickFromMore(root, R.id.menu_chat_block_user);
        confirm();
        // Exactly one shortlist/v1/create call is expected among the requests made after this
        // point, and no "already exists" error, so blocking again works after the settings
        // unblock.
        waitFor(() -> timedCalls(before, "shortlist/v1/create") == 1);
        settle();
        assertFalse(showing(R.string.err_shortlist_already_exists));
        assertTrue(root.findViewById(R.id.blockedUserInfoTv).isShown());
    }

    private static long spamCount(User user) {
        // The spam count comes from the server's profile, not from local state.
        return ok(Api.build(ProfileApi.class).readProfileById(user.id)).getSpamCount();
    }

    /** Home, the chat list, then a tap on the chat with this user. */
    private static ChatMessageListFragment openChat(HomeActivity activity, User with) {
        click(activity, R.id.homeChatTv);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by user profile id because shown names are upper-cased and may
            // repeat.
            if (((ChatViewDto) list.getAdapter().getItem(i)).getUserProfileId() == with.id) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Settling lets the fragment transaction finish before currentFragment is read.
        settle();
        return (ChatMessageListFragment) currentFragment(activity);
    }

    /** Picks an item of the conversation's "more" popup menu. */
    private static void pickFromMore(View root, int itemId) {
        click(root, R.id.chatMoreMenuTv);
        // The menu items live in a ListView inside the latest popup window, so they are matched by
        // menu item id rather than by position.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /** The first view of this type in the tree, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first with the view itself checked first, so the outermost, earliest match in
        // child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The status icon of the outgoing message with this text. */
    private static int tick(View root, String text) {
        // The time view sits beside the message text under the same parent; compound drawable
        // index 2 is the right-hand icon, and 0 is returned when none is set.
        Drawable icon = ((TextView) ((View) findText(root, text).getParent()).findViewById(R.id.chatMessageTime)).getCompoundDrawables()[2];
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** The picker's content: its type only; the bytes are registered with the content resolver. */
    public static class PictureProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
