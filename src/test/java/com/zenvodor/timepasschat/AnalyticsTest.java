/*
 * Checks what the app reports to analytics and what it puts on HTTP requests. Hits come from the
 * tracker's sent-hit list, and only those past an index taken at the start of a test are examined.
 * Ids in paths are expected to appear as #### and SSL pointers as 0x########. Successful API
 * timings are counted with timedCalls. Login state is set by storing a token under ACCESS_TOKEN in
 * Pref.
 */
package com.zenvodor.timepasschat;

import android.content.Intent;
import android.net.Uri;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.ProfileFragment;
import com.zenvodor.timepasschat.util.Config;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.M;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppTestBase {

    @Test
    public void openingAProfileLinkSendsTheScreenEventAndApiTimingsWithoutUserIds() throws Exception {
        User me = newUser("Ravi", 30, M, 1, 1, 1);
        User other = newUser("Ravi", 30, M, 1, 1, 1);
        Pref.put(null, Pref.Key.ACCESS_TOKEN.name(), me.token);
        int before = hits().size();

        // HomeActivity is started with a VIEW intent for the other user's profile URL, as a tapped
        // link would arrive.
        Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/profile/" + other.id))).setup();
        // The account read of the profile check and the profile read both succeed: the token went along.
        waitFor(() -> timedCalls(before, "/api/profile/v1/byid/####") > 0);

        // timedCalls counts only timing hits labelled 200, so a positive count shows the account
        // read succeeded.
        assertTrue(timedCalls(before, "/api/account/v1/read/####") > 0);
        List<Map<String, String>> sent = hits().subList(before, hits().size());
        assertTrue(sent.stream().anyMatch(hit -> ProfileFragment.class.getName().equals(hit.get("category")) && "CREATE".equals(hit.get("action"))));
        // No sent hit may contain "/" followed by either user's id; the hits themselves are the
        // failure message.
        assertFalse(sent.toString(), sent.toString().contains("/" + other.id) || sent.toString().contains("/" + me.id));
    }

    @Test
    public void theTokenAndUserAgentGoOnRequestsWhileLoggedIn() throws Exception {
        List<Request> sent = new ArrayList<>();
        // A network interceptor added to a copy of the app's client records each request as it
        // goes out, after the interceptors already on that client have run.
        OkHttpClient client = Api.getHttpClient().newBuilder().addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
        Request request = new Request.Builder().url(Config.getApiBaseUrl() + "/app/v1/android").build();

        client.newCall(request).execute().close();
        Pref.put(null, Pref.Key.ACCESS_TOKEN.name(), "token-1");
        client.newCall(request).execute().close();

        // The first call was made before any token was stored, so it must carry no authorization
        // header.
        assertNull(sent.get(0).header("authorization"));
        // (A pooled connection the server closed may make OkHttp send the first request twice.)
        assertEquals("token-1", sent.get(sent.size() - 1).header("authorization"));
        assertEquals("v1.6", sent.get(sent.size() - 1).header("User-Agent"));
    }

    @Test
    public void idsInPhotoPathsAndSslPointersAreMasked() throws Exception {
        int before = hits().size();
        // The lists load each user's photo by profile id through the app's client, and so through its clock.
        Api.getHttpClient().newCall(new Request.Builder().url(String.format(ApiUrl.Profile.URL_READ_PHOTO_BY_USER_PROFILE_ID, 4242)).build()).execute().close();
        // The exception message holds an ssl pointer, which the sent exception hit must show
        // masked.
        Analytics.sendException(null, "API", new SSLException("Read error: ssl=0x7f3a2c: I/O error"), false);

        String sent = hits().subList(before, hits().size()).toString();
        assertTrue(sent.contains("/api/profile/v1/photo/by/profileid/####") && !sent.contains("4242"));
        assertTrue(sent.contains("ssl=0x########: I/O error") && !sent.contains("7f3a2c"));
    }
}
