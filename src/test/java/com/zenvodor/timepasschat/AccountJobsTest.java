package com.zenvodor.timepasschat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.CaptchaDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.AccountFragment;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3 and 4: register, login and forgot password from the home screen. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void registerWithCaptchaThenLoggedInInTheAccountEditor() {
        HomeActivity a = home();
        a.findViewById(R.id.homeRegisterTv).performClick();
        waitFor(() -> captchaShown(a));
        String first = backend.lastCaptchaText;
        a.findViewById(R.id.regRefreshImg).performClick();
        waitFor(() -> captchaShown(a) && !first.equals(backend.lastCaptchaText));

        type(a, R.id.regUsernameEt, "reg.user@example.com");
        type(a, R.id.regPasswordEt, "secret1");
        type(a, R.id.regCaptchaEt, "wrong");
        String refused = backend.lastCaptchaText;
        a.findViewById(R.id.regRegisterBtn).performClick();
        waitFor(() -> dialogSays(a, R.string.err_invalid_captcha) && captchaShown(a) && !refused.equals(backend.lastCaptchaText));
        assertEquals("", text(a, R.id.regCaptchaEt));
        ShadowDialog.getLatestDialog().dismiss();

        type(a, R.id.regCaptchaEt, backend.lastCaptchaText.toLowerCase());
        a.findViewById(R.id.regRegisterBtn).performClick();
        waitFor(() -> shown(a) instanceof AccountFragment);
        assertEquals("reg.user@example.com", AuthHelper.getLoggedInUserEmail(a));
        assertEquals("reg.user@example.com", Pref.get(a, Pref.Key.LAST_LOGIN_USERNAME));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenKeepsTokenAndPrefillsUsername() {
        account("login.user@example.com", "pass1");
        HomeActivity a = home();
        a.findViewById(R.id.homeLoginTv).performClick();
        settle();
        a.findViewById(R.id.loginButton).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.usernameEditText)).getError());
        assertNotNull(((EditText) a.findViewById(R.id.passwordEditText)).getError());
        assertEquals(a.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.usernameEditText, "login.user@example.com");
        type(a, R.id.passwordEditText, "wrong");
        a.findViewById(R.id.loginButton).performClick();
        waitFor(() -> dialogSays(a, R.string.invalid_password));
        assertFalse(AuthHelper.isUserLoggedIn(a));
        ShadowDialog.getLatestDialog().dismiss();

        type(a, R.id.passwordEditText, "pass1");
        a.findViewById(R.id.loginButton).performClick();
        waitFor(() -> isShown(a, R.id.homeSearchTv));
        String token = Pref.get(a, Pref.Key.ACCESS_TOKEN);
        assertEquals(AuthHelper.getLoggedInUserId(a), com.zenvodor.commons.jwt.Jwt.getJwtClaims(token).get("id"));

        AuthHelper.logout(a);
        HomeActivity again = home();
        again.findViewById(R.id.homeLoginTv).performClick();
        settle();
        assertEquals("login.user@example.com", text(again, R.id.usernameEditText));
    }

    @Test
    public void deactivatedAccountIsOfferedReactivationOnLogin() throws Exception {
        String token = account("gone.user@example.com", "pass1");
        setStatic(AuthHelper.class, "accessToken", token);
        assertTrue(Api.build(AccountApi.class).deactivate().execute().isSuccessful());
        setStatic(AuthHelper.class, "accessToken", "");

        HomeActivity a = home();
        a.findViewById(R.id.homeLoginTv).performClick();
        settle();
        type(a, R.id.usernameEditText, "gone.user@example.com");
        type(a, R.id.passwordEditText, "pass1");
        a.findViewById(R.id.loginButton).performClick();
        waitFor(() -> dialogSays(a, R.string.msg_inactive_profile));
        assertFalse(AuthHelper.isUserLoggedIn(a));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> isShown(a, R.id.homeSearchTv));
        assertEquals(UserProfileDto.Status.ACTIVE, login("gone.user@example.com", "pass1").getStatus());
    }

    @Test
    public void googleSignInFillsAndLocksTheUsernameOnRegisterAndLogsIn() {
        HomeActivity a = home();
        a.findViewById(R.id.homeRegisterTv).performClick();
        waitFor(() -> captchaShown(a));
        googleSignIn(a, "g.user@example.com");
        assertEquals("g.user@example.com", text(a, R.id.regUsernameEt));
        assertFalse(a.findViewById(R.id.regUsernameEt).isEnabled());
        assertFalse(isShown(a, R.id.signInLayout));
        type(a, R.id.regPasswordEt, "pass1");
        type(a, R.id.regCaptchaEt, backend.lastCaptchaText);
        a.findViewById(R.id.regRegisterBtn).performClick();
        waitFor(() -> shown(a) instanceof AccountFragment);

        AuthHelper.logout(a);
        HomeActivity b = home();
        b.findViewById(R.id.homeLoginTv).performClick();
        settle();
        googleSignIn(b, "g.user@example.com");
        waitFor(() -> isShown(b, R.id.homeSearchTv));
        assertEquals("g.user@example.com", AuthHelper.getLoggedInUserEmail(b));
    }

    @Test
    public void forgotPasswordSendsTheRequestDisablesTheButtonAndConfirms() {
        account("lost.user@example.com", "pass1");
        HomeActivity a = home();
        a.findViewById(R.id.homeLoginTv).performClick();
        settle();
        a.findViewById(R.id.forgotPasswordLinkTextView).performClick();
        settle();
        type(a, R.id.fpEmailTextView, "not an email");
        a.findViewById(R.id.fpRetrievePwdBtn).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.fpEmailTextView, "lost.user@example.com");
        a.findViewById(R.id.fpRetrievePwdBtn).performClick();
        waitFor(() -> dialogSays(a, R.string.forgot_pwd_sent));
        assertFalse(a.findViewById(R.id.fpRetrievePwdBtn).isEnabled());
        String mail = Backend.takeMails("lost.user@example.com").get(0);
        String newPassword = mail.substring(mail.lastIndexOf(' ') + 1);
        assertEquals(UserProfileDto.Status.ACTIVE, login("lost.user@example.com", newPassword).getStatus());
    }

    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Registers through the API the way RegisterFragment does and returns the login's access token. */
    static String account(String email, String password) {
        try {
            CaptchaDto captcha = Api.build(CaptchaApi.class).getCaptcha().execute().body();
            UserProfileDto profile = new UserProfileDto();
            profile.setUsername(email);
            profile.setPassword(password);
            RegisterDto register = new RegisterDto();
            register.setCaptchaKey(captcha.getToken());
            register.setCaptchaValue(backend.lastCaptchaText);
            register.setUserProfileDto(profile);
            assertTrue(Api.build(AccountApi.class).register(register).execute().isSuccessful());
            return login(email, password).getAccessToken();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static AuthorizationDto login(String email, String password) {
        LoginDto login = new LoginDto();
        login.setUsername(email);
        login.setPassword(password);
        try {
            return Api.build(AccountApi.class).login(login).execute().body();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's part of Google sign-in: the account picker answers the sign-in button's request. */
    private static void googleSignIn(Activity a, String email) {
        String idToken = "eyJhbGciOiJSUzI1NiJ9." + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"email\":\"" + email + "\"}").getBytes()) + ".c2ln";
        a.findViewById(R.id.sign_in_button).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken));
        settle();
    }

    private static boolean captchaShown(Activity a) {
        return ((ImageView) a.findViewById(R.id.regCaptchaImg)).getDrawable() instanceof BitmapDrawable;
    }

    private static boolean dialogSays(Activity a, int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView view = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return view != null && a.getString(message).contentEquals(view.getText());
    }

    private static Fragment shown(HomeActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
