/*
 * At most once per day, asks the server for the newest app version and, when the installed version
 * code is non-zero and lower, shows a dialog offering to open the app store. The time of the last
 * check is kept in Pref under LAST_UPDATE_CHECK and is written before the request goes out, so a
 * failed request still waits a day before the next try.
 */
package com.zenvodor.timepasschat.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AppApi;
import com.zenvodor.timepasschat.dto.AppDto;

public class VersionChecker {

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before being widened to long.
     */
    private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    public static void check(Context context) {
        // A missing key reads as 0, so the first call on a fresh install always checks.
        long lastRun = Pref.get(context, Pref.Key.LAST_UPDATE_CHECK.name(), 0l);
        long currentTimeInMillis = System.currentTimeMillis();
        // Example: with lastRun = 1,000, a new check starts only once the current time exceeds
        // 86,401,000.
        if ((lastRun + ONE_DAY_IN_MILLIS) < currentTimeInMillis) {
            Pref.put(context, Pref.Key.LAST_UPDATE_CHECK.name(), currentTimeInMillis);
            Api.build(AppApi.class).getAppDetails().enqueue(new ApiCallback<AppDto>(context) {
                @Override
                public void onSuccess(ApiResponse<AppDto> response) {
                    // Any failure, such as a null body, is swallowed and simply shows no dialog.
                    try {
                        AppDto appDto = response.retrofitResponse().body();
                        int latestVersionCode = appDto.getLatestAppVersion();
                        String appStoreUrl = appDto.getAppStoreUrl();
                        int appVersionCode = AppUtil.getAppVersionCode();
                        // A version code of 0 skips the prompt.
                        if (appVersionCode != 0 && appVersionCode < latestVersionCode) {
                            showAppUpdateAlert(context, appStoreUrl);
                        }
                    } catch (Throwable th) {}
                }
            });
        }
    }

    /**
     * Shows the dialog immediately, so the context must be able to host one, such as an Activity;
     * Update opens the store through DialogUtil.showAppStore and Cancel just closes the dialog.
     */
    public static void showAppUpdateAlert(final Context context, String appStoreUrl) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_dialog_title)
                .setMessage(R.string.update_dialog_message)
                .setPositiveButton(R.string.update_dialog_update_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtil.showAppStore(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }
}
