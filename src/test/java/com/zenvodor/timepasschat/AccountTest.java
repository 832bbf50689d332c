/*
 * Drives the home screen's register, login, deactivated-account, Google sign-in and
 * forgot-password flows in Robolectric against the local backend that AppTestBase starts. The
 * tests click real views and then poll the main looper with waitFor until the network answers have
 * been applied. Captcha answers come from backend.lastCaptchaText, which the tests expect to
 * change whenever a new captcha is fetched. Accounts needed beforehand come from register, which
 * logs in at the server but not in the app. The app's own login state is checked through
 * AuthHelper and Pref, and each test that logs out starts a fresh HomeActivity.
 */
package com.zenvodor.timepasschat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.AccountFragment;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Register, login and forgot password from the home screen. */
public class AccountTest extends AppTestBase {

    @Test
    public void registerWithCaptchaThenLoggedInInTheAccountEditor() {
        HomeActivity a = startHome();
        a.findViewById(R.id.homeRegisterTv).performClick();
        // The register form counts as ready only once captchaShown sees a bitmap in the captcha
        // image, and only then is the backend's captcha text read.
        waitFor(() -> captchaShown(a));
        String first = backend.lastCaptchaText;
        a.findViewById(R.id.regRefreshImg).performClick();
        // A refresh must fetch a new captcha: the wait ends only when an image shows and the
        // backend's last text differs from first, so a refresh that keeps the old captcha fails
        // after waitFor's 500 rounds.
        waitFor(() -> captchaShown(a) && !first.equals(backend.lastCaptchaText));

        type(a, R.id.regUsernameEt, "reg.user@example.com");
        type(a, R.id.regPasswordEt, "secret1");
        type(a, R.id.regCaptchaEt, "wrong");
        String refused = backend.lastCaptchaText;
        a.findViewById(R.id.regRegisterBtn).performClick();
        // A wrong captcha must bring the invalid-captcha dialog and also load a fresh captcha,
        // which is why the backend text is compared with the refused one.
        waitFor(() -> showing(R.string.err_invalid_captcha) && captchaShown(a) && !refused.equals(backend.lastCaptchaText));
        assertEquals("", text(a, R.id.regCaptchaEt));
        // After dismiss the dialog is no longer showing, so message() returns null for it and
        // later showing() checks cannot match it.
        latestDialog().dismiss();

        // The fresh captcha's text is typed in lower case, so this step also covers an answer that
        // differs from the issued text only in letter case.
        type(a, R.id.regCaptchaEt, backend.lastCaptchaText.toLowerCase());
        a.findViewById(R.id.regRegisterBtn).performClick();
        // Success shows as the container switching to AccountFragment; the email is then both the
        // logged-in user's and the username remembered for the next login.
        waitFor(() -> currentFragment(a) instanceof AccountFragment);
        assertEquals("reg.user@example.com", AuthHelper.getLoggedInUserEmail(a));
        assertEquals("reg.user@example.com", Pref.get(a, Pref.Key.LAST_LOGIN_USERNAME));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenKeepsTokenAndPrefillsUsername() {
        register("login.user@example.com", "pass1");
        HomeActivity a = startHome();
        click(a, R.id.homeLoginTv);
        // With both fields empty, login is refused on the spot: both EditTexts carry an error, the
        // latest toast says the password is required, and no dialog appears.
        a.findViewById(R.id.loginButton).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.usernameEditText)).getError());
        assertNotNull(((EditText) a.findViewById(R.id.passwordEditText)).getError());
        assertEquals(a.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        assertNull(latestDialog());

        type(a, R.id.usernameEditText, "login.user@example.com");
        type(a, R.id.passwordEditText, "wrong");
        a.findViewById(R.id.loginButton).performClick();
        // A wrong password must bring the invalid_password dialog and leave the app logged out.
        waitFor(() -> showing(R.string.invalid_password));
        assertFalse(AuthHelper.isUserLoggedIn(a));
        latestDialog().dismiss();

        type(a, R.id.passwordEditText, "pass1");
        a.findViewById(R.id.loginButton).performClick();
        waitFor(() -> isShown(a, R.id.homeSearchTv));
        String token = Pref.get(a, Pref.Key.ACCESS_TOKEN);
        // The "id" claim of the stored access token must equal the id AuthHelper reports for the
        // logged-in user.
        assertEquals(AuthHelper.getLoggedInUserId(a), com.zenvodor.commons.jwt.Jwt.getJwtClaims(token).get("id"));

        AuthHelper.logout(a);
        HomeActivity again = startHome();
        click(again, R.id.homeLoginTv);
        // After logout, a new home screen's login form is prefilled with the last username, so
        // logout leaves LAST_LOGIN_USERNAME in place.
        assertEquals("login.user@example.com", text(again, R.id.usernameEditText));
    }

    @Test
    public void deactivatedAccountIsOfferedReactivationOnLogin() throws Exception {
        // The deactivate call goes out with the new user's token, which is put into AuthHelper's
        // static field by reflection and cleared again, so the app itself is never logged in here.
        setStatic(AuthHelper.class, "accessToken", register("gone.user@example.com", "pass1").token);
        ok(Api.build(AccountApi.class).deactivate());
        setStatic(AuthHelper.class, "accessToken", "");

        HomeActivity a = startHome();
        click(a, R.id.homeLoginTv);
        type(a, R.id.usernameEditText, "gone.user@example.com");
        type(a, R.id.passwordEditText, "pass1");
        a.findViewById(R.id.loginButton).performClick();
        waitFor(() -> showing(R.string.msg_inactive_profile));
        assertFalse(AuthHelper.isUserLoggedIn(a));
        // Confirming the inactive-profile dialog reactivates the account and logs in; a fresh
        // server login then reports status ACTIVE.
        confirm();
        waitFor(() -> isShown(a, R.id.homeSearchTv));
        assertEquals(UserProfileDto.Status.ACTIVE, login("gone.user@example.com", "pass1").getStatus());
    }

    @Test
    public void googleSignInFillsAndLocksTheUsernameOnRegisterAndLogsIn() {
        HomeActivity a = startHome();
        a.findViewById(R.id.homeRegisterTv).performClick();
        waitFor(() -> captchaShown(a));
        // Google sign-in on the register form fills the username with the Google email, disables
        // that field and hides signInLayout, so only the password and captcha are typed.
        googleSignIn(a, "g.user@example.com");
        assertEquals("g.user@example.com", text(a, R.id.regUsernameEt));
        assertFalse(a.findViewById(R.id.regUsernameEt).isEnabled());
        assertFalse(isShown(a, R.id.signInLayout));
        type(a, R.id.regPasswordEt, "pass1");
        type(a, R.id.regCaptchaEt, backend.lastCaptchaText);
        a.findViewById(R.id.regRegisterBtn).performClick();
        waitFor(() -> currentFragment(a) instanceof AccountFragment);

        AuthHelper.logout(a);
        HomeActivity b = startHome();
        click(b, R.id.homeLoginTv);
        // On the login form, the same Google sign-in logs the user in directly, with no password
        // typed.
        googleSignIn(b, "g.user@example.com");
        waitFor(() -> isShown(b, R.id.homeSearchTv));
        assertEquals("g.user@example.com", AuthHelper.getLoggedInUserEmail(b));
    }

    @Test
    public void forgotPasswordSendsTheRequestDisablesTheButtonAndConfirms() {
        register("lost.user@example.com", "pass1");
        HomeActivity a = startHome();
        click(a, R.id.homeLoginTv);
        click(a, R.id.forgotPasswordLinkTextView);
        type(a, R.id.fpEmailTextView, "not an email");
        // Text that is not an email address is refused without any dialog.
        click(a, R.id.fpRetrievePwdBtn);
        assertNull(latestDialog());

        type(a, R.id.fpEmailTextView, "lost.user@example.com");
        a.findViewById(R.id.fpRetrievePwdBtn).performClick();
        waitFor(() -> showing(R.string.forgot_pwd_sent));
        assertFalse(a.findViewById(R.id.fpRetrievePwdBtn).isEnabled());
        // The new password is taken as the text after the last space of the first mail sent to the
        // address, e.g. "new password: abc123" gives "abc123". A server login with it must
        // succeed.
        String mail = Backend.takeMails("lost.user@example.com").get(0);
        String newPassword = mail.substring(mail.lastIndexOf(' ') + 1);
        assertEquals(UserProfileDto.Status.ACTIVE, login("lost.user@example.com", newPassword).getStatus());
    }

    /** The host's part of Google sign-in: the account picker answers the sign-in button's request. */
    private static void googleSignIn(Activity a, String email) {
        // The ID token has three dot-separated parts. Only the middle one is built here: the
        // unpadded URL-safe Base64 of {"email":"..."} for the given address.
        String idToken = "eyJhbGciOiJSUzI1NiJ9." + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"email\":\"" + email + "\"}").getBytes()) + ".c2ln";
        a.findViewById(R.id.sign_in_button).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.getAction());
        // The test answers the very intent the sign-in button started with RESULT_OK, the email
        // and the ID token, then settles so any calls the result starts can finish.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken));
        settle();
    }

    private static boolean captchaShown(Activity a) {
        // True only once a bitmap has been set on regCaptchaImg; any other drawable, or none,
        // counts as not shown.
        return ((ImageView) a.findViewById(R.id.regCaptchaImg)).getDrawable() instanceof BitmapDrawable;
    }
}
