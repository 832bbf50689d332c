/*
 * Robolectric tests of the settings screen against the backend replacement. They cover e-mail
 * switches kept in step with the server, logout, per-kind notification switches, the language
 * choice, password change, the block list, and deactivation followed by reactivation at the next
 * login. Each test opens SettingsActivity either from home or directly and works its preferences
 * by key. Server-side state is read back through the app's own Api clients, with waitFor covering
 * the asynchronous calls.
 */
package com.zenvodor.timepasschat;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvodor.commons.locale.LocaleHelper;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.PreferenceApi;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.db.ds.UserBlackListDs;
import com.zenvodor.timepasschat.dto.UserPreferenceDto;
import com.zenvodor.timepasschat.enums.BlackListStatus;
import com.zenvodor.timepasschat.gcm.handler.Notifier;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.activity.SettingsActivity;
import com.zenvodor.timepasschat.ui.fragment.BlackListFragment;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void settingsFromHomeKeepAnEmailSwitchWithTheServerAndLogOut() throws Exception {
        logInApp(newUser("Asha", 28, F, 1, 1, 1));
        runRegistrationService();
        long me = AuthHelper.getLoggedInUserIdAsLong(context());
        UserPreferenceDto kept = new UserPreferenceDto();
        kept.setIsEmailNewProposal(true);
        kept.setIsEmailProposalStatus(false);
        // Stored on the server before the screen opens. The backend's default has both values
        // true, so a status switch that shows off proves the screen loaded the server's values.
        ok(Api.build(PreferenceApi.class).save(kept));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();

        home.get().findViewById(R.id.homeSettingsTv).performClick();
        // Home is paused while settings are in front and resumed after logout, so its resume must
        // redraw it for a logged-out user.
        home.pause();
        PreferenceFragment settings = settings(startNext(home.get(), SettingsActivity.class));
        waitFor(() -> !((SwitchPreference) settings.findPreference("EMAIL_PROPOSAL_STATUS")).isChecked());
        click(settings, "EMAIL_PROPOSAL_NEW");
        // Turning the switch off is saved to the server, while the other value stays false as
        // loaded.
        waitFor(() -> !ok(Api.build(PreferenceApi.class).read()).getIsEmailNewProposal());
        assertFalse(ok(Api.build(PreferenceApi.class).read()).getIsEmailProposalStatus());

        click(settings, "LOGOUT");
        // Logout closes the settings screen at once.
        assertTrue(settings.getActivity().isFinishing());
        // The backend reports chat as enabled only while a device token is registered, so this
        // waits until logout has unregistered the token.
        waitFor(() -> !ok(Api.build(ProfileApi.class).readProfileById(me)).getIsChatEnabled());
        home.resume();
        assertTrue(isShown(home.get(), R.id.homeLoginTv));
        assertFalse(isShown(home.get(), R.id.homeSettingsTv));
    }

    @Test
    public void eachNotificationSwitchSilencesItsOwnKindAndTheLanguageIsStoredAndSet() {
        // With nobody logged in the screen must open without an error dialog.
        PreferenceFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        settle();
        assertNull("no error when nobody is logged in", latestDialog());
        // These two switches turn off chat notifications and proposal status notifications.
        click(settings, "CHAT_NOTIFICATION");
        click(settings, "PROPOSAL_STATUS_NOTIFICATION");
        for (String type : new String[]{"CHAT_MESSAGE", "NEW_PROPOSAL", "PROPOSAL_ACCEPTED", "PROPOSAL_REJECTED", "LIKE"}) {
            Notifier.notify(context(), push(type, type));
        }
        ShadowNotificationManager shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
        // Only two of the five kinds still notify: the chat message and the accepted and rejected
        // proposal kinds are silenced by the switches above.
        assertEquals(2, shown.size());
        // A new proposal is shown under id 2 with its text as the content.
        assertEquals("NEW_PROPOSAL", shadowOf(shown.getNotification(2)).getContentText());

        Locale before = Locale.getDefault();
        try {
            click(settings, "LANG");
            ListView languages = ((AlertDialog) latestDialog()).getListView();
            // Picking row 1 with no view stores "hi" and switches both the default locale and the
            // app's configuration.
            languages.performItemClick(null, 1, 1);
            assertEquals("hi", Pref.get(context(), Pref.Key.LANG));
            assertEquals("hi", Locale.getDefault().getLanguage());
            assertEquals("hi", context().getResources().getConfiguration().locale.getLanguage());
        } finally {
            // The previous locale is restored even on failure, so later tests do not run in Hindi.
            LocaleHelper.changeLocale(before);
        }
    }

    @Test
    public void changePasswordValidatesThenTheServerRefusesAWrongCurrentPasswordAndTakesTheRightOne() throws Exception {
        String email = uniqueEmail();
        logInApp(register(email, "old-pass"));
        PreferenceFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        click(settings, "CHANGE_PASSWORD");
        settle();
        Fragment form = settings.getFragmentManager().findFragmentById(android.R.id.content);

        // With all fields empty, the confirm-password message is the one reported.
        send(form, "", "", "");
        assertEquals(context().getString(R.string.confirm_password_required), ShadowToast.getTextOfLatestToast());
        // A mismatch between new and confirm is caught in the app, before any server call.
        send(form, "wrong", "new-pass", "new-pas");
        assertEquals(context().getString(R.string.password_and_confirm_not_matching), ShadowToast.getTextOfLatestToast());
        // Fields that pass the app's checks reach the server, which refuses a wrong current
        // password.
        send(form, "wrong", "new-pass", "new-pass");
        waitFor(() -> showing(R.string.err_invalid_current_password));

        send(form, "old-pass", "new-pass", "new-pass");
        // On success the form is popped and the settings fragment is back in the content frame.
        waitFor(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) == settings);
        AuthHelper.logout(context());
        // Logging in with the new password proves the server took the change.
        login(email, "new-pass");
    }

    @Test
    public void blockedUsersAreListedAndUnblocked() {
        UserBlackListDs blackList = new UserBlackListDs();
        blackList.blockUser(71L);
        blackList.blockUser(72L);
        // 72 is unblocked again, so only 71 and 73 remain blocked and two rows are expected.
        blackList.unblockUser(72L);
        blackList.blockUser(73L);
        PreferenceFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        click(settings, "BLOCKED_USERS");
        settle();
        BlackListFragment list = (BlackListFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListAdapter rows = list.getListAdapter();
        assertEquals(2, rows.getCount());

        // Unblocking the first row (71) leaves only 73, and 71's stored status becomes APPROVED.
        rows.getView(0, null, list.getListView()).findViewById(R.id.unblockUser).performClick();
        assertEquals(1, rows.getCount());
        assertEquals(73L, rows.getItemId(0));
        assertEquals(BlackListStatus.APPROVED, blackList.getStatus(71L));
    }

    @Test
    public void aDeactivatedAccountIsOfferedReactivationAtTheNextLogin() throws Exception {
        String email = uniqueEmail();
        logInApp(register(email, "pw-123"));
        PreferenceFragment settings = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        click(settings, "DEACTIVATE_ACCOUNT");
        // Confirms the deactivation prompt; the screen then closes once the server call returns.
        confirm();
        waitFor(() -> settings.getActivity().isFinishing());

        HomeActivity home = startHome();
        click(home, R.id.homeLoginTv);
        type(home, R.id.passwordEditText, "pw-123");
        home.findViewById(R.id.loginButton).performClick();
        // The server still accepts the password of a deactivated account, and the app answers with
        // the inactive-profile prompt instead of logging in.
        waitFor(() -> showing(R.string.msg_inactive_profile));
        assertFalse(AuthHelper.isUserLoggedIn(context()));
        // Confirming the prompt reactivates the account, after which the login completes.
        confirm();
        waitFor(() -> AuthHelper.isUserLoggedIn(context()));
        assertEquals(email, AuthHelper.getLoggedInUserEmail(context()));
    }

    private static void send(Fragment form, String current, String password, String confirm) {
        ((EditText) form.getView().findViewById(R.id.chgCurrentPwdEt)).setText(current);
        ((EditText) form.getView().findViewById(R.id.chgNewPwdEt)).setText(password);
        ((EditText) form.getView().findViewById(R.id.chgConfirmPwdEt)).setText(confirm);
        // Fills the current, new and confirm password fields, then taps the change button.
        form.getView().findViewById(R.id.chgChangePwdBtn).performClick();
    }
}
