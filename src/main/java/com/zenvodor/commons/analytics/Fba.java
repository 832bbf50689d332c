/*
 * Logs a Firebase view-item event with the screen name as the item name and the screen group as
 * the item category.
 */
package com.zenvodor.commons.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Fba {
    public static void logEvent(FirebaseAnalytics fba, String screenName, String screenGroup) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, screenGroup);
        fba.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
