/*
 * Sends the FCM device token to the server and removes it again. The
 * IS_DEVICE_TOKEN_SENT_TO_SERVER preference acts as a guard: registration is skipped while it is
 * true and unregistration while it is false. The flag changes only in the success callbacks, so a
 * failed request leaves it unchanged and a later call tries again.
 */
package com.zenvodor.timepasschat.gcm;

import android.content.Context;

import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.GcmApi;
import com.zenvodor.timepasschat.dto.GcmRegisterDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.util.Pref;

import okhttp3.ResponseBody;

public class GcmHelper {   

    public static void registerToken(final Context context, String deviceToken) {
    	// Sends only when the token is non-null, an access token is present and the flag is still
    	// false; otherwise nothing happens.
    	if (deviceToken != null && isAccessTokenPresent(context) && 
    			!Pref.get(context, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false)) {
    		GcmRegisterDto gcmRegisterDto = new GcmRegisterDto();
    		gcmRegisterDto.setDeviceToken(deviceToken);
    		Api.build(GcmApi.class).register(gcmRegisterDto).enqueue(new ApiCallback<ResponseBody>(context) {
    			@Override
    			public void onSuccess(ApiResponse response) {
    				Pref.put(context, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), true);
    			}
    		});
    	}
    }
    
    public static void unregisterToken(final Context context, String accessToken) {
    	if (Pref.get(context, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false)) {
    		Api.build(GcmApi.class).unregister(accessToken).enqueue(new ApiCallback<ResponseBody>(context) {
    			@Override
    			public void onSuccess(ApiResponse response) {
    				Pref.put(context, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false);
    			}
    		});
    	}
    }
    
    /**
     * Treats a null access token and an empty one alike as absent.
     */
    private static boolean isAccessTokenPresent(Context context) {
    	String accessToken = AuthHelper.getAccessToken(context);
    	return !(accessToken == null || "".equals(accessToken));
    }
}
