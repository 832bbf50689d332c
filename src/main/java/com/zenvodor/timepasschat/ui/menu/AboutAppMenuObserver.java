/*
 * Menu observer bound to the about-app item id; when MenuHandler broadcasts that id, it shows a
 * new AboutDialog built with the stored context.
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;

import com.zenvodor.commons.ui.dialog.AboutDialog;
import com.zenvodor.timepasschat.R;

public class AboutAppMenuObserver extends MenuObserver {

    public AboutAppMenuObserver(Context context) {
        super(context, R.id.action_about_app);
    }

    @Override
    protected void onClick(Object object) {
        onAbout();
    }

    protected void onAbout() {
        new AboutDialog(context).show();
    }

}
