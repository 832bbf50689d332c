package com.zenvodor.timepasschat;

import android.app.Dialog;
import android.widget.TextView;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.dto.CaptchaDto;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.StateDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Helpers of the error, crash, analytics and commons tests (issue 6, jobs 16-19). */
abstract class Issue6bSupport extends AppTestBase {

    /** Creates an account on the backend (its captcha read from the server's memory) and returns its access token. */
    static String register(String email) throws Exception {
        CaptchaDto captcha = Api.build(CaptchaApi.class).getCaptcha().execute().body();
        Field captchas = Backend.class.getDeclaredField("captchas");
        captchas.setAccessible(true);
        String code = ((Map<?, ?>) captchas.get(backend)).get(captcha.getToken()).toString();
        UserProfileDto profile = new UserProfileDto();
        profile.setUsername(email);
        profile.setPassword("secret1");
        profile.setName("Ravi");
        profile.setAge(30);
        profile.setGender(UserProfileDto.Gender.M);
        profile.setCountry(place(new CountryDto(), "India"));
        profile.setState(place(new StateDto(), "Karnataka"));
        profile.setCity(place(new CityDto(), "Bengaluru"));
        Api.build(AccountApi.class).create(profile, captcha.getToken(), code).execute();
        LoginDto login = new LoginDto();
        login.setUsername(email);
        login.setPassword("secret1");
        return Api.build(AccountApi.class).login(login).execute().body().getAccessToken();
    }

    private static <T extends MasterDataDto> T place(T dto, String name) {
        dto.setName(name);
        return dto.withId(1);
    }

    static String uniqueEmail() {
        return "u" + System.nanoTime() + "@mail.example";
    }

    /** Waits for a dialog other than the one shown before and returns its message. */
    static String nextDialogMessage(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static List<Map<String, String>> hits() {
        return Analytics.getTracker(null).getSentHits();
    }
}
