package com.zenvodor.commons.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.util.Const;

import java.util.Set;

public class PreferenceUtil {

    /**
     * A null context falls back to the application context; every method below relies on this.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? GlobalApp.getAppContext() : context);
    }

    public static boolean contains(Context context, String key) {
        return getDefaultSharedPreferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * The put methods use apply: the value is visible in memory at once and written to disk later.
     */
    public static void put(Context context, String key, String value) {
        getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, Set<String> value) {
        getDefaultSharedPreferences(context).edit().putStringSet(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, float value) {
        getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key gives "" rather than null.
     */
    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String defaultValue) {
        String value = getDefaultSharedPreferences(context).getString(key, defaultValue);
        return value;
    }

    public static Set<String> get(Context context, String key, Set<String> defaultValue) {
        Set<String> value = getDefaultSharedPreferences(context).getStringSet(key, defaultValue);
        return value;
    }

    /**
     * Reading a key with a getter for a different stored type throws ClassCastException, e.g.
     * getInt on a key saved by put(long).
     */
    public static int get(Context context, String key, int defaultValue) {
        int value = getDefaultSharedPreferences(context).getInt(key, defaultValue);
        return value;
    }

    public static long get(Context context, String key, long defaultValue) {
        long value = getDefaultSharedPreferences(context).getLong(key, defaultValue);
        return value;
    }

    public static float get(Context context, String key, float defaultValue) {
        float value = getDefaultSharedPreferences(context).getFloat(key, defaultValue);
        return value;
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        boolean value = getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        return value;
    }

    public static long saveNextLaunch(Context context, long nextLaunchDay) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The day constant 86,400,000 fits in an int and is widened to long by nextLaunchDay, so
        // it does not overflow. Example: 2 days adds 172,800,000 ms.
        long nextLaunch = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * nextLaunchDay);
        editor.putLong("nextLaunch", nextLaunch);
        // commit writes synchronously and blocks the caller, unlike apply in the put methods.
        editor.commit();
        return nextLaunch;
    }

    public static long getNextLaunch(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        // 0 means never saved.
        long nextLaunch = sharedPreferences.getLong("nextLaunch", 0L);
        return nextLaunch;
    }

    public static void saveLaunchCount(Context context, long launchCount) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("launch_count", launchCount);
        editor.commit();
    }

    public static long getLaunchCount(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        long launchCount = sharedPreferences.getLong("launch_count", 0L);
        return launchCount;
    }

    /**
     * A separate file named "GENERAL", not the default one used above. A null context is not
     * replaced here.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Const.GENERAL_PREF, Context.MODE_PRIVATE);
    }
}
