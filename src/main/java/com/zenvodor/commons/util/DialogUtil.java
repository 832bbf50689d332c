/*
 * Static UI helpers for alerts, toasts, progress, and share, mail and store intents. Every toast
 * goes through one static Toast, so each new toast cancels the previous one. The intent helpers
 * build an ACTION_SEND or ACTION_VIEW intent and start it from the caller's context; the store
 * helpers try a market URI first and then an https page. Failures in toasts and store launches are
 * reported to Analytics instead of propagating.
 */
package com.zenvodor.commons.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.timepasschat.R;

public class DialogUtil {

    /**
     * Holds the last toast shown, so the next call can cancel it and messages never queue up
     * behind each other.
     */
    private static Toast toast;

    public static void error(Context context, int messageId) {
        int titleId = R.string.api_error_dialog_title;
        alert(context, titleId, messageId, android.R.drawable.ic_dialog_alert);
    }

    public static void alert(Context context, int title, int message, int icon) {
        // An IllegalStateException is ignored, so a dialog that cannot be shown is silently
        // dropped and the caller is not told.
        try {
            new AlertDialog.Builder(context).setTitle(title) // Set Dialog Title
                    .setMessage(message) // Set Dialog Message
                    .setIcon(icon) // Set Alert Icon
                    .setPositiveButton(android.R.string.ok, null).show(); // Set Positive Button
        } catch (IllegalStateException e) {

        }
    }

    public static void toastMakeText(Context context, int stringResourceId, int toastLength) {
        try {
            // Cancelling first makes rapid calls replace the visible message instead of stacking;
            // any Throwable, such as one from an unknown resource id, is reported and swallowed.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, stringResourceId, toastLength);
            toast.show();
        } catch (Throwable t) {
            Analytics.sendException(context, "toastMakeText", t, false);
        }
    }

    public static void toastMakeText(Context context, String message, int toastLength) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, message, toastLength);
            toast.show();
        } catch (Throwable t) {
            Analytics.sendException(context, "toastMakeText", t, false);
        }
    }

    public static ProgressDialog showProgress(Context context) {
        // Shows an indeterminate dialog with an empty title; the caller owns the returned dialog
        // and must dismiss it.
        return ProgressDialog.show(context, "", "Please wait...", true);
    }

    public static void showShareDialog(Context context, String dialogTitle, String subject, String bodyText) {
        showShareDialog(context, dialogTitle, subject, bodyText, "text/plain");
    }

    public static void showShareDialog(Context context, String dialogTitle, String subject, String bodyText, String shareType) {
        //Share App
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(shareType);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        // Wrapping the intent in a chooser shows the given title and lets the user pick the
        // receiving app each time.
        context.startActivity(Intent.createChooser(sharingIntent, dialogTitle));
    }

    public static void showMailIntent(Context context, String subject) {
        showMailIntent(context, subject, "");
    }

    public static void showMailIntent(Context context, String subject, String message) {
        // The recipient comes from manifest meta-data or the Const default; EXTRA_EMAIL takes a
        // String array even for a single address.
        String customerSupportEmailId = Config.getCustomerSupportEmail(context);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{customerSupportEmailId});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // An empty or null message adds no body extra, so the mail app opens with a blank body.
        if (!TextUtils.isEmpty(message))
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Prompt the user for the Email Intent
        emailIntent.setType("plain/text");
        context.startActivity(Intent.createChooser(emailIntent, "Email"));
    }

    public static void showShareThisApp(Context context) {
        // The store link is built from the running package name, so the shared text points at
        // whichever package is installed.
        String yourApp = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
        String yourAppName = AppUtil.getAppName();
        String dialogTitle = "Share This App";
        String subject = "I like " + yourAppName;
        String body = "I found the Android App '" + yourAppName + "' very useful. You may try this app by downloading from here. \n" + yourApp;
        DialogUtil.showShareDialog(context, dialogTitle, subject, body);
    }

    public static void showAppStore(Context context) {
        String appPackage = AppUtil.getAppId();
        showAppStore(context, appPackage);
    }

    public static void showAppStore(Context context, String appPackage) {
        String marketUrl = "market://details?id=" + appPackage;
        String httpUrl = "https://play.google.com/store/apps/details?id=" + appPackage;
        showAppStore(context, marketUrl, httpUrl);
    }

    public static void showAppStore(Context context, String marketUrl, String httpUrl) {
        //Open App in Market App
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // The market scheme opens the store app when one is installed; if starting it throws, the
        // same intent is retargeted to the https page so a browser can handle it. The result of
        // this second attempt is not checked.
        boolean isGooglePlayStarted = startMyActivity(context, intent);
        if (!isGooglePlayStarted) {
            //Open App in Browser
            intent.setData(Uri.parse(httpUrl));
            startMyActivity(context, intent);
        }
    }

    private static boolean startMyActivity(Context context, Intent intent) {
        // Returns true only if startActivity returned without throwing; every exception is
        // reported to Analytics and turned into false.
        boolean hasStarted = false;
        try {
            context.startActivity(intent);
            hasStarted = true;
        } catch (Exception e) {
            Analytics.sendException(context, "Unable open activity", e, false);
        }
        return hasStarted;
    }
}
