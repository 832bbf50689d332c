package com.zenvodor.timepasschat;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.jwt.Jwt;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.dto.*;
import com.zenvodor.timepasschat.enums.ChatMessageType;
import com.zenvodor.timepasschat.enums.ChatStatus;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.ChatMessageListFragment;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Predicate;

import backend.Backend;
import okhttp3.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5 (chats, conversation, pushes): users registered through the app's own API; the app logs in
 * as one, the "other user" calls the backend with its own token and a device token chosen here.
 */
public abstract class ChatTestBase extends AppTestBase {

    private static final Map<String, List<Map<String, String>>> PUSHES = new HashMap<>();

    protected static class User {
        String token;
        long id;
        String deviceToken = "device-" + UUID.randomUUID();
    }

    @Before
    public void dropPendingPushes() {
        Backend.takePushes(appDeviceToken());
        PUSHES.clear();
    }

    protected static Context context() {
        return GlobalApp.getAppContext();
    }

    protected static String appDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /** Registers a complete profile (the captcha read from the backend's memory) and logs in. */
    protected static User newUser(String name) throws Exception {
        String login = "{'username':'" + name + "." + UUID.randomUUID() + "@mail.example','password':'secret1'";
        CaptchaDto captcha = Api.build(CaptchaApi.class).getCaptcha().execute().body();
        Field captchas = Backend.class.getDeclaredField("captchas");
        captchas.setAccessible(true);
        RegisterDto register = new RegisterDto();
        register.setCaptchaKey(captcha.getToken());
        register.setCaptchaValue((String) ((Map<?, ?>) captchas.get(backend)).get(captcha.getToken()));
        register.setUserProfileDto(new Gson().fromJson(login + ",'name':'" + name
                + "','age':30,'gender':'F','country':{'id':1},'state':{'id':1},'city':{'id':1}}", UserProfileDto.class));
        Api.build(AccountApi.class).register(register).execute();
        User user = new User();
        user.token = Api.build(AccountApi.class).login(new Gson().fromJson(login + "}", LoginDto.class)).execute().body().getAccessToken();
        user.id = Long.parseLong(Jwt.getJwtClaims(user.token).get("id"));
        return user;
    }

    /** A call of the other user's side, with its own token; returns the HTTP status. */
    protected static int post(User as, String path, Object body) throws Exception {
        Request request = new Request.Builder().url(backend.baseUrl() + "/api/" + path).header("authorization", as.token)
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    protected static void registerDevice(User user) throws Exception {
        assertEquals(200, post(user, "gcm/v1/register", Collections.singletonMap("deviceToken", user.deviceToken)));
    }

    /** The other user sends a text; returns its UUID. */
    protected static String sendText(User from, User to, String text) throws Exception {
        ChatDto dto = new ChatDto();
        dto.setChatMessageType(ChatMessageType.TEXT);
        dto.setToUserProfileId(to.id);
        dto.setMessage(text);
        dto.setMessageUUID(UUID.randomUUID().toString());
        assertEquals(200, post(from, "gcm/v1/chat", dto));
        Thread.sleep(3);
        return dto.getMessageUUID();
    }

    /** The other user's delivery or read receipt. */
    protected static void sendStatus(User from, User to, ChatStatus status, String messageId) throws Exception {
        ChatStatusDto dto = new ChatStatusDto();
        dto.setToUserProfileId(to.id);
        dto.setStatus(status);
        dto.setMessageIds(Collections.singletonList(messageId));
        dto.setDateTime(new Date());
        assertEquals(200, post(from, "gcm/v1/chat/status", dto));
    }

    /** The app logs in; the test, as host, runs the registration service that login started. */
    protected static void loginApp(User user) {
        AuthHelper.login(context(), user.token);
        runRegistrationService();
    }

    protected static void runRegistrationService() {
        assertEquals(FcmRegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildIntentService(FcmRegistrationIntentService.class).create().handleIntent();
        waitFor(() -> Pref.get(context(), Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false));
    }

    /** Hands the pushes recorded for a device token to the app's listener service, as FCM would. */
    protected static List<Map<String, String>> deliver(String deviceToken) {
        List<Map<String, String>> pushes = Backend.takePushes(deviceToken);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        for (Map<String, String> data : pushes) {
            service.onMessageReceived(new RemoteMessage("sender", data));
        }
        return pushes;
    }

    /** Waits for the first push to this device token that matches, keeping the others for later calls. */
    protected static Map<String, String> awaitPush(String deviceToken, Predicate<Map<String, String>> match) {
        List<Map<String, String>> kept = PUSHES.computeIfAbsent(deviceToken, k -> new ArrayList<>());
        List<Map<String, String>> found = new ArrayList<>();
        waitFor(() -> {
            kept.addAll(Backend.takePushes(deviceToken));
            kept.stream().filter(match).findFirst().ifPresent(found::add);
            return !found.isEmpty();
        });
        kept.remove(found.get(0));
        return found.get(0);
    }

    protected static HomeActivity startHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return activity;
    }

    protected static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Home, the chat list, then a tap on the chat with this user. */
    protected static ChatMessageListFragment openChat(HomeActivity activity, User with) {
        activity.findViewById(R.id.homeChatTv).performClick();
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChatViewDto) list.getAdapter().getItem(i)).getUserProfileId() == with.id) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        settle();
        return (ChatMessageListFragment) shown(activity);
    }

    /** Picks an item of the conversation's "more" popup menu. */
    protected static void pickFromMore(View root, int itemId) {
        root.findViewById(R.id.chatMoreMenuTv).performClick();
        settle();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /** Presses the positive button of the dialog on top. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The first view of this type in the tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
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
}
