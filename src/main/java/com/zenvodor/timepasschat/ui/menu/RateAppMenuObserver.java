/*
 * Menu observer bound to the rate-app item id; a matching broadcast calls AppRater.show with the
 * stored context.
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;

import com.zenvodor.commons.ui.dialog.AppRater;
import com.zenvodor.timepasschat.R;

public class RateAppMenuObserver extends MenuObserver {

    public RateAppMenuObserver(Context context) {
        super(context, R.id.action_rate_app);
    }

    @Override
    protected void onClick(Object object) {
        onRateApp();
    }

    protected void onRateApp() {
        AppRater.show(context);
    }

}
