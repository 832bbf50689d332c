package com.zenvodor.timepasschat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.util.Pref;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the issue 6 tests of jobs 13-15: users made through the app's own API interfaces, dialogs. */
public abstract class Issue6TestBase extends AppTestBase {

    protected static Context context() {
        return GlobalApp.getAppContext();
    }

    /** Registers an account, answering the captcha with the code the server keeps. */
    protected static String register(String password) throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        String key = Api.build(CaptchaApi.class).getCaptcha().execute().body().getToken();
        Field captchas = Backend.class.getDeclaredField("captchas");
        captchas.setAccessible(true);
        UserProfileDto profile = new UserProfileDto();
        profile.setUsername(email);
        profile.setPassword(password);
        RegisterDto dto = new RegisterDto();
        dto.setCaptchaKey(key);
        dto.setCaptchaValue(((Map<?, ?>) captchas.get(backend)).get(key).toString());
        dto.setUserProfileDto(profile);
        Api.build(AccountApi.class).register(dto).execute();
        return email;
    }

    /** Logs in as LoginFragment does on success. */
    protected static void login(String email, String password) throws Exception {
        LoginDto dto = new LoginDto();
        dto.setUsername(email);
        dto.setPassword(password);
        AuthHelper.login(context(), Api.build(AccountApi.class).login(dto).execute().body().getAccessToken());
        Pref.put(context(), Pref.Key.LAST_LOGIN_USERNAME.name(), email);
    }

    /** The host runs the registration service; waits until the device token is sent. */
    protected static void sendDeviceToken() {
        Robolectric.buildIntentService(FcmRegistrationIntentService.class).create().handleIntent();
        waitFor(() -> Pref.get(context(), Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false));
    }

    /** The host starts the activity the given one asked for. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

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

    /** A blocking call of the app's API, to see what the server keeps. */
    protected static <T> T call(Callable<T> io) {
        try {
            return io.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
