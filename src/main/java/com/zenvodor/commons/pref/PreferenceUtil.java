/*
 * Gives typed put and get overloads over the default SharedPreferences file, plus stored
 * launch-scheduling values. A null context falls back to the application context everywhere except
 * getSharedPreferences. The typed put methods write with apply, which returns before the write
 * reaches disk. saveNextLaunch and saveLaunchCount write with commit, which returns after it.
 * Reading a key with a getter of a different type than it was stored with throws
 * ClassCastException.
 */
package com.zenvodor.commons.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.util.Const;

import java.util.Set;

public class PreferenceUtil {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // Passing null is allowed; GlobalApp's application context is used instead.
        return PreferenceManager.getDefaultSharedPreferences(context == null ? GlobalApp.getAppContext() : context);
    }

    public static boolean contains(Context context, String key) {
        return getDefaultSharedPreferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    public static void put(Context context, String key, String value) {
        getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, Set<String> value) {
        getDefaultSharedPreferences(context).edit().putStringSet(key, value).apply();
    }

    /**
     * An int literal picks this overload. The value must then be read back with the int getter,
     * not the long one.
     */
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

    public static String get(Context context, String key) {
        // A missing key yields an empty string here, not null; use the three-argument form to tell
        // absent from empty.
        return get(context, key, "");
    }

    public static String get(Context context, String key, String defaultValue) {
        return getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static Set<String> get(Context context, String key, Set<String> defaultValue) {
        // The returned set should not be modified, as SharedPreferences may return its own stored
        // instance.
        return getDefaultSharedPreferences(context).getStringSet(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        return getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static float get(Context context, String key, float defaultValue) {
        return getDefaultSharedPreferences(context).getFloat(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * nextLaunchDay counts whole days from now. The absolute time in milliseconds is both stored
     * and returned.
     */
    public static long saveNextLaunch(Context context, long nextLaunchDay) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Example: 2 days adds 172,800,000 ms.
        long nextLaunch = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * nextLaunchDay);
        editor.putLong("nextLaunch", nextLaunch);
        editor.commit();
        return nextLaunch;
    }

    public static long getNextLaunch(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        // 0 when no next launch was ever saved, so any current time compares as past it.
        return sharedPreferences.getLong("nextLaunch", 0L);
    }

    public static void saveLaunchCount(Context context, long launchCount) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a long, so getLaunchCount must be used to read it; the int getter would throw.
        editor.putLong("launch_count", launchCount);
        editor.commit();
    }

    public static long getLaunchCount(Context context) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        return sharedPreferences.getLong("launch_count", 0L);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Uses a separate named file, not the default one, so keys written here are invisible to
        // the other methods. Unlike them, a null context is not substituted.
        return context.getSharedPreferences(Const.GENERAL_PREF, Context.MODE_PRIVATE);
    }
}
