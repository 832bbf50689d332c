/*
 * Menu observer bound to the feedback item id; a matching broadcast opens FeedbackDialog through
 * its static show method with the fixed text "Feedback!".
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;

import com.zenvodor.commons.ui.dialog.FeedbackDialog;
import com.zenvodor.timepasschat.R;

public class FeedbackMenuObserver extends MenuObserver {

    public FeedbackMenuObserver(Context context) {
        super(context, R.id.action_feedback);
    }

    @Override
    protected void onClick(Object object) {
        onFeedback();
    }

    protected void onFeedback() {
        FeedbackDialog.show(context, "Feedback!");
    }

}
