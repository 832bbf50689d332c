/*
 * Collects an email address and feedback text and sends them to the backend, falling back to the
 * device mail app if the call fails. onCreate builds a full-screen form and pre-fills the
 * logged-in user's email. The send button runs isValid, then packs the fields, the app name and
 * version, and the subject given at construction into a FeedbackDto. It enqueues that DTO with a
 * progress indicator. Success dismisses the dialog; failure keeps it open and opens a mail
 * composer with the body.
 */
package com.zenvodor.commons.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvodor.commons.ui.validator.EmailEditTextValidator;
import com.zenvodor.commons.ui.validator.EmptyEditTextValidator;
import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AppApi;
import com.zenvodor.timepasschat.dto.FeedbackDto;
import com.zenvodor.timepasschat.helper.AuthHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class FeedbackDialog extends Dialog {

    private EditText fbEmailEt;
    private EditText fbFeedbackEt;

    /**
     * Kept for the click and callback code. subject comes from the caller, for example "Needs
     * Improvement" from the rater.
     */
    private Context context = null;
    private String subject = null;

    public FeedbackDialog(Context context, String subject) {
        super(context);
        this.context = context;
        this.subject = subject;
    }

    public static void show(Context context, String subject) {
        new FeedbackDialog(context, subject).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lyt_dlg_feedback);

        setTitle(R.string.menu_feedback);

        fbEmailEt = (EditText)findViewById(R.id.fbEmailEt);
        fbFeedbackEt = (EditText)findViewById(R.id.fbFeedbackEt);
        Button fbSendFeedbackBtn = (Button)findViewById(R.id.fbSendFeedbackBtn);
        String loggedInUserEmail = AuthHelper.getLoggedInUserEmail(context);
        if(!TextUtils.isEmpty(loggedInUserEmail)) {
            fbEmailEt.setText(loggedInUserEmail);
        }
        fbSendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a field fails validation, nothing is sent and the dialog stays open.
                if (!isValid()) return;

                final FeedbackDto feedbackDto = new FeedbackDto();
                feedbackDto.setUserProfileId(AuthHelper.getLoggedInUserId(context));
                feedbackDto.setUserEmail(fbEmailEt.getText().toString());
                feedbackDto.setAppName(AppUtil.getAppName());
                feedbackDto.setAppVersion(AppUtil.getAppVersionName());
                feedbackDto.setSubject(subject);
                feedbackDto.setBody(fbFeedbackEt.getText().toString());

                Api.build(AppApi.class)
                        .feedback(feedbackDto)
                        .enqueue(new ApiCallback<ResponseBody>(context) {
                            @Override
                            public void onSuccess(ApiResponse<ResponseBody> response) {
                                super.onSuccess(response);
                                FeedbackDialog.this.dismiss();
                            }

                            @Override
                            public void onFailure(ApiResponse<ResponseBody> response) {
                                super.onFailure(response);
                                // This local subject shadows the field and is used only for the
                                // mail fallback. For example, app "Chat" at version 2.1 gives
                                // "Chat - Feedback/Suggestion! (v2.1)".
                                String subject = String.format("%s - Feedback/Suggestion! (v%s)",
                                        AppUtil.getAppName(),
                                        AppUtil.getAppVersionName());
                                DialogUtil.showMailIntent(FeedbackDialog.this.context, subject, feedbackDto.getBody());
                            }
                        }.showProgress());
            }
        });

        // Forces the dialog window to fill the screen rather than wrap the form.
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

    }

    /**
     * Returns false when toastIfInvalid reports a failure. The LinkedHashMap keeps insertion
     * order, so the email field is checked before the feedback field, each paired with its message
     * string resource.
     */
    public boolean isValid() {
        Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<ViewValidator, Integer>();
        viewsMap.put(new EmailEditTextValidator(fbEmailEt), R.string.required_email);
        viewsMap.put(new EmptyEditTextValidator(fbFeedbackEt), R.string.required_feedback);

        if (ToastOnEmptyValidator.toastIfInvalid(context, viewsMap)) {
            return false;
        }
        return true;
    }
}
