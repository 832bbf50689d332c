// Stand-in for Google Mobile Ads (not rebuilt): a plain class that lets the project's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
