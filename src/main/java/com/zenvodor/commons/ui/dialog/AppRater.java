/*
 * Decides when to ask the user to rate the app and shows a three-button dialog for it. showOnStart
 * keeps a launch count and a next-allowed time in preferences, and opens the dialog only when both
 * thresholds are met. Each button in onCreate pushes the next-allowed time out by a different day
 * count, logs a Firebase event and dismisses the dialog. An exception while showing the dialog is
 * caught, so it does not reach the caller.
 */
package com.zenvodor.commons.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvodor.commons.analytics.Fba;
import com.zenvodor.commons.pref.PreferenceUtil;
import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;

@SuppressWarnings("all")
public class AppRater extends Dialog {

    /**
     * This is the launch threshold; the other three constants are day counts passed to
     * PreferenceUtil.saveNextLaunch.
     */
    private final static int MIN_LAUNCHES_UNTIL_PROMPT = 5;
    private static int MIN_DAYS_UNTIL_PROMPT = 7;
    private static int MAX_DAYS_AFTER_RATING = 50;
    private static int MAX_REMINDER_DAYS = 10;

    private FirebaseAnalytics fba;

    /**
     * Called on each launch. The stored count is written only while it is at most
     * MIN_LAUNCHES_UNTIL_PROMPT, so it stops at 5. Every later launch computes 6, which still
     * passes the threshold check below without the counter growing.
     */
    public static void showOnStart(Context mContext) {
        // Increment launch counter
        long launch_count = PreferenceUtil.getLaunchCount(mContext) + 1;
        if(launch_count <= MIN_LAUNCHES_UNTIL_PROMPT) {
            PreferenceUtil.saveLaunchCount(mContext, launch_count);
        }

        // Get date of next possible appRaterShow
        long nextLaunch = PreferenceUtil.getNextLaunch(mContext);
        // Zero means no next-allowed time has been stored yet. A first one is saved from
        // MIN_DAYS_UNTIL_PROMPT, and the returned value is what gets compared with the clock.
        if (nextLaunch == 0L) {
            nextLaunch = PreferenceUtil.saveNextLaunch(mContext, MIN_DAYS_UNTIL_PROMPT);
        }

        // Wait at least n days before opening
        if (launch_count >= MIN_LAUNCHES_UNTIL_PROMPT) {
            // Both conditions must hold. With five launches counted but the stored time still in
            // the future, nothing is shown.
            if (System.currentTimeMillis() >= nextLaunch) {
                AppRater.show(mContext);
            }
        }
    }

    public static void show(Context mContext) {
        try {
            new AppRater(mContext).show();
        } catch (Exception ignore) {
            //dont crash for app rater!
        }
    }

    public AppRater(Context context) {
        super(context);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fba = FirebaseAnalytics.getInstance(getContext());
        String appName = AppUtil.getAppName();
        setContentView(R.layout.lyt_dlg_apprater);
        setTitle("Rate " + appName);

        TextView title = (TextView) findViewById(android.R.id.title);
        // The platform title view may be absent from this dialog's layout, hence the null check
        // before centring it.
        if(title!=null) {
            title.setGravity(Gravity.CENTER);
        }

        TextView appRaterTitle = (TextView) findViewById(R.id.appRaterMessageTv);
        String appRaterMessage = "If you feel \"" + appName + "\" is useful, please take a moment to rate it. Thanks for your support!";
        appRaterTitle.setText(appRaterMessage);

        Button likeButton = (Button) findViewById(R.id.likeButton);
        likeButton.setText("I like \"" + appName + "\"");
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fba.logEvent(fba, "AppRater", "Like");
                new AlertDialog.Builder(v.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Rate App")
                        .setMessage("Kindly encourage us with 5 stars for much more better service!")
                        .setPositiveButton("Rate Now",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogUtil.showAppStore(getContext());
                                        Fba.logEvent(fba, "AppRater", "AppStore");
                                    }

                                })
                        .setNegativeButton("Later",
                                null).show();

                // Choosing Like defers the next prompt by MAX_DAYS_AFTER_RATING whether or not the
                // user then taps Rate Now. The rater is dismissed while the follow-up alert stays
                // open.
                PreferenceUtil.saveNextLaunch(getContext(), MAX_DAYS_AFTER_RATING);
                AppRater.this.dismiss();
            }
        });

        Button improveButton = (Button) findViewById(R.id.improveButton);
        improveButton.setText("Needs Improvement!");
        improveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog.show(getContext(), "Needs Improvement");
                PreferenceUtil.saveNextLaunch(getContext(), MAX_DAYS_AFTER_RATING);
                AppRater.this.dismiss();
                Fba.logEvent(fba, "AppRater", "Needs Improvement");
            }
        });

        Button remindButton = (Button) findViewById(R.id.remindButton);
        remindButton.setText("Remind me later...");
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remind later uses the shorter MAX_REMINDER_DAYS, so the prompt comes back sooner
                // than after Like or Needs Improvement.
                PreferenceUtil.saveNextLaunch(getContext(), MAX_REMINDER_DAYS);
                AppRater.this.dismiss();
                Fba.logEvent(fba, "AppRater", "Remind me later");
            }
        });
    }
}
