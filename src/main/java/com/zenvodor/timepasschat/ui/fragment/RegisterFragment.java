/*
 * Drives the sign-up form: a username, a password and a captcha, with optional Google sign-in that
 * fills in and locks the username. A captcha is fetched as a base64 image when the view is
 * created, on each refresh tap and after each failed registration. The latest CaptchaDto supplies
 * the token sent with the typed answer. After a successful registration the same credentials are
 * used to log in. The access token is stored, this fragment is popped and an AccountFragment is
 * shown. googleSignInService is created in onViewCreated, and onStart, onStop and onActivityResult
 * forward to it.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.ui.validator.EmptyEditTextValidator;
import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.CaptchaDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.SingleSignOnDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.service.GoogleSignInService;
import com.zenvodor.timepasschat.util.Pref;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class RegisterFragment extends Fragment {

    private GoogleSignInService googleSignInService;

    private LinearLayout signInLayout;
    private SignInButton signInButton;
    private TextView separator;
    private EditText regUsernameEt;
    private EditText regPasswordEt;
    private ImageView regCaptchaImg;
    private ImageView regRefreshImg;
    private EditText regCaptchaEt;
    private TextView regPrivacyTv;
    private TextView regTncTv;
    private Button regRegisterBtn;

    /**
     * Last captcha fetched successfully. It stays null until the first fetch succeeds, and
     * register refuses to send without it.
     */
    private CaptchaDto captchaDto;
    /**
     * Set only after a successful Google sign-in; otherwise it is null when it goes into the
     * RegisterDto.
     */
    private SingleSignOnDto singleSignOnDto;

    private FirebaseAnalytics firebaseAnalytics;

    public static RegisterFragment getInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here because onStart, onStop and onActivityResult all call into it;
        // onViewCreated runs before onStart.
        googleSignInService = new GoogleSignInService(this, getActivity());
        googleSignInService.activateGoogleSignIn(view);

        signInLayout = (LinearLayout) view.findViewById(R.id.signInLayout);
        signInButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        separator = (TextView) getView().findViewById(R.id.separator);
        regUsernameEt = (EditText) getView().findViewById(R.id.regUsernameEt);
        regPasswordEt = (EditText) getView().findViewById(R.id.regPasswordEt);
        regCaptchaImg = (ImageView) getView().findViewById(R.id.regCaptchaImg);
        regRefreshImg = (ImageView) getView().findViewById(R.id.regRefreshImg);
        regCaptchaEt = (EditText) getView().findViewById(R.id.regCaptchaEt);
        regPrivacyTv = (TextView) getView().findViewById(R.id.regPrivacyTv);
        regTncTv = (TextView) getView().findViewById(R.id.regTncTv);
        regRegisterBtn = (Button) getView().findViewById(R.id.regRegisterBtn);

        regPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        regTncTv.setMovementMethod(LinkMovementMethod.getInstance());

        loadCaptcha();

        regRefreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        regRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinkedHashMap keeps the fields in form order: username, then password, then
                // captcha.
                Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<ViewValidator, Integer>();
                viewsMap.put(new EmptyEditTextValidator(regUsernameEt), R.string.username_required);
                viewsMap.put(new EmptyEditTextValidator(regPasswordEt), R.string.password_required);
                viewsMap.put(new EmptyEditTextValidator(regCaptchaEt), R.string.captcha_required);

                // Registration goes ahead only when the validator reports no empty field.
                if (!ToastOnEmptyValidator.toastIfInvalid(getActivity(), viewsMap)) {
                    UserProfileDto userProfileDto = new UserProfileDto();
                    userProfileDto.setUsername(regUsernameEt.getText().toString());
                    userProfileDto.setPassword(regPasswordEt.getText().toString());
                    register(userProfileDto, regCaptchaEt.getText().toString());
                }
            }
        });
    }

    private void loadCaptcha() {
        // Clears the old answer and image at once, so a stale captcha is never shown next to the
        // new request. captchaDto itself is only replaced when the new one arrives.
        regCaptchaEt.setText("");
        regCaptchaImg.setImageResource(android.R.color.transparent);
        Api.build(CaptchaApi.class).getCaptcha().enqueue(new ApiCallback<CaptchaDto>(getActivity()) {
            @Override
            public void onSuccess(ApiResponse<CaptchaDto> response) {
                captchaDto = response.retrofitResponse().body();
                // The image comes as base64 text; it is decoded to bytes and then to a Bitmap for
                // the ImageView.
                byte[] imageAsBytes = Base64.decode(captchaDto.getImageBase64(), Base64.DEFAULT);
                regCaptchaImg.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            }
        });
    }

    private void register(final UserProfileDto userProfileDto, String captchaValue) {
        // Happens when no captcha fetch has succeeded yet; an error dialog is shown and nothing is
        // sent.
        if (captchaDto == null) {
            DialogUtil.error(getActivity(), R.string.err_invalid_captcha);
        } else {
            RegisterDto registerDto = new RegisterDto();
            // The server gets the token of the captcha shown on screen together with the typed
            // answer.
            registerDto.setCaptchaKey(captchaDto.getToken());
            registerDto.setCaptchaValue(captchaValue);
            registerDto.setUserProfileDto(userProfileDto);
            registerDto.setSingleSignOnDto(singleSignOnDto);

            Api.build(AccountApi.class).register(registerDto).enqueue(new ApiCallback<ResponseBody>(getActivity()) {
                @Override
                public void onSuccess(ApiResponse<ResponseBody> response) {
                    // Saved so the login screen can prefill the username.
                    Pref.put(getActivity(), Pref.Key.LAST_LOGIN_USERNAME.name(), userProfileDto.getUsername());
                    Toast.makeText(getActivity(), "Registration complete", Toast.LENGTH_LONG).show();
                    // Reuses the username and password held in userProfileDto for the login call.
                    loginAndLaunchAccount(userProfileDto);

                    Bundle params = new Bundle();
                    params.putString("email", userProfileDto.getUsername());
                    firebaseAnalytics.logEvent("register", params);
                }

                @Override
                public void onFailure(ApiResponse<ResponseBody> response) {
                    // A captcha can only be used once, so fetch a new one
                    loadCaptcha();
                }
            }.showProgress());
        }
    }

    private void loginAndLaunchAccount(final UserProfileDto userProfileDto) {
        LoginDto loginDto = new LoginDto();
        loginDto.setUsername(userProfileDto.getUsername());
        loginDto.setPassword(userProfileDto.getPassword());

        Api.build(AccountApi.class).login(loginDto).enqueue(new ApiCallback<AuthorizationDto>(getActivity()) {
            @Override
            public void onSuccess(ApiResponse<AuthorizationDto> response) {
                super.onSuccess(response);
                AuthorizationDto authorizationDto = response.retrofitResponse().body();
                String accessToken = authorizationDto.getAccessToken();

                // Stores the access token before the screen changes to the account view.
                AuthHelper.login(getActivity(), accessToken);

                // Takes the manager's fragment list, pops this fragment, then replaces the first
                // fragment in that list with the account screen.
                List<Fragment> fragmentList = getFragmentManager().getFragments();
                FragmentUtil.popBackStackImmediate(RegisterFragment.this);
                FragmentUtil.replaceFragment(fragmentList.get(0), new AccountFragment());

            }
        }.showProgress());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleSignInService.onActivityResult(requestCode, resultCode, data, new GoogleSignInService.Callback() {
            @Override
            public void onSuccess(GoogleSignInResult result) {
                // On success the sign-in row is hidden and the username is locked to the Google
                // account email. The id token goes into singleSignOnDto, which the next register
                // call sends.
                GoogleSignInAccount acct = result.getSignInAccount();
                signInLayout.setVisibility(View.GONE);
                regUsernameEt.setText(acct.getEmail());
                regUsernameEt.setEnabled(false);
                singleSignOnDto = new SingleSignOnDto();
                singleSignOnDto.setProvider(SingleSignOnDto.Provider.GOOGLE);
                singleSignOnDto.setIdToken(acct.getIdToken());
            }

            @Override
            public void onFailure(GoogleSignInResult result) {
                DialogUtil.error(getActivity(), R.string.err_sso_register);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        googleSignInService.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleSignInService.onStop();
    }
}
