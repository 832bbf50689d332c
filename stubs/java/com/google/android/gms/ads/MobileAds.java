// Stand-in for Google Mobile Ads (not rebuilt): a plain class that lets the project's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
