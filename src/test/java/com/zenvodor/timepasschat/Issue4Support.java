package com.zenvodor.timepasschat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.jwt.Jwt;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.CaptchaApi;
import com.zenvodor.timepasschat.api.client.ShortlistApi;
import com.zenvodor.timepasschat.db.ds.MasterDataDs;
import com.zenvodor.timepasschat.dto.CaptchaDto;
import com.zenvodor.timepasschat.dto.LoginDto;
import com.zenvodor.timepasschat.dto.ReadShortlistRequest;
import com.zenvodor.timepasschat.dto.RegisterDto;
import com.zenvodor.timepasschat.dto.ShortlistDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;

/** Users made through the app's own API interfaces, and small steps on the app's screens (issue 4). */
abstract class Issue4Support extends AppTestBase {

    static final class User {
        long id;
        String token, username, name;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers (the captcha read off the server) and logs in; with an age also fills the profile, place as ids. */
    static User user(String name, Integer age, UserProfileDto.Gender gender, int... place) throws Exception {
        CaptchaDto captcha = ok(Api.build(CaptchaApi.class).getCaptcha().execute());
        Field captchas = Backend.class.getDeclaredField("captchas");
        captchas.setAccessible(true);
        User u = new User();
        u.name = name;
        u.username = "u" + System.nanoTime() + "@test.example";
        UserProfileDto p = new UserProfileDto();
        p.setUsername(u.username);
        p.setPassword("secret");
        RegisterDto register = new RegisterDto();
        register.setCaptchaKey(captcha.getToken());
        register.setCaptchaValue(((Map<?, ?>) captchas.get(backend)).get(captcha.getToken()).toString());
        register.setUserProfileDto(p);
        ok(Api.build(AccountApi.class).register(register).execute());
        LoginDto login = new LoginDto();
        login.setUsername(u.username);
        login.setPassword("secret");
        u.token = ok(Api.build(AccountApi.class).login(login).execute()).getAccessToken();
        u.id = Long.parseLong(Jwt.getJwtClaims(u.token).get("id"));
        if (age != null) {
            as(u);
            p.setName(name);
            p.setAge(age);
            p.setGender(gender);
            MasterDataDs places = new MasterDataDs();
            p.setCountry(places.findCountries(Collections.singletonList(place[0])).get(0));
            p.setState(places.findStates(Collections.singletonList(place[1])).get(0));
            p.setCity(places.findCity(Collections.singletonList(place[2])).get(0));
            ok(Api.build(AccountApi.class).update(p).execute());
        }
        return u;
    }

    /** The app's own login for this user's token (the claims cache cleared as a logout would). */
    static void as(User u) throws Exception {
        AuthHelper.login(app(), u.token);
        setStatic(AuthHelper.class, "jwtClaims", null);
    }

    /** One user marks another (SHORTLIST, LIKE, GLIMPSE ...). */
    static void mark(User from, User to, ShortlistType type) throws Exception {
        as(from);
        ShortlistDto dto = new ShortlistDto();
        dto.setUserProfileTo(to.id);
        dto.setShortlistType(type);
        ok(Api.build(ShortlistApi.class).createShortlist(dto).execute());
    }

    /** Page one of a user's list of a type, BY or TO that user, as the server has it. */
    static List<Long> listed(User u, ReadShortlistRequest.Type direction, ShortlistType type) throws Exception {
        as(u);
        ReadShortlistRequest read = new ReadShortlistRequest();
        read.setType(direction);
        read.setShortlistType(type);
        List<Long> ids = new ArrayList<>();
        for (UserProfileDto p : ok(Api.build(ShortlistApi.class).readShortlist(1, read).execute())) {
            ids.add(p.getUserProfileId());
        }
        return ids;
    }

    static <T> T ok(Response<T> response) {
        assertTrue(response.code() + " " + response.headers(), response.isSuccessful());
        return response.body();
    }

    static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView list(HomeActivity home) {
        return ((ListFragment) current(home)).getListView();
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        settle();
    }

    static void click(HomeActivity home, int id) {
        click(home.findViewById(R.id.container), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(HomeActivity home, int id) {
        return text(home.findViewById(R.id.container), id);
    }

    /** The profile ids of a profile list's rows. */
    static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((UserProfileDto) list.getAdapter().getItem(i)).getUserProfileId());
        }
        return ids;
    }

    static List<Long> ids(User... users) {
        List<Long> ids = new ArrayList<>();
        for (User u : users) {
            ids.add(u.id);
        }
        return ids;
    }

    /** The app's API requests to this path answered 200, as its analytics timing hits record them. */
    static int requests(HomeActivity home, String path) {
        int n = 0;
        for (Map<String, String> hit : Analytics.getTracker(home).getSentHits()) {
            n += String.valueOf(hit.get("variable")).endsWith(path) && "200".equals(hit.get("label")) ? 1 : 0;
        }
        return n;
    }
}
