/*
 * Menu observer bound to the share-this-app item id; a matching broadcast calls
 * DialogUtil.showShareThisApp with the stored context.
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;

import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;

public class ShareAppMenuObserver extends MenuObserver {

    public ShareAppMenuObserver(Context context) {
        super(context, R.id.action_share_this_app);
    }

    @Override
    protected void onClick(Object object) {
        onShareApp();
    }

    protected void onShareApp() {
        DialogUtil.showShareThisApp(context);
    }

}
