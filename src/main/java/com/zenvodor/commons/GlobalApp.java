package com.zenvodor.commons;

import android.app.Application;
import android.content.Context;

import com.zenvodor.commons.locale.LocaleHelper;

/**
 * Base application class. Keeps the application context so that code without a context of its
 * own can reach it through getAppContext().
 */
public class GlobalApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LocaleHelper.loadLocale();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}
