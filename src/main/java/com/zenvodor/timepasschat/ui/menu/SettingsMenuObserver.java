/*
 * Menu observer bound to the settings item id; a matching broadcast starts SettingsActivity
 * through the context given to MenuHandler.
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;
import android.content.Intent;

import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.ui.activity.SettingsActivity;

public class SettingsMenuObserver extends MenuObserver {

    public SettingsMenuObserver(Context context) {
        super(context, R.id.action_settings);
    }

    @Override
    protected void onClick(Object object) {
        onSettings();
    }

    protected void onSettings() {
        Intent settingsIntent = new Intent(context, SettingsActivity.class);
        context.startActivity(settingsIntent);
    }

}
