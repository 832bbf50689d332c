/*
 * Holds the login session: the access token is persisted in Pref and mirrored in a static field,
 * and its JWT claims are parsed lazily to supply the user id and email. login and logout keep the
 * stored token, the cached token and the claims in step, and drive FCM token registration with the
 * server.
 */
package com.zenvodor.timepasschat.helper;

import android.content.Context;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.jwt.Jwt;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.gcm.GcmHelper;
import com.zenvodor.timepasschat.util.Pref;

import java.util.Map;

public class AuthHelper {

    /**
     * Cached claims of the current token; null means not yet parsed, and login and logout reset it
     * so the claims are parsed again from the new token.
     */
    private static Map<String, String> jwtClaims;
    private static String accessToken = "";

    public static void login(Context context, String accessToken) {
        Pref.put(context, Pref.Key.ACCESS_TOKEN.name(), accessToken);
        AuthHelper.accessToken = accessToken;
        // The new token's claims are parsed on first use.
        AuthHelper.jwtClaims = null;

        // Marks the device token as not yet sent, then starts FCM registration for the new
        // session.
        Pref.put(context, Pref.Key.IS_DEVICE_TOKEN_SENT_TO_SERVER.name(), false);
        FcmRegistrationIntentService.startService(context);
    }

    public static void logout(Context context) {
        // Unregistration must run first because it needs the current token, which the next lines
        // clear.
        GcmHelper.unregisterToken(context, getAccessToken(context));

        Pref.put(context, Pref.Key.ACCESS_TOKEN.name(), "");
        AuthHelper.accessToken = "";
        AuthHelper.jwtClaims = null;
    }

    public static String getAccessToken() {
        return getAccessToken(GlobalApp.getAppContext());
    }

    public static String getAccessToken(Context context) {
        // An empty in-memory token triggers a reload from Pref, so after a process restart the
        // first call restores the saved session.
        if("".equals(AuthHelper.accessToken)) {
            AuthHelper.accessToken = Pref.get(context, Pref.Key.ACCESS_TOKEN.name());
        }
        return AuthHelper.accessToken;
    }

    public static boolean isUserLoggedIn(Context context) {
        String accessToken = getAccessToken(context);
        return accessToken != null && !accessToken.isEmpty();
    }

    //returns -1 if no user is logged in
    public static long getLoggedInUserIdAsLong(Context context) {
        // Parses the string id, so a logged-out user yields -1; a claim value that is not numeric
        // makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(getLoggedInUserId(context));
    }

    //returns "-1" if no user is logged in
    public static String getLoggedInUserId(Context context) {
        String userId = "-1";

        if(isUserLoggedIn(context)) {
            String accessToken = getAccessToken(context);
            // Claims are parsed once and reused until the next login or logout.
            if(jwtClaims == null) {
                jwtClaims = Jwt.getJwtClaims(accessToken);
            }

            userId = jwtClaims.get(Jwt.Claim.id.name());
        }

        return userId;
    }

    //returns "" if no user is logged in
    public static String getLoggedInUserEmail(Context context) {
        String email = "";

        if(isUserLoggedIn(context)) {
            String accessToken = getAccessToken(context);
            if(jwtClaims == null) {
                jwtClaims = Jwt.getJwtClaims(accessToken);
            }

            email = jwtClaims.get(Jwt.Claim.sub.name());
        }

        return email;
    }
}
