package com.zenvodor.timepasschat;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.zenvodor.commons.pref.PreferenceUtil;
import com.zenvodor.commons.ui.dialog.AppRater;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.StateDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundChecksTest extends Issue6TestBase {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final String TOKEN_SENT = Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name();

    @After
    public void resetServerVersion() {
        Backend.latestAppVersion = 1;
    }

    @Test
    public void launchPromptsAnUpdateOnceADayWhenTheServerHasANewerVersion() {
        Backend.latestAppVersion = 106;
        launch();
        assertEquals(0L, alerts(R.string.update_dialog_message));
        long checked = Pref.get(context(), Pref.Key.LAST_UPDATE_CHECK.name(), 0L);
        assertTrue(checked > System.currentTimeMillis() - HOUR);
        Backend.latestAppVersion = 107;
        launch();
        assertEquals(0L, alerts(R.string.update_dialog_message));

        Pref.put(context(), Pref.Key.LAST_UPDATE_CHECK.name(), checked - 24 * HOUR - 1000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> showing(R.string.update_dialog_message));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=com.zenvodor.timepasschat", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void profileCheckAlertsAnIncompleteProfileAndResendsTheTokenWhenChatIsOff() throws Exception {
        String email = register("pw-9");
        login(email, "pw-9");
        long me = AuthHelper.getLoggedInUserIdAsLong(context());
        Pref.put(context(), TOKEN_SENT, true);
        shadowOf((android.app.Application) context()).clearStartedServices();

        launch();
        waitFor(() -> alerts(R.string.err_incomplete_profile) == 1);
        assertFalse(Pref.get(context(), TOKEN_SENT, true));
        Intent service = shadowOf((android.app.Application) context()).getNextStartedService();
        assertEquals(FcmRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        sendDeviceToken();
        assertTrue(Api.build(ProfileApi.class).readProfileById(me).execute().body().getIsChatEnabled());

        launch();
        assertEquals(1L, alerts(R.string.err_incomplete_profile));

        UserProfileDto profile = new UserProfileDto();
        profile.setName("Kiran");
        profile.setAge(30);
        profile.setGender(UserProfileDto.Gender.values()[0]);
        profile.setCountry((CountryDto) new CountryDto().withId(1));
        profile.setState((StateDto) new StateDto().withId(1));
        profile.setCity((CityDto) new CityDto().withId(1));
        Api.build(AccountApi.class).update(profile).execute();
        Pref.put(context(), Pref.Key.LAST_PROFILE_CHECK.name(), System.currentTimeMillis() - HOUR - 1000);
        launch();
        assertTrue(Pref.get(context(), Pref.Key.LAST_PROFILE_CHECK.name(), 0L) > System.currentTimeMillis() - HOUR);
        assertEquals(1L, alerts(R.string.err_incomplete_profile));
        assertTrue(Pref.get(context(), TOKEN_SENT, false));
    }

    @Test
    public void appRaterShowsFromTheFifthLaunchOnceItsDateHasCome() {
        long before = System.currentTimeMillis();
        launch();
        long nextLaunch = PreferenceUtil.getNextLaunch(context());
        assertTrue(nextLaunch >= before + 7 * 24 * HOUR && nextLaunch <= System.currentTimeMillis() + 7 * 24 * HOUR);
        PreferenceUtil.saveNextLaunch(context(), -1);
        for (int i = 2; i <= 4; i++) {
            launch();
        }
        assertEquals(0L, raters());
        launch();
        assertEquals(1L, raters());
        assertEquals(5L, PreferenceUtil.getLaunchCount(context()));

        ShadowDialog.getLatestDialog().findViewById(R.id.remindButton).performClick();
        launch();
        assertEquals(1L, raters());
        PreferenceUtil.saveNextLaunch(context(), -1);
        launch();
        assertEquals(2L, raters());
    }

    private static void launch() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
    }

    private static long alerts(int message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> context().getString(message).equals(message(d))).count();
    }

    private static long raters() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AppRater).count();
    }
}
