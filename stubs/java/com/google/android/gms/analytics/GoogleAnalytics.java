// Stand-in for Google Analytics for Android (not rebuilt): a plain class that lets the project's code run.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The config resource is not read; every tracker just keeps the hits it is sent.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
