/*
 * Checks how ApiCallback turns failed calls into dialogs. The cases are a token the backend no
 * longer knows, a backend error, statuses from a local HttpServer that answers with whatever
 * status the path asks for, a refused connection both online and offline, and a body that is not
 * JSON. Calls to that server go through appDetails, which points the timepasschat.baseUrl system
 * property at it only while Api.build runs. dialogFor remembers the dialog on top before a call,
 * so that nextDialogMessage waits for a different one.
 */
package com.zenvodor.timepasschat;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.client.AppApi;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiErrorsTest extends AppTestBase {

    @Test
    public void aTokenTheServerNoLongerKnowsShowsItsDialogAndLogsOut() {
        String claims = Base64.encodeToString("{\"id\":\"5\",\"sub\":\"gone@mail.example\"}".getBytes(), Base64.NO_WRAP);
        // The token's claims name id 5 and a subject, but its last part is one the backend does
        // not accept, so the server treats it as unknown.
        Pref.put(null, Pref.Key.ACCESS_TOKEN.name(), "eyJhbGciOiJIUzI1NiJ9." + claims + ".stale");

        // On start the hourly profile check reads the account with that token.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Any showing dialog ends the wait; it must hold invalid_access_token, and the app must be
        // logged out with the stored token emptied.
        assertEquals(activity.getString(R.string.invalid_access_token), nextDialogMessage(null));
        assertFalse(AuthHelper.isUserLoggedIn(activity));
        assertEquals("", Pref.get(null, Pref.Key.ACCESS_TOKEN));
    }

    @Test
    public void eachFailureOfACallGetsItsOwnDialog() throws Exception {
        HomeActivity activity = startHome();
        // Answers /<http status>[.<api status>]/api/...; status 200 sends a body that is no JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The first path segment carries the answer: "409.4012" gives HTTP 409 with header
            // api-status-code 4012, while "504" gives 504 and no such header.
            String[] answer = exchange.getRequestURI().getPath().split("/")[1].split("\\.");
            if (answer.length > 1) {
                exchange.getResponseHeaders().add("api-status-code", answer[1]);
            }
            // Every answer has the body "<html>", so for status 200 the JSON parse fails.
            byte[] body = "<html>".getBytes();
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Opening and then closing a server socket yields a local port on which nothing is
        // listening, so calls to refused meet a refused connection.
        ServerSocket closed = new ServerSocket(0);
        String refused = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        try {
            // A status the client maps, from the backend: no such profile.
            Api.build(ProfileApi.class).readProfileById(987654321L).enqueue(new ApiCallback<>(activity));
            assertEquals(activity.getString(R.string.err_entity_not_found), nextDialogMessage(null));

            // An ignored status shows nothing.
            Dialog shown = latestDialog();
            appDetails(activity, base + "409.4012");
            settle();
            // Status 409 with api status 4012 is ignored: after settling, the latest dialog is
            // still the same object.
            assertSame(shown, latestDialog());

            // Upgrade app: OK opens the store.
            assertEquals(activity.getString(R.string.err_upgrade_app), dialogFor(activity, base + "403.4018"));
            confirm();
            // Confirming the upgrade dialog must start an activity for the market URL of the app's
            // package.
            assertEquals("market://details?id=com.zenvodor.timepasschat", shadowOf(activity).getNextStartedActivity().getDataString());

            assertEquals(activity.getString(R.string.http_error_gateway_timeout), dialogFor(activity, base + "504"));
            // A refused connection while online counts as a timeout; offline, as no connection.
            assertEquals(activity.getString(R.string.err_timeout), dialogFor(activity, refused));
            // Clearing the active network makes the app see itself as offline, so the same refused
            // connection now maps to unable_to_connect_to_internet.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals(activity.getString(R.string.unable_to_connect_to_internet), dialogFor(activity, refused));

            // Anything else: the unknown error, its exception reported.
            int before = hits().size();
            assertEquals(activity.getString(R.string.unknown_error_msg), dialogFor(activity, base + "200"));
            // A 200 answer whose body is not JSON gives the unknown-error dialog and an analytics
            // hit containing API-UNKNOWN-ERROR.
            assertTrue(hits().subList(before, hits().size()).toString().contains("API-UNKNOWN-ERROR"));
        } finally {
            // The server is stopped in finally, so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    private static String dialogFor(Context context, String baseUrl) {
        Dialog shown = latestDialog();
        appDetails(context, baseUrl);
        return nextDialogMessage(shown);
    }

    /** Asks for the app details from another server, as VersionChecker does. */
    private static void appDetails(Context context, String baseUrl) {
        String backendUrl = System.getProperty("timepasschat.baseUrl");
        System.setProperty("timepasschat.baseUrl", baseUrl);
        try {
            Api.build(AppApi.class).getAppDetails().enqueue(new ApiCallback<>(context));
        } finally {
            // The backend URL is put back in finally, so later calls in this test and in other
            // tests reach the backend again.
            System.setProperty("timepasschat.baseUrl", backendUrl);
        }
    }
}
