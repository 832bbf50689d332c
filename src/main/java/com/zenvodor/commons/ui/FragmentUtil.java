/*
 * Swaps the fragment shown in a host container and pops the back stack, for both support-library
 * and platform fragments. Support fragments go into R.id.container and platform preference
 * fragments into android.R.id.content. Every method wraps its transaction in a catch that only
 * logs at debug level. A failure, such as committing after the host has saved its state, therefore
 * leaves the screen unchanged and gives the caller no signal.
 */
package com.zenvodor.commons.ui;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.util.Const;
import com.zenvodor.timepasschat.R;

public class FragmentUtil {

    /**
     * Replaces without adding a back stack entry and without sending an analytics event, so Back
     * does not return to the previous fragment.
     */
    public static void replaceFragment(AppCompatActivity appCompatActivity, Fragment fragment) {
        try {
            FragmentManager fragmentManager = appCompatActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragment).commit();
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    public static void replaceFragment(Fragment currentFragment, Fragment fragmentToReplace) {
        replaceFragment(currentFragment, fragmentToReplace, true);
    }

    /**
     * Null arguments return silently before any transaction starts. The back stack entry is named
     * after the current fragment's class. The analytics event, named after the new fragment's
     * class with action "CREATE", is sent only if the commit call did not throw.
     */
    public static void replaceFragment(Fragment currentFragment, Fragment fragmentToReplace, boolean addBackStack) {
        if(currentFragment == null || fragmentToReplace == null) return;
        try {
            FragmentManager fragmentManager = currentFragment.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragmentToReplace);
            if(addBackStack) {
                transaction.addToBackStack(currentFragment.getClass().getName());
            }
            transaction.commit();
            Analytics.sendEvent(currentFragment.getActivity(), fragmentToReplace.getClass().getName(), "CREATE");
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    public static void replacePrefFragment(Activity activity, PreferenceFragment fragmentToReplace) {
        try {
            // Uses the platform fragment manager, so it takes android.app fragments such as
            // PreferenceFragment, not the support ones handled above.
            activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragmentToReplace).commit();
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    public static void replacePrefFragment(android.app.Fragment currentFragment, android.app.Fragment fragmentToReplace) {
        try {
            currentFragment.getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragmentToReplace).addToBackStack(currentFragment.getClass().getName()).commit();
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    /**
     * Pops synchronously, so the previous fragment is back in place when this returns; the
     * popBackStack variants below only schedule the pop.
     */
    public static void popBackStackImmediate(Fragment currentFragment) {
        try {
            currentFragment.getFragmentManager().popBackStackImmediate();
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    public static void popBackStack(FragmentActivity activity) {
        try {
            activity.getSupportFragmentManager().popBackStack();
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    public static void popBackStack(Activity activity) {
        try {
            activity.getFragmentManager().popBackStack();
        }catch (Exception ex) {
            Log.d(Const.TAG, "error replacing fragment", ex);
        }
    }

    public static boolean isCurrentlyVisible(Fragment fragment) {
        // A fragment counts only when it is both resumed and visible. A null fragment throws here,
        // because this method has no catch.
        return fragment.isResumed() && fragment.isVisible();
    }

}
