/*
 * Drives the home activity's options menu and its navigation drawer. It covers opening settings
 * and sending feedback to the test backend, with a fallback to a mail chooser when the server
 * fails. It also checks that the app rater's buttons defer the next prompt or open feedback or the
 * store, and that share and about work. The drawer helper taps a row by its title and hands back
 * the dialog that row opened.
 */
package com.zenvodor.timepasschat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvodor.commons.pref.PreferenceUtil;
import com.zenvodor.commons.ui.dialog.AboutDialog;
import com.zenvodor.commons.ui.dialog.AppRater;
import com.zenvodor.commons.ui.dialog.FeedbackDialog;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuAndDrawerTest extends AppTestBase {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void menuOpensSettingsAndTheDrawerSendsFeedbackToTheServer() throws Exception {
        String email = uniqueEmail();
        // Logging in a registered user makes the feedback form start with that email.
        logInApp(register(email, "pw-4"));
        HomeActivity home = startHome();
        // MenuBuilder gives onCreateOptionsMenu a menu to fill without an action bar.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        startNext(home, SettingsActivity.class);

        Dialog feedback = drawer(home, R.string.menu_feedback);
        assertTrue(feedback instanceof FeedbackDialog);
        assertEquals(email, ((EditText) feedback.findViewById(R.id.fbEmailEt)).getText().toString());
        send(feedback, email, "Nice app");
        // The dialog closes only after the send succeeds.
        waitFor(() -> !feedback.isShowing());
        // backend.feedback collects the bodies the test backend received; the last one is this
        // send.
        JsonObject sent = backend.feedback.get(backend.feedback.size() - 1);
        assertEquals(email, sent.get("userEmail").getAsString());
        // The profile id is sent as a string equal to the logged-in id.
        assertEquals(AuthHelper.getLoggedInUserId(home), sent.get("userProfileId").getAsString());
        assertEquals("Nice app", sent.get("body").getAsString());
        assertEquals("Feedback!", sent.get("subject").getAsString());
    }

    @Test
    public void feedbackNeedsAnEmailAndTextAndFallsBackToMailWhenTheServerFails() {
        HomeActivity home = startHome();
        Dialog feedback = drawer(home, R.string.menu_feedback);
        int before = backend.feedback.size();
        send(feedback, "not-an-email", "Text");
        // An invalid email is rejected with a toast and sends nothing.
        assertEquals(home.getString(R.string.required_email), ShadowToast.getTextOfLatestToast());
        send(feedback, "reader@mail.example", "");
        assertEquals(home.getString(R.string.required_feedback), ShadowToast.getTextOfLatestToast());
        settle();
        // Neither rejected send reached the server.
        assertEquals(before, backend.feedback.size());

        String baseUrl = System.getProperty("timepasschat.baseUrl");
        // An unreachable port makes the request fail. The send has to pick this address up during
        // the click, since the property is restored right after.
        System.setProperty("timepasschat.baseUrl", "http://127.0.0.1:1");
        try {
            send(feedback, "reader@mail.example", "Crashes on start");
        } finally {
            System.setProperty("timepasschat.baseUrl", baseUrl);
        }
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The fallback starts a chooser that wraps a mail intent with the support address and the
        // typed text.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Crashes on start", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAppButtonsOpenTheStoreOrFeedbackAndPutOffTheNextPrompt() {
        HomeActivity home = startHome();
        Dialog rater = drawer(home, R.string.menu_rate_app);
        assertTrue(rater instanceof AppRater);
        long before = System.currentTimeMillis();
        rater.findViewById(R.id.remindButton).performClick();
        assertFalse(rater.isShowing());
        // "Remind" closes the rater and moves the next prompt 10 days ahead.
        assertInDaysFrom(before, 10, PreferenceUtil.getNextLaunch(home));

        rater = drawer(home, R.string.menu_rate_app);
        before = System.currentTimeMillis();
        rater.findViewById(R.id.improveButton).performClick();
        // "Improve" moves the prompt 50 days ahead and opens the feedback dialog.
        assertInDaysFrom(before, 50, PreferenceUtil.getNextLaunch(home));
        assertTrue(latestDialog() instanceof FeedbackDialog);
        latestDialog().dismiss();

        rater = drawer(home, R.string.menu_rate_app);
        rater.findViewById(R.id.likeButton).performClick();
        assertFalse(rater.isShowing());
        // "Like" closes the rater and asks for confirmation; confirming opens the store page for
        // this package.
        confirm();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.zenvodor.timepasschat", store.getDataString());
    }

    @Test
    public void shareOffersAChooserAndAboutShowsVersionSupportMailAndLegalText() {
        HomeActivity home = startHome();
        drawer(home, R.string.menu_share_this_app);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with this package's store path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zenvodor.timepasschat"));

        Dialog about = drawer(home, R.string.menu_about_app);
        assertTrue(about instanceof AboutDialog);
        String info = ((TextView) about.findViewById(R.id.info_text)).getText().toString();
        // Passing info as the message shows the real text if the check fails.
        assertTrue(info, info.contains("Version: 1.6") && info.contains("support@app.example"));
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().startsWith("TERMS OF USE."));
    }

    /**
     * Fills both fields and taps send.
     */
    private static void send(Dialog feedback, String email, String text) {
        ((EditText) feedback.findViewById(R.id.fbEmailEt)).setText(email);
        ((EditText) feedback.findViewById(R.id.fbFeedbackEt)).setText(text);
        feedback.findViewById(R.id.fbSendFeedbackBtn).performClick();
    }

    private static void assertInDaysFrom(long before, int days, long time) {
        // The time must fall between before + days and now + days. For 10 days that is 864,000,000
        // ms later, allowing for the time the test itself takes.
        assertTrue(time >= before + days * DAY && time <= System.currentTimeMillis() + days * DAY);
    }

    /** Taps the drawer's row of that title; returns the dialog then showing. */
    private static Dialog drawer(Activity home, int title) {
        ListView rows = (ListView) home.findViewById(R.id.drawerListView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by their displayed title text.
            if (home.getString(title).equals(rows.getItemAtPosition(i).toString())) {
                rows.performItemClick(null, i, i);
                return latestDialog();
            }
        }
        // Fails the test when no row has that title.
        throw new AssertionError("no drawer row " + home.getString(title));
    }
}
