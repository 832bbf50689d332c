/*
 * Requests a password reset for an email address. The email field is prefilled with the last login
 * username and checked by an email validator, and on a button press the address is sent to the
 * account API. After a successful call the button is disabled and an information dialog is shown.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenvodor.commons.ui.validator.EmailEditTextValidator;
import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.util.Pref;

import okhttp3.ResponseBody;

public class ForgotPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText emailEditText = (EditText) getView().findViewById(R.id.fpEmailTextView);
        final Button fpRetrievePwdBtn = (Button) getView().findViewById(R.id.fpRetrievePwdBtn);

        // Prefilled from the last login username, which the user can edit before sending.
        emailEditText.setText(Pref.get(getActivity(), Pref.Key.LAST_LOGIN_USERNAME));

        fpRetrievePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the email check fails, the username_required message is toasted and no
                // request is sent.
                if (!ToastOnEmptyValidator.toastIfInvalid(getActivity(), new EmailEditTextValidator(emailEditText), R.string.username_required)) {
                    String email = emailEditText.getText().toString();

                    Api.build(AccountApi.class).forgotPassword(email).enqueue(new ApiCallback<ResponseBody>(getActivity()) {
                        @Override
                        public void onSuccess(ApiResponse<ResponseBody> response) {
                            // Disabling the button after success blocks further reset requests
                            // from this screen instance.
                            fpRetrievePwdBtn.setEnabled(false);
                            DialogUtil.alert(ForgotPasswordFragment.this.getActivity(), R.string.forgot_pwd_sent_title, R.string.forgot_pwd_sent, android.R.drawable.ic_dialog_info);
                        }
                    }.showProgress());
                }
            }
        });
    }
}
