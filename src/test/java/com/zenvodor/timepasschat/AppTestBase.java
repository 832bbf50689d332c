package com.zenvodor.timepasschat;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.jwt.Jwt;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.db.ds.MasterDataDs;
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.CaptchaDto;
import com.zenvodor.timepasschat.dto.ChatDto;
import com.zenvodor.timepasschat.dto.ChatStatusDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.ShortlistDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.enums.ChatMessageType;
import com.zenvodor.timepasschat.enums.ChatStatus;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.activity.SettingsActivity;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend's replacement once (before any app class reads the base URL) and clears what the
 * app keeps in static fields between tests. Holds the steps the tests share: users made through the
 * app's own API, the app's login, screens, dialogs, pushes and analytics hits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Backend backend = startBackend();

    /** Pushes taken from the backend by awaitPush but not yet matched, by device token. */
    private static final Map<String, List<Map<String, String>>> KEPT_PUSHES = new HashMap<>();

    /** An account: its id and server login token, and a device token of its own for pushes. */
    protected static class User {
        long id;
        String email, name, token;
        String deviceToken = "device-" + UUID.randomUUID();
    }

    private static Backend startBackend() {
        try {
            Backend started = Backend.startLocal();
            System.setProperty("timepasschat.baseUrl", started.baseUrl());
            return started;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void clearStaticLogin() throws Exception {
        setStatic(AuthHelper.class, "accessToken", "");
        setStatic(AuthHelper.class, "jwtClaims", null);
    }

    @Before
    public void dropPendingPushes() {
        Backend.takePushes(appDeviceToken());
        KEPT_PUSHES.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run (network callbacks arrive there) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Lets the main looper and the network run for a while. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- users, through the app's own API interfaces

    /** Runs a call of the app's API and returns the body of its successful answer. */
    protected static <T> T ok(Call<T> call) {
        try {
            Response<T> response = call.execute();
            assertTrue(response.code() + " " + response.headers(), response.isSuccessful());
            return response.body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static String uniqueEmail() {
        return "u" + System.nanoTime() + "@mail.example";
    }

    protected static CaptchaDto captcha() {
        return ok(Api.build(CaptchaApi.class).getCaptcha());
    }

    /** Registers as RegisterFragment does (the captcha read off the backend's test hook) and logs in at the server. */
    protected static User register(String email, String password) {
        CaptchaDto captcha = captcha();
        UserProfileDto profile = new UserProfileDto();
        profile.setUsername(email);
        profile.setPassword(password);
        RegisterDto register = new RegisterDto();
        register.setCaptchaKey(captcha.getToken());
        register.setCaptchaValue(backend.lastCaptchaText);
        register.setUserProfileDto(profile);
        ok(Api.build(AccountApi.class).register(register));
        User user = new User();
        user.email = email;
        user.token = login(email, password).getAccessToken();
        user.id = Long.parseLong(Jwt.getJwtClaims(user.token).get("id"));
        return user;
    }

    /** A new user whose profile is complete (the user counts as online from then on). */
    protected static User newUser(String name, int age, UserProfileDto.Gender gender, int country, int state, int city) {
        User user = register(uniqueEmail(), "secret1");
        user.name = name;
        assertEquals(200, callServer(user, "PUT", "account/v1/update", completeProfile(name, age, gender, country, state, city)));
        return user;
    }

    /** A complete profile as the account editor saves it, the place given as ids of the app's tables. */
    protected static UserProfileDto completeProfile(String name, int age, UserProfileDto.Gender gender, int country, int state, int city) {
        UserProfileDto profile = new UserProfileDto();
        profile.setName(name);
        profile.setAge(age);
        profile.setGender(gender);
        MasterDataDs places = new MasterDataDs();
        profile.setCountry(places.findCountries(Collections.singletonList(country)).get(0));
        profile.setState(places.findStates(Collections.singletonList(state)).get(0));
        profile.setCity(places.findCity(Collections.singletonList(city)).get(0));
        return profile;
    }

    protected static LoginDto credentials(String email, String password) {
        LoginDto login = new LoginDto();
        login.setUsername(email);
        login.setPassword(password);
        return login;
    }

    /** The server's answer to a successful login. */
    protected static AuthorizationDto login(String email, String password) {
        return ok(Api.build(AccountApi.class).login(credentials(email, password)));
    }

    /** The app logs in with the user's token as LoginFragment does on success. */
    protected static void logInApp(User user) throws Exception {
        AuthHelper.login(context(), user.token);
        Pref.put(context(), Pref.Key.LAST_LOGIN_USERNAME.name(), user.email);
    }

    /** The host runs the registration service the app started (login does); waits until the device token is sent. */
    protected static void runRegistrationService() {
        assertEquals(FcmRegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildIntentService(FcmRegistrationIntentService.class).create().handleIntent();
        waitFor(() -> Pref.get(context(), Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false));
    }

    // ---- the other users' side: calls with their own tokens, and the pushes the server sends

    /** A call of the server as this user, with its own token (not the app's); returns the HTTP status. */
    protected static int callServer(User as, String method, String path, Object body) {
        Request request = new Request.Builder().url(backend.baseUrl() + "/api/" + path).header("authorization", as.token)
                .method(method, RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static void registerDevice(User user) {
        assertEquals(200, callServer(user, "POST", "gcm/v1/register", Collections.singletonMap("deviceToken", user.deviceToken)));
    }

    /** One user marks another (LIKE, SHORTLIST, GLIMPSE ...). */
    protected static void mark(User from, User to, ShortlistType type) {
        ShortlistDto shortlist = new ShortlistDto();
        shortlist.setUserProfileTo(to.id);
        shortlist.setShortlistType(type);
        assertEquals(200, callServer(from, "POST", "shortlist/v1/create", shortlist));
    }

    /** The other user sends a text; returns its UUID. */
    protected static String sendText(User from, User to, String text) throws InterruptedException {
        ChatDto chat = new ChatDto();
        chat.setChatMessageType(ChatMessageType.TEXT);
        chat.setToUserProfileId(to.id);
        chat.setMessage(text);
        chat.setMessageUUID(UUID.randomUUID().toString());
        assertEquals(200, callServer(from, "POST", "gcm/v1/chat", chat));
        Thread.sleep(3);
        return chat.getMessageUUID();
    }

    /** The other user's delivery or read receipt. */
    protected static void sendStatus(User from, User to, ChatStatus status, String messageId) {
        ChatStatusDto receipt = new ChatStatusDto();
        receipt.setToUserProfileId(to.id);
        receipt.setStatus(status);
        receipt.setMessageIds(Collections.singletonList(messageId));
        receipt.setDateTime(new Date());
        assertEquals(200, callServer(from, "POST", "gcm/v1/chat/status", receipt));
    }

    protected static String appDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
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
        List<Map<String, String>> kept = KEPT_PUSHES.computeIfAbsent(deviceToken, k -> new ArrayList<>());
        List<Map<String, String>> found = new ArrayList<>();
        waitFor(() -> {
            kept.addAll(Backend.takePushes(deviceToken));
            kept.stream().filter(match).findFirst().ifPresent(found::add);
            return !found.isEmpty();
        });
        kept.remove(found.get(0));
        return found.get(0);
    }

    /** A push of this type and message, as the server sends it. */
    protected static RemoteMessage push(String type, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("gcmMessageType", type);
        data.put("message", message);
        return new RemoteMessage("sender", data);
    }

    protected static String notificationText(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // ---- screens

    protected static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** The host starts the activity the given one asked for. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static PreferenceFragment settings(SettingsActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference's row in the settings list. */
    protected static void click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    protected static Fragment currentFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static ListView list(HomeActivity home) {
        return ((ListFragment) currentFragment(home)).getListView();
    }

    protected static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        settle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The visible view showing exactly this text, or null. */
    protected static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The profile ids of a profile list's rows. */
    protected static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((UserProfileDto) list.getAdapter().getItem(i)).getUserProfileId());
        }
        return ids;
    }

    protected static List<Long> ids(User... users) {
        List<Long> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.id);
        }
        return ids;
    }

    // ---- dialogs

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of a showing dialog, or null. */
    protected static String message(Dialog dialog) {
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    protected static boolean showing(int message) {
        return context().getString(message).equals(message(latestDialog()));
    }

    /** Waits for a dialog other than the one shown before and returns its message. */
    protected static String nextDialogMessage(Dialog before) {
        waitFor(() -> latestDialog() != before && latestDialog().isShowing());
        return message(latestDialog());
    }

    /** Presses the positive button of the dialog on top. */
    protected static void confirm() {
        latestDialog().findViewById(android.R.id.button1).performClick();
        settle();
    }

    // ---- analytics

    protected static List<Map<String, String>> hits() {
        return Analytics.getTracker(null).getSentHits();
    }

    /** How many successful calls of a path ending so the app timed (analytics category API) from this hit on. */
    protected static long timedCalls(int fromHit, String path) {
        List<Map<String, String>> hits = hits();
        return hits.subList(fromHit, hits.size()).stream().filter(hit -> "timing".equals(hit.get("hitType"))
                && "API".equals(hit.get("category")) && hit.get("variable").endsWith(path) && "200".equals(hit.get("label"))).count();
    }
}
