package com.zenvodor.timepasschat.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.SingleSignOnDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.service.GoogleSignInService;
import com.zenvodor.timepasschat.util.Pref;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Logs the user in either with a username and password or with Google sign-in. Both paths send a
 * request through AccountApi (login or sso) and hand the returned AuthorizationDto to
 * authenticate. For ACTIVE status, authenticate finishes the login. For DELETED status, it offers
 * to reactivate the account through AccountApi.activate first. onLogin stores the access token
 * through AuthHelper, saves the last username, and then either pops back or launches
 * AccountFragment, depending on isPopBackOnComplete. googleSignInService is created in
 * onViewCreated; onStart, onStop and onActivityResult pass events to it, and the lifecycle runs
 * onViewCreated before onStart.
 */
public class LoginFragment extends Fragment {

    private static final String ARG_IS_POP_BACK_ON_COMPLETE = "isPopBackOnComplete";
    private GoogleSignInService googleSignInService;
    /**
     * Stays false when the fragment has no arguments; onLogin then opens AccountFragment instead
     * of popping the back stack.
     */
    private boolean isPopBackOnComplete = false;

    /**
     * Instances built here always pop back after a successful login.
     */
    public static LoginFragment getInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_POP_BACK_ON_COMPLETE, true);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            isPopBackOnComplete = getArguments().getBoolean(ARG_IS_POP_BACK_ON_COMPLETE, false);
        }

        final EditText usernameEditText = (EditText) getView().findViewById(R.id.usernameEditText);
        final EditText passwordEditText = (EditText) getView().findViewById(R.id.passwordEditText);

        // Pre-fills the username with the value onLogin saved after the last successful login.
        usernameEditText.setText(Pref.get(getActivity(), Pref.Key.LAST_LOGIN_USERNAME));

        final Button loginButton = (Button) getView().findViewById(R.id.loginButton);

        googleSignInService = new GoogleSignInService(this, getActivity());
        // Called with the inflated view, so googleSignInService can hook the Google sign-in
        // control inside this layout.
        googleSignInService.activateGoogleSignIn(view);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinkedHashMap keeps the entries in insertion order, username before password.
                // The request is built only when toastIfInvalid returns false.
                Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<>();
                viewsMap.put(new EmptyEditTextValidator(usernameEditText), R.string.username_required);
                viewsMap.put(new EmptyEditTextValidator(passwordEditText), R.string.password_required);

                if (!ToastOnEmptyValidator.toastIfInvalid(getActivity(), viewsMap)) {
                    String username = usernameEditText.getText().toString();
                    String password = passwordEditText.getText().toString();

                    LoginDto loginDto = new LoginDto();
                    loginDto.setUsername(username);
                    loginDto.setPassword(password);

                    // The request runs asynchronously. The callback passed to enqueue is the
                    // object returned by showProgress(), and its onSuccess calls super before
                    // reading the body.
                    Api.build(AccountApi.class).login(loginDto).enqueue(new ApiCallback<AuthorizationDto>(getActivity()) {
                        @Override
                        public void onSuccess(ApiResponse<AuthorizationDto> response) {
                            super.onSuccess(response);
                            AuthorizationDto authorizationDto = response.retrofitResponse().body();
                            authenticate(authorizationDto);
                        }
                    }.showProgress());
                }
            }
        });

        TextView forgotPasswordLinkTextView = (TextView) getView().findViewById(R.id.forgotPasswordLinkTextView);
        forgotPasswordLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(LoginFragment.this, new ForgotPasswordFragment());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleSignInService.onActivityResult(requestCode, resultCode, data, new GoogleSignInService.Callback() {
            @Override
            public void onSuccess(GoogleSignInResult googleSignInResult) {
                GoogleSignInAccount acct = googleSignInResult.getSignInAccount();

                SingleSignOnDto singleSignOnDto = new SingleSignOnDto();
                singleSignOnDto.setProvider(SingleSignOnDto.Provider.GOOGLE);
                // Only the Google id token and the GOOGLE provider are sent; the server exchanges
                // them for the same AuthorizationDto that a password login returns.
                singleSignOnDto.setIdToken(acct.getIdToken());

                Api.build(AccountApi.class).sso(singleSignOnDto).enqueue(new ApiCallback<AuthorizationDto>(getActivity()) {
                    @Override
                    public void onSuccess(ApiResponse<AuthorizationDto> response) {
                        super.onSuccess(response);
                        AuthorizationDto authorizationDto = response.retrofitResponse().body();
                        authenticate(authorizationDto);
                    }
                }.showProgress());
            }

            @Override
            public void onFailure(GoogleSignInResult googleSignInResult) {
                // A failed Google sign-in shows the invalid-password error dialog.
                DialogUtil.error(getActivity(), R.string.invalid_password);
            }
        });
    }

    /**
     * Only ACTIVE and DELETED are handled; any other status leaves the user on this screen with
     * nothing shown.
     */
    private void authenticate(final AuthorizationDto authorizationDto) {
        if (authorizationDto.getStatus() == UserProfileDto.Status.ACTIVE) {
            onLogin(authorizationDto);
        } else if (authorizationDto.getStatus() == UserProfileDto.Status.DELETED) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Activate Account?")
                    .setMessage(R.string.msg_inactive_profile)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Reactivation uses the access token from the DELETED response. On
                            // success, login goes on with that same AuthorizationDto, and this
                            // call shows no progress indicator. Choosing No only closes the
                            // dialog.
                            Api.build(AccountApi.class).activate(authorizationDto.getAccessToken()).enqueue(new ApiCallback<ResponseBody>(getActivity()) {
                                @Override
                                public void onSuccess(ApiResponse<ResponseBody> response) {
                                    super.onSuccess(response);
                                    onLogin(authorizationDto);
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    private void onLogin(AuthorizationDto authorizationDto) {
        String accessToken = authorizationDto.getAccessToken();
        // The token is stored before the email is read from AuthHelper. The username saved next is
        // therefore the one AuthHelper reports for the session just set up.
        AuthHelper.login(getActivity(), accessToken);
        Pref.put(getActivity(), Pref.Key.LAST_LOGIN_USERNAME.name(), AuthHelper.getLoggedInUserEmail(getActivity()));

        if (isPopBackOnComplete) {
            FragmentUtil.popBackStackImmediate(this);
        } else {
            AccountFragment.launch(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the fragment's start and stop on to googleSignInService, which was created in
        // onViewCreated.
        googleSignInService.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleSignInService.onStop();
    }
}
