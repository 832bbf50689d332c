/*
 * On a token refresh, clears the sent flag first so that GcmHelper.registerToken does not skip the
 * new token, then starts the registration service.
 */
package com.zenvodor.timepasschat.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zenvodor.timepasschat.util.Pref;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		Pref.put(this, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false);

		FcmRegistrationIntentService.startService(this);
	}

}
