/*
 * Fetches the logged-in user's own profile from the account API and passes the result to the
 * caller's callback.
 */
package com.zenvodor.timepasschat.service;

import android.content.Context;

import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;

public class AccountService {

    public void getAccount(final Context context, ApiCallback<UserProfileDto> apiCallback) {
        Long userProfileId = AuthHelper.getLoggedInUserIdAsLong(context);
        // The request is queued asynchronously, so the result arrives only through the callback.
        Api.build(AccountApi.class).getAccount(userProfileId).enqueue(apiCallback);
    }
}
