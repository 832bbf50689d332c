/*
 * Calls the account API directly, with no UI, and checks the server's answers as ApiStatus values.
 * Every call goes through status, which also asserts that isSuccess agrees with a status of NONE.
 * The tests cover single-use captchas, the claims in the access token and which accounts it opens,
 * and the status each refused register, login, forgot-password or SSO request carries.
 */
package com.zenvodor.timepasschat;

import com.zenvodor.commons.jwt.Jwt;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.ApiStatus;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.CaptchaDto;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.SingleSignOnDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;

import org.junit.Test;

import java.util.Map;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server rules that register, login and forgot password rest on, as the app reads them
 * (ApiResponse's status).
 */
public class AccountServerRulesTest extends AppTestBase {

    /**
     * Built once for all tests. Swapping AuthHelper's token between calls still changes the token
     * sent, so the token is read per request.
     */
    private static final AccountApi api = Api.build(AccountApi.class);

    @Test
    public void aCaptchaIsGoodForOneTryOnly() throws Exception {
        CaptchaDto captcha = captcha();
        // The captcha's answer comes from the test backend.
        String text = backend.lastCaptchaText;
        assertEquals(ApiStatus.NONE, status(api.register(register(captcha, text, "once@example.com", null))));
        // A correct answer used a second time fails.
        assertEquals(ApiStatus.CAPTCHA_VALIDATION_FAILED, status(api.register(register(captcha, text, "twice@example.com", null))));

        captcha = captcha();
        text = backend.lastCaptchaText;
        // A wrong answer fails.
        assertEquals(ApiStatus.CAPTCHA_VALIDATION_FAILED, status(api.register(register(captcha, "nope", "third@example.com", null))));
        // The correct answer after a wrong one also fails, so a failed try uses up the captcha.
        assertEquals(ApiStatus.CAPTCHA_VALIDATION_FAILED, status(api.register(register(captcha, text, "third@example.com", null))));
    }

    @Test
    public void theAccessTokenCarriesIdAndEmailAndOpensOnlyItsOwnAccount() throws Exception {
        register("claims@example.com", "pw");
        AuthorizationDto auth = login("claims@example.com", "pw");
        assertEquals(UserProfileDto.Status.ACTIVE, auth.getStatus());
        // The sub claim holds the e-mail and the id claim holds the user id as a string.
        Map<String, String> claims = Jwt.getJwtClaims(auth.getAccessToken());
        assertEquals("claims@example.com", claims.get(Jwt.Claim.sub.name()));
        long id = Long.parseLong(claims.get(Jwt.Claim.id.name()));

        setStatic(AuthHelper.class, "accessToken", auth.getAccessToken());
        UserProfileDto own = ok(api.getAccount(id));
        assertEquals("claims@example.com", own.getUsername());
        // A valid token for another account's id is refused.
        assertEquals(ApiStatus.AUTHORIZATION_FAILED, status(api.getAccount(id + 1)));
        // Appending one character invalidates the token, which gets a different status from a
        // wrong owner.
        setStatic(AuthHelper.class, "accessToken", auth.getAccessToken() + "x");
        assertEquals(ApiStatus.INVALID_ACCESS_TOKEN, status(api.getAccount(id)));
    }

    @Test
    public void refusalsCarryTheirStatus() throws Exception {
        register("taken@example.com", "pw");
        // Uppercase "TAKEN" still counts as taken, so the address comparison ignores case.
        assertEquals(ApiStatus.USER_ALREADY_EXITS, status(api.register(register(captcha(), backend.lastCaptchaText, "TAKEN@example.com", null))));
        assertEquals(ApiStatus.INVALID_EMAIL_ADDRESS, status(api.register(register(captcha(), backend.lastCaptchaText, "not-an-email", null))));
        // "PW" against "pw" fails, so passwords are case-sensitive.
        assertEquals(ApiStatus.INVALID_PASSWORD, status(api.login(credentials("taken@example.com", "PW"))));
        assertEquals(ApiStatus.ACCOUNT_DOES_NOT_EXITS, status(api.login(credentials("nobody@example.com", "pw"))));
        assertEquals(ApiStatus.ACCOUNT_DOES_NOT_EXITS, status(api.forgotPassword("nobody@example.com")));
        assertEquals(ApiStatus.INVALID_EMAIL_ADDRESS, status(api.forgotPassword("nobody")));
        // This SSO login is refused with the same status as an unknown address.
        assertEquals(ApiStatus.ACCOUNT_DOES_NOT_EXITS, status(api.sso(sso("e30.eyJlbWFpbCI6Im5vYm9keUBleGFtcGxlLmNvbSJ9.c2ln"))));
        // A Google id token for another address does not register this one.
        assertEquals(ApiStatus.AUTHORIZATION_FAILED, status(api.register(register(captcha(), backend.lastCaptchaText, "mine@example.com",
                sso("e30.eyJlbWFpbCI6Im5vYm9keUBleGFtcGxlLmNvbSJ9.c2ln")))));
    }

    private static ApiStatus status(Call<?> call) throws Exception {
        ApiResponse<?> response = new ApiResponse<>(call.execute());
        // Holds for every call: success exactly when the status is NONE.
        assertTrue(response.isSuccess() == (response.getApiStatus() == ApiStatus.NONE));
        return response.getApiStatus();
    }

    /**
     * The password is always "pw", and a null sso makes a plain registration.
     */
    private static RegisterDto register(CaptchaDto captcha, String text, String email, SingleSignOnDto sso) {
        UserProfileDto profile = new UserProfileDto();
        profile.setUsername(email);
        profile.setPassword("pw");
        RegisterDto register = new RegisterDto();
        register.setCaptchaKey(captcha.getToken());
        register.setCaptchaValue(text);
        register.setUserProfileDto(profile);
        register.setSingleSignOnDto(sso);
        return register;
    }

    private static SingleSignOnDto sso(String idToken) {
        SingleSignOnDto sso = new SingleSignOnDto();
        // The provider is always GOOGLE.
        sso.setProvider(SingleSignOnDto.Provider.GOOGLE);
        sso.setIdToken(idToken);
        return sso;
    }
}
