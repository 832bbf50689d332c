/*
 * Lets a logged-in user change their password. The form is prefilled with the last login username,
 * checked locally, then sent to the account API. A user who is not logged in sees an error and the
 * fragment pops itself without looking up its views. On a successful response the fragment pops
 * off the back stack.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.ui.validator.EmptyEditTextValidator;
import com.zenvodor.commons.ui.validator.PwdConfirmEditTextValidator;
import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.ChangePwdDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.util.Pref;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class ChangePwdFragment extends Fragment {
    private EditText chgEmailEt;
    private EditText chgCurrentPwdEt;
    private EditText chgNewPwdEt;
    private EditText chgConfirmPwdEt;
    private Button chgChangePwdBtn;

    public static ChangePwdFragment getInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_changepwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!AuthHelper.isUserLoggedIn(getActivity())) {
            DialogUtil.error(getActivity(), R.string.please_login_to_change_pwd);
            FragmentUtil.popBackStack(getActivity());
        } else {
            chgEmailEt = (EditText) view.findViewById(R.id.chgEmailEt);
            chgCurrentPwdEt = (EditText) view.findViewById(R.id.chgCurrentPwdEt);
            chgNewPwdEt = (EditText) view.findViewById(R.id.chgNewPwdEt);
            chgConfirmPwdEt = (EditText) view.findViewById(R.id.chgConfirmPwdEt);
            chgChangePwdBtn = (Button) view.findViewById(R.id.chgChangePwdBtn);

            // The email field is prefilled from the last login, and its text is what the request
            // sends as the username.
            String email = Pref.get(getActivity(), Pref.Key.LAST_LOGIN_USERNAME);
            chgEmailEt.setText(email);

            chgChangePwdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LinkedHashMap keeps the validators in insertion order (current password, new
                    // password, confirmation, then the match check), each paired with its message
                    // resource.
                    Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<>();

                    viewsMap.put(new EmptyEditTextValidator(chgCurrentPwdEt), R.string.password_required);
                    viewsMap.put(new EmptyEditTextValidator(chgNewPwdEt), R.string.password_required);
                    viewsMap.put(new EmptyEditTextValidator(chgConfirmPwdEt), R.string.confirm_password_required);
                    viewsMap.put(new PwdConfirmEditTextValidator(chgNewPwdEt, chgConfirmPwdEt), R.string.password_and_confirm_not_matching);

                    // The request is built only when toastIfInvalid returns false; the
                    // confirmation value is compared locally and is not put in the DTO.
                    if (!ToastOnEmptyValidator.toastIfInvalid(getActivity(), viewsMap)) {
                        ChangePwdDto changePwdDto = new ChangePwdDto();
                        changePwdDto.setUsername(chgEmailEt.getText().toString());
                        changePwdDto.setCurrentPassword(chgCurrentPwdEt.getText().toString());
                        changePwdDto.setNewPassword(chgNewPwdEt.getText().toString());

                        // The call is enqueued asynchronously with a progress-showing callback,
                        // and only the success path is overridden here.
                        Api.build(AccountApi.class).changePassword(changePwdDto).enqueue(new ApiCallback<ResponseBody>(getActivity()) {
                            @Override
                            public void onSuccess(ApiResponse<ResponseBody> response) {
                                // The base success handling runs before the fragment pops itself.
                                super.onSuccess(response);

                                FragmentUtil.popBackStack(ChangePwdFragment.this.getActivity());
                            }
                        }.showProgress());
                    }
                }
            });
        }
    }
}
