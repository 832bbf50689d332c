/*
 * Runs a profile check at most once an hour for a logged-in user. The public method needs a
 * non-blank access token and at least an hour since the stored last-check time, then fetches the
 * account asynchronously. The private overload acts on the returned profile: it re-registers the
 * device for push messages when chat is off and shows an error dialog when the profile is
 * incomplete. The last-check time in preferences is the only state shared between calls.
 */
package com.zenvodor.timepasschat.helper;

import android.content.Context;

import com.zenvodor.commons.lang.Check;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.service.AccountService;
import com.zenvodor.timepasschat.util.Pref;

public class ProfileChecker {

    /**
     * 3,600,000 ms; a check is allowed only once this long has passed since the stored last-check
     * time.
     */
    private static final long ONE_HOUR_IN_MILLIS = 60 * 60 * 1000l;

    public void profileCheck(final Context context) {
        String accessToken = AuthHelper.getAccessToken(context);
        if (!StringUtil.isBlank(accessToken)) {
            // Defaults to 0 when no check has been stored, so the first call with a token always
            // passes the hour test.
            long lastProfileCheckTime = Pref.get(context, Pref.Key.LAST_PROFILE_CHECK.name(), 0l);
            long now = System.currentTimeMillis();
            // Example: last check at 1,000,000 ms means now must exceed 4,600,000 ms before
            // another request goes out.
            if (lastProfileCheckTime + ONE_HOUR_IN_MILLIS < now) {
                // The timestamp is saved before the request is sent, so a failed or slow request
                // still blocks further checks for the next hour.
                Pref.put(context, Pref.Key.LAST_PROFILE_CHECK.name(), now);
                new AccountService().getAccount(context, new ApiCallback<UserProfileDto>(context) {
                    @Override
                    public void onSuccess(ApiResponse<UserProfileDto> response) {
                        super.onSuccess(response);
                        final UserProfileDto userProfileDto = response.retrofitResponse().body();
                        profileCheck(userProfileDto, context);
                    }
                });
            }
        }
    }

    private void profileCheck(final UserProfileDto userProfileDto, Context context) {
        // Clearing the sent-token flag before starting the registration service makes the device
        // token get sent to the server again.
        if (Check.isFalse(userProfileDto.getIsChatEnabled())) {
            Pref.put(context, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false);
            FcmRegistrationIntentService.startService(context);
        }
        if (Check.isFalse(userProfileDto.getIsProfileComplete())) {
            DialogUtil.error(context, R.string.err_incomplete_profile);
        }
    }

}
