/*
 * Sends Google Analytics hits: events, exceptions, screen views and request timings. Every send
 * goes through getTracker, which creates one Tracker per TrackerName on first use, caches it in a
 * static map and serves it from there afterwards. A null context is replaced by GlobalApp's
 * application context. The send methods swallow every Throwable, so a reporting failure never
 * reaches the caller. Clock times a network call from request to response and passes the result to
 * sendTime, which masks ID segments of the URL before sending.
 */
package com.zenvodor.commons.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.timepasschat.R;

import java.io.EOFException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.Request;
import okhttp3.Response;

public class Analytics {
    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Read and filled only inside the synchronized getTracker methods, so two threads cannot
     * create competing trackers for the same name.
     */
    private static Map<TrackerName, Tracker> trackerMap = new HashMap<TrackerName, Tracker>();

    public synchronized static Tracker getTracker(Context context) {
        return getTracker(context, TrackerName.APP_TRACKER);
    }

    public synchronized static Tracker getTracker(Context context, TrackerName trackerId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context == null? GlobalApp.getAppContext(): context);

        if (!trackerMap.containsKey(trackerId)) {
            Tracker t;
            // Each name gets its own Tracker instance, although every branch builds it from the
            // same R.xml.app_tracker configuration.
            switch(trackerId) {
                case GLOBAL_TRACKER:
                    t = analytics.newTracker(R.xml.app_tracker);
                    break;
                case ECOMMERCE_TRACKER:
                    t = analytics.newTracker(R.xml.app_tracker);
                    break;
                case APP_TRACKER:
                default:
                    t = analytics.newTracker(R.xml.app_tracker);
                    break;
            }
            trackerMap.put(trackerId, t);

        }
        return trackerMap.get(trackerId);
    }

    public static void sendEvent(Context context, String category, String action) {
        sendEvent(context, category, action, null, -1);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label, -1);
    }

    /**
     * A label of null and a value of -1 mean "not set", so those fields are left off the hit; a
     * real value of -1 therefore cannot be sent.
     */
    public static void sendEvent(Context context, String category, String action, String label, long value) {
        try {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory(category);
            event.setAction(action);
            if(label != null) {
                event.setLabel(label);
            }
            if(value != -1) {
                event.setValue(value);
            }
            getTracker(context).send(event.build());
        } catch (Throwable t) {}
    }

    public static void sendException(String description, Throwable t, boolean fatal) {
        sendException(null, description, t, true, fatal);
    }

    public static void sendException(Context context, String description, Throwable t, boolean fatal) {
        sendException(context, description, t, true, fatal);
    }

    /**
     * With sendThreadName false the description is sent as given; otherwise it is extended with
     * parsed stack details and the exception message.
     */
    public static void sendException(Context context, String description, Throwable t, boolean sendThreadName, boolean fatal) {
        try {
            context = context == null? GlobalApp.getAppContext(): context;
            HitBuilders.ExceptionBuilder event = new HitBuilders.ExceptionBuilder();
            event.setFatal(fatal);
            if(sendThreadName) {
                String message = t.getMessage();
                // Exceptions containing addresses must be masked separately.
                if(t instanceof SSLHandshakeException || t instanceof SSLException || t instanceof EOFException) {
                    //Mask the native ssl pointer.
                    message = StringUtil.replaceBetween(message, "ssl=0x", ": ", "########");
                    //Mask the okhttp address hash.
                    message = StringUtil.replaceBetween(message, "okhttp3.Address@", "$", "####");
                }

                String threadName = Thread.currentThread().getName();

                // Collapses every thread other than the main thread to one name, so hits from
                // different worker threads group together.
                if(!"main".equals(threadName)) {
                    threadName = "thread-pool";
                }

                // Limits stack parsing to frames under the com.zenvodor package.
                StandardExceptionParser exceptionParser = new StandardExceptionParser(context, Collections.singletonList("com.zenvodor"));
                String desc = exceptionParser.getDescription(threadName, t);
                // For example, "Adutil error - loadAd" becomes "Adutil error - loadAd | <parsed
                // stack description> | <masked message>".
                description = description + " | " + desc + " | " + message;

                event.setDescription(description);
            }
            else {
                event.setDescription(description);
            }
            getTracker(context).send(event.build());
        } catch (Throwable ignore) {}
    }

    public static void sendScreenView(Context context, String name) {
        try {
            Tracker t = getTracker(context);
            t.setScreenName(name);
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Throwable ignore) {}
    }

    /**
     * Created only through start, which records the start time and the request URL; stop then
     * reports the elapsed milliseconds under category "API".
     */
    public static class Clock {
        private long start;
        private String url;

        private Clock() {}

        public static Clock start(Request request) {
            Clock c = new Clock();
            c.start = System.nanoTime();
            c.url = request.url().toString();
            return c;
        }

        /**
         * Uses the HTTP status code as the label, for example "200"; a null response sends
         * nothing.
         */
        public void stop(Response response) {
            if(response != null) {
                this.stop("" + response.code());
            }
        }

        public void stop(String label) {
            // System.nanoTime is monotonic, so the difference is unaffected by wall-clock changes;
            // it is converted to whole milliseconds.
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            sendTime(null, "API", tookMs, url, label);
        }
    }

    /**
     * The name is rewritten step by step before sending, so the timing variable groups calls by
     * endpoint rather than by ID.
     */
    public static void sendTime(Context context, String category, long time, String name, String label) {
        try {
            String newName = StringUtil.replaceBetween(name, "/api/profile/v1/private/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/profile/v1/byid/", "$", "####"); //Hide userIds.
            newName = StringUtil.replaceBetween(newName, "/api/profile/v1/photo/by/profileid/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/account/v1/read/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/account/v1/create/", "/photo", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/account/v1/update/", "/photo", "####"); //Hide userId.
            // The start marker here contains "####", so it matches only text already rewritten by
            // the update step above; the two calls must stay in this order.
            newName = StringUtil.replaceBetween(newName, "/api/account/v1/update/####/photo/", "$", "####"); //Hide photo filename.
            newName = StringUtil.replaceBetween(newName, "/api/profile/v1/proposedby/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/profile/v1/proposedto/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/glimpse/v1/to/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/glimpse/v1/by/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/shortlist/v1/by/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/shortlist/v1/to/", "$", "####"); //Hide userId.
            newName = StringUtil.replaceBetween(newName, "/api/partnerpref/v1/read/", "$", "####"); //Hide userId.

            Tracker t = getTracker(context);
            t.send(new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(time)
                    .setVariable(newName)
                    .setLabel(label)
                    .build());
        } catch (Throwable ignore) {}
    }
}
