/*
 * Fetches the current Firebase instance token on the worker thread of an IntentService and passes
 * it to GcmHelper.registerToken. startService launches the service only when PlayServiceChecker
 * reports that Play Services is usable. Any exception, whether it occurs during start or during
 * the token fetch, is swallowed.
 */
package com.zenvodor.timepasschat.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

public class FcmRegistrationIntentService extends IntentService {

	private static final String[] TOPICS = { "global" };

	public FcmRegistrationIntentService() {
		super("FcmRegistrationIntentService");
	}

	public static void startService(Context context) {
		try {
			if (PlayServiceChecker.checkPlayServices(context)) {
				Intent intent = new Intent(context, FcmRegistrationIntentService.class);
				context.startService(intent);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// getToken can return null before a token exists, and registerToken then sends
			// nothing.
			final String token = FirebaseInstanceId.getInstance().getToken();
			sendRegistrationToServer(token);
		} catch (Exception e) {

		}
	}

	private void sendRegistrationToServer(String token) {
		GcmHelper.registerToken(getBaseContext(), token);
	}
}
