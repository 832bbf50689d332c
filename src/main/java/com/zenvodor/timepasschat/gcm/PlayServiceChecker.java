/*
 * Reports whether Google Play Services is usable on the device.
 */
package com.zenvodor.timepasschat.gcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenvodor.commons.util.Const;

public class PlayServiceChecker {
	
	/**
	 * Request code passed along with the error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static boolean checkPlayServices(Context context) {
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
	    // Any result other than SUCCESS returns false. A user-resolvable error shows the error
	    // dialog only when the context is an Activity, because getErrorDialog takes one; from a
	    // service, nothing is shown. Other errors are only logged.
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (apiAvailability.isUserResolvableError(resultCode)) {
	        	if (context instanceof Activity) {
	        		apiAvailability.getErrorDialog((Activity) context, resultCode,
	                	PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        	}
	        } else {
	            Log.i(Const.TAG, "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}

}
