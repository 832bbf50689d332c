/*
 * Tests the checks that run each time HomeActivity starts: an update prompt gated by a daily time
 * stamp, a profile-completeness check that also resends the device token, and the app-rater dialog
 * gated by launch count and a next-launch date. Each test starts Home repeatedly, moves stored
 * time stamps back to get past a gate, and counts shown dialogs through ShadowDialog.
 * Backend.latestAppVersion is static state shared by every test, so it is reset after each one.
 */
package com.zenvodor.timepasschat;

import com.zenvodor.commons.pref.PreferenceUtil;
import com.zenvodor.commons.ui.dialog.AppRater;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundChecksTest extends AppTestBase {
    /**
     * One hour in milliseconds, 3,600,000; the tests use it to place stored time stamps just
     * inside or just outside a check interval.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final String TOKEN_SENT = Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name();

    @After
    public void resetServerVersion() {
        // Without this reset, a newer server version set by one test would trigger update prompts
        // in the tests that follow.
        Backend.latestAppVersion = 1;
    }

    @Test
    public void launchPromptsAnUpdateOnceADayWhenTheServerHasANewerVersion() {
        Backend.latestAppVersion = 106;
        startHome();
        // The first launch with a newer server version still shows no prompt, but it stamps
        // LAST_UPDATE_CHECK within the last hour.
        assertEquals(0L, alerts(R.string.update_dialog_message));
        long checked = Pref.get(context(), Pref.Key.LAST_UPDATE_CHECK.name(), 0L);
        assertTrue(checked > System.currentTimeMillis() - HOUR);
        Backend.latestAppVersion = 107;
        startHome();
        // Within the same day, a still newer version (107) gives no prompt either, so the stamp
        // and not the version decides whether a check runs.
        assertEquals(0L, alerts(R.string.update_dialog_message));

        // Backdating the stamp by 24 hours and one second puts it just past a day, so the next
        // launch checks again and the prompt appears.
        Pref.put(context(), Pref.Key.LAST_UPDATE_CHECK.name(), checked - 24 * HOUR - 1000);
        HomeActivity home = startHome();
        waitFor(() -> showing(R.string.update_dialog_message));
        confirm();
        // Confirming the prompt starts an activity whose data is the market URI of the app's own
        // package.
        assertEquals("market://details?id=com.zenvodor.timepasschat", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void profileCheckAlertsAnIncompleteProfileAndResendsTheTokenWhenChatIsOff() throws Exception {
        logInApp(register(uniqueEmail(), "pw-9"));
        long me = AuthHelper.getLoggedInUserIdAsLong(context());
        Pref.put(context(), TOKEN_SENT, true);
        // Services started during registration and login are cleared so that only those started
        // from here on are seen.
        shadowOf((android.app.Application) context()).clearStartedServices();

        startHome();
        // The first launch with an incomplete profile shows exactly one alert and sets the
        // token-sent flag back to false.
        waitFor(() -> alerts(R.string.err_incomplete_profile) == 1);
        assertFalse(Pref.get(context(), TOKEN_SENT, true));
        runRegistrationService();
        assertTrue(ok(Api.build(AccountApi.class).getAccount(me)).getIsChatEnabled());

        // A second launch within the hour does not show the alert again, so the count stays at 1.
        startHome();
        assertEquals(1L, alerts(R.string.err_incomplete_profile));

        ok(Api.build(AccountApi.class).update(completeProfile("Kiran", 30, UserProfileDto.Gender.F, 1, 1, 1)));
        // After the profile is completed, the profile-check stamp is moved back by one hour and
        // one second so the next launch runs the check again.
        Pref.put(context(), Pref.Key.LAST_PROFILE_CHECK.name(), System.currentTimeMillis() - HOUR - 1000);
        startHome();
        assertTrue(Pref.get(context(), Pref.Key.LAST_PROFILE_CHECK.name(), 0L) > System.currentTimeMillis() - HOUR);
        assertEquals(1L, alerts(R.string.err_incomplete_profile));
        assertTrue(Pref.get(context(), TOKEN_SENT, false));
    }

    @Test
    public void appRaterShowsFromTheFifthLaunchOnceItsDateHasCome() {
        long before = System.currentTimeMillis();
        startHome();
        long nextLaunch = PreferenceUtil.getNextLaunch(context());
        // The first launch sets the next rater date about seven days (604,800,000 ms) ahead; the
        // window is bounded by the clock before the launch and after the assertion.
        assertTrue(nextLaunch >= before + 7 * 24 * HOUR && nextLaunch <= System.currentTimeMillis() + 7 * 24 * HOUR);
        // -1 puts the rater date in the past, so from here on only the launch count holds the
        // dialog back.
        PreferenceUtil.saveNextLaunch(context(), -1);
        for (int i = 2; i <= 4; i++) {
            startHome();
        }
        assertEquals(0L, raters());
        startHome();
        assertEquals(1L, raters());
        assertEquals(5L, PreferenceUtil.getLaunchCount(context()));

        // "Remind" pushes the date out again, so the sixth launch shows no new rater until the
        // date is reset to -1 before the seventh.
        latestDialog().findViewById(R.id.remindButton).performClick();
        startHome();
        assertEquals(1L, raters());
        PreferenceUtil.saveNextLaunch(context(), -1);
        startHome();
        assertEquals(2L, raters());
    }

    /**
     * Counts every dialog shown since the test began whose message equals the resource text, so
     * the counts are cumulative across launches.
     */
    private static long alerts(int message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> context().getString(message).equals(message(d))).count();
    }

    private static long raters() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AppRater).count();
    }
}
