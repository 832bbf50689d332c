/*
 * Static helpers for app identity, manifest meta-data and cache cleanup. Identity comes from the
 * global application context, version values are returned as fixed constants, and meta-data
 * lookups report failures to Analytics and fall back to an empty Bundle or to null instead of
 * throwing.
 */
package com.zenvodor.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.timepasschat.helper.ImageHelper;

import java.io.File;

public class AppUtil {

    public static String getAppId() {
        return GlobalApp.getAppContext().getPackageName();
    }

    public static int getAppVersionCode() {
        return 106;
    }

    public static String getAppVersionName() {
        return "1.6";
    }

    public static String getAppName() {
        Context context = GlobalApp.getAppContext();
        // Resolves the manifest label resource through the context, so the name follows the
        // current locale.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static Bundle getMetaData(Context context) {
        Bundle metaData;
        try {
            PackageManager pm = context.getPackageManager();
            String pckg = context.getPackageName();
            // GET_META_DATA is required; without it the returned ApplicationInfo carries no
            // metaData Bundle.
            ApplicationInfo ai = pm.getApplicationInfo(pckg, PackageManager.GET_META_DATA);
            metaData = ai.metaData;
        } catch (Exception e) {
            Analytics.sendException(context, "Error in getting meta data", e, false);
            metaData = new Bundle();
        }
        return metaData;
    }

    public static String getMetaData(Context context, String key) {
        String value;
        try {
            Bundle bundle = getMetaData(context);
            // Any failure here, including a null Bundle when the manifest declares no meta-data,
            // yields null rather than an exception.
            value = bundle.getString(key);
        } catch (Exception e) {
            Analytics.sendException(context, "Error in getting meta data", e, false);
            value = null;
        }
        return value;
    }

    public static void deleteCache(Context context) {
        File dir = context.getCacheDir();
        deleteDir(dir);
        ImageHelper.clearCache(context);
    }

    public static boolean deleteDir(File dir) {
        // Deletes depth first because File.delete only removes empty directories; the first child
        // that cannot be deleted aborts with false and leaves the remaining entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null or nonexistent paths return false.
            return false;
        }
    }
}
