package com.zenvodor.timepasschat;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.exception.CustomUncaughtExceptionHandler;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;

public class GlobalSubApp extends GlobalApp {

    @Override
    public void onCreate() {
        // Runs the base GlobalApp setup before the crash handler below is installed with
        // getAppContext().
        super.onCreate();

        /**
         * Hands any uncaught exception over to {@link com.zenvodor.commons.exception.CustomUncaughtExceptionHandler},
         * with {@link HomeActivity} as the activity to return to.
         */
        CustomUncaughtExceptionHandler.setUncaughtExceptionHandler(getAppContext(), HomeActivity.class);
    }
}
