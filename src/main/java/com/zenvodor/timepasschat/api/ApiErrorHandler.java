/*
 * Turns a failed ApiResponse into feedback for the user by running it through an ordered chain of
 * checks, each showing at most one dialog and returning whether it handled the error. Statuses on
 * the ignore list end the chain silently. After that come mapped API statuses, the upgrade prompt,
 * offline connection failures, specific HTTP codes and general network failures, with a generic
 * dialog as the fallback. Known API and HTTP errors are sent to Analytics as events, and unknown
 * errors that carry a throwable are sent as exceptions.
 */
package com.zenvodor.timepasschat.api;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.system.ErrnoException;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.net.NetworkConnectionDetector;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.helper.AuthHelper;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public class ApiErrorHandler {

    /**
     * Failure statuses that get no dialog; a match ends handleError before any other check runs.
     */
    private static final List<ApiStatus> IGNORE_ERROR_LIST;

    static {
        IGNORE_ERROR_LIST = new ArrayList<>();

        IGNORE_ERROR_LIST.add(ApiStatus.GLIMPSE_ALREADY_EXISTS);
        IGNORE_ERROR_LIST.add(ApiStatus.SHORTLIST_FROM_AND_TO_SAME);
    }

    /**
     * A status present here is treated as a known API error, so adding an entry moves that status
     * out of the later checks. UNRECOGNIZED_STATUS is included, so a response whose status header
     * holds a code this client lacks gets the generic message here, before the HTTP checks can see
     * its HTTP code.
     */
    private static final Map<ApiStatus, Integer> ERROR_RESOURCE_MAP;

    static {
        ERROR_RESOURCE_MAP = new HashMap<>();

        ERROR_RESOURCE_MAP.put(ApiStatus.UNRECOGNIZED_STATUS, R.string.unknown_error_msg);
        ERROR_RESOURCE_MAP.put(ApiStatus.INVALID_ACCESS_TOKEN, R.string.invalid_access_token);

        ERROR_RESOURCE_MAP.put(ApiStatus.ACCOUNT_DOES_NOT_EXITS, R.string.user_not_exits);
        ERROR_RESOURCE_MAP.put(ApiStatus.INVALID_PASSWORD, R.string.invalid_password);
        ERROR_RESOURCE_MAP.put(ApiStatus.USER_ALREADY_EXITS, R.string.user_already_registered);
        ERROR_RESOURCE_MAP.put(ApiStatus.PROPOSAL_ALREADY_EXISTS, R.string.proposal_already_exists);
        ERROR_RESOURCE_MAP.put(ApiStatus.INCOMPLETE_PROFILE, R.string.err_incomplete_profile);
        ERROR_RESOURCE_MAP.put(ApiStatus.PROPOSAL_FROM_AND_TO_SAME, R.string.error_proposal_from_to_same);
        ERROR_RESOURCE_MAP.put(ApiStatus.CAPTCHA_VALIDATION_FAILED, R.string.err_invalid_captcha);
        ERROR_RESOURCE_MAP.put(ApiStatus.SHORTLIST_ALREADY_EXISTS, R.string.err_shortlist_already_exists);

        ERROR_RESOURCE_MAP.put(ApiStatus.INVALID_EMAIL_ADDRESS, R.string.err_invalid_email_address);
        ERROR_RESOURCE_MAP.put(ApiStatus.INVALID_CURRENT_PASSWORD, R.string.err_invalid_current_password);

        ERROR_RESOURCE_MAP.put(ApiStatus.REJECTED_ACCOUNT, R.string.err_rejected_profile);
        ERROR_RESOURCE_MAP.put(ApiStatus.BLOCKED_ACCOUNT, R.string.err_blocked_profile);

        ERROR_RESOURCE_MAP.put(ApiStatus.ENTITY_NOT_FOUND, R.string.err_entity_not_found);

        ERROR_RESOURCE_MAP.put(ApiStatus.ALREADY_LIKED, R.string.err_already_liked);
        ERROR_RESOURCE_MAP.put(ApiStatus.SPAM_ALREADY_REPORTED, R.string.err_spam_already_reported);
        ERROR_RESOURCE_MAP.put(ApiStatus.INACTIVE_PROFILE, R.string.err_inactive_profile);

        ERROR_RESOURCE_MAP.put(ApiStatus.JMS_ERROR, R.string.unknown_error_msg);
        ERROR_RESOURCE_MAP.put(ApiStatus.UNKNOWN_SERVER_ERROR, R.string.unknown_error_msg);
    }

    public static void handleError(Context context, ApiResponse apiResponse) {
        // Any exception raised while showing dialogs or reporting ends the chain, and it never
        // reaches the caller.
        try {
            if (isIgnoreError(context, apiResponse)) {
                return;

            } else if (isKnownApiError(context, apiResponse)) {
                return;

            } else if (isUpgradeAppError(context, apiResponse)) {
                return;

            } else if (isInternetConnectionError(context, apiResponse)) {
                return;

            } else if (isKnownHttpError(context, apiResponse)) {
                return;

            } else if (isTimeoutError(context, apiResponse)) {
                return;
            }

            // Error didn't match any of the cases

            handleUnknownError(context, apiResponse);

        } catch (Throwable ignored) {
            // Ignore
        }
    }

    private static boolean isIgnoreError(Context context, ApiResponse apiResponse) {
        ApiStatus apiStatus = apiResponse.getApiStatus();
        return IGNORE_ERROR_LIST.contains(apiStatus);
    }

    /**
     * Example: a response with header 4005 resolves to PROPOSAL_ALREADY_EXISTS, which is mapped,
     * so it shows an info dialog with its own title and returns true. A throwable-only response
     * resolves to UNKNOWN_CLIENT_ERROR, which is not mapped, so it falls through to the later
     * checks.
     */
    private static boolean isKnownApiError(Context context, ApiResponse apiResponse) {
        final ApiStatus apiStatus = apiResponse.getApiStatus();

        int iconResId = android.R.drawable.ic_dialog_alert;
        int titleResId = R.string.api_error_dialog_title;
        // -1 means no message, and the dialog is shown only if the map supplied a resource.
        int errorMsgResId = -1;

        if (ERROR_RESOURCE_MAP.containsKey(apiStatus)) {
            errorMsgResId = ERROR_RESOURCE_MAP.get(apiStatus);
        }

        switch (apiStatus) {
            // These three statuses log the user out before the dialog appears; all three are
            // mapped, so they also get a dialog.
            case INVALID_ACCESS_TOKEN:
            case REJECTED_ACCOUNT:
            case BLOCKED_ACCOUNT:
                AuthHelper.logout(context);
                break;

            case PROPOSAL_ALREADY_EXISTS:
                iconResId = android.R.drawable.ic_dialog_info;
                titleResId = R.string.proposal_already_exists_error_title;
                break;

            default:
                break;
        }

        if (errorMsgResId != -1) {
            Analytics.sendEvent(
                    context, "API-KNOWN-ERROR", "HTTP#" + apiResponse.getHttpStatus(),
                    apiResponse.getApiStatus().name()
            );

            DialogUtil.alert(context, titleResId, errorMsgResId, iconResId);
            return true;
        }

        return false;
    }

    private static boolean isUpgradeAppError(final Context context, ApiResponse apiResponse) {
        final ApiStatus apiStatus = apiResponse.getApiStatus();

        // The app store opens only when OK is pressed; dismissing the dialog any other way does
        // nothing further.
        if (apiStatus == ApiStatus.UPGRADE_APP) {

            new AlertDialog.Builder(context)
                    .setTitle(R.string.api_error_dialog_title)
                    .setMessage(R.string.err_upgrade_app)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogUtil.showAppStore(context);
                        }
                    })
                    .show();

            return true;
        }

        return false;
    }

    private static boolean isInternetConnectionError(Context context, ApiResponse apiResponse) {
        Throwable throwable = apiResponse.getThrowable();

        int iconResId = android.R.drawable.ic_dialog_alert;
        int titleResId = R.string.api_error_dialog_title;
        int errorMsgResId = R.string.unable_to_connect_to_internet;

        // The error is claimed only when the device reports no connectivity. With a connection
        // present, these same exceptions fall through to isTimeoutError and show err_timeout
        // instead.
        if ((throwable instanceof SocketTimeoutException) || (throwable instanceof ConnectException) || (throwable instanceof UnknownHostException)) {
            if (!NetworkConnectionDetector.isConnected(context)) {
                DialogUtil.alert(context, titleResId, errorMsgResId, iconResId);
                return true;
            }
        }

        return false;
    }

    private static boolean isKnownHttpError(Context context, ApiResponse apiResponse) {
        // A throwable-only response reports -1, which matches no case.
        int httpStatus = apiResponse.getHttpStatus();

        int iconResId = android.R.drawable.ic_dialog_alert;
        int titleResId = R.string.api_error_dialog_title;
        int errorMsgResId = -1;

        String gaLabel = null;

        switch (httpStatus) {
            // 504 and 502 share one message and differ only in the analytics label; 413 has its
            // own message.
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                gaLabel = "HTTP_GATEWAY_TIMEOUT";
                errorMsgResId = R.string.http_error_gateway_timeout;
                break;

            case HttpURLConnection.HTTP_BAD_GATEWAY:
                gaLabel = "HTTP_BAD_GATEWAY";
                errorMsgResId = R.string.http_error_gateway_timeout;
                break;

            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                gaLabel = "HTTP_ENTITY_TOO_LARGE";
                errorMsgResId = R.string.http_error_entity_too_large;
                break;

            default:
                break;
        }

        if (errorMsgResId != -1) {

            Analytics.sendEvent(
                    context, "API-HTTP-ERROR", "HTTP#" + apiResponse.getHttpStatus(),
                    gaLabel
            );

            DialogUtil.alert(context, titleResId, errorMsgResId, iconResId);
            return true;
        }

        return false;
    }

    private static boolean isTimeoutError(Context context, ApiResponse apiResponse) {
        Throwable throwable = apiResponse.getThrowable();

        int iconResId = android.R.drawable.ic_dialog_alert;
        int titleResId = R.string.api_error_dialog_title;
        int errorMsgResId = R.string.err_timeout;

        // This runs after the offline check, so the exceptions listed there reach this point only
        // while connected. Many network and TLS failure types share the single timeout message.
        if ((throwable instanceof TimeoutException) || (throwable instanceof SocketTimeoutException) ||
                (throwable instanceof SocketException) || (throwable instanceof ConnectException) || (throwable instanceof UnknownHostException)
                || (throwable instanceof SSLException) || (throwable instanceof SSLHandshakeException) || (throwable instanceof SSLPeerUnverifiedException)
                || (throwable instanceof SSLProtocolException) || (throwable instanceof EOFException) || (throwable instanceof CertPathValidatorException)
                || (throwable instanceof ErrnoException)
                ) {

            DialogUtil.alert(context, titleResId, errorMsgResId, iconResId);
            return true;
        }

        return false;
    }

    /**
     * Fallback for anything the chain did not claim. For example, an HTTP 500 response without a
     * status header resolves to NONE, which is not mapped and is not 502, 504 or 413, so it gets
     * this generic dialog and, having no throwable, sends nothing to Analytics.
     */
    private static void handleUnknownError(Context context, ApiResponse apiResponse) {
        int iconResId = android.R.drawable.ic_dialog_alert;
        int titleResId = R.string.api_error_dialog_title;
        int errorMsgResId = R.string.unknown_error_msg;

        DialogUtil.alert(context, titleResId, errorMsgResId, iconResId);

        Throwable throwable = apiResponse.getThrowable();
        if (throwable != null) {
            // Report the exception to analytics
            Analytics.sendException(context, "API-UNKNOWN-ERROR", throwable, true);
        }
    }
}
