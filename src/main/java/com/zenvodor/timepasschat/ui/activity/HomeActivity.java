/*
 * Hosts the app's main screen. onCreate builds the drawer and a home fragment and runs the startup
 * checks. It then switches to a profile or to the chat list when the activity is launched from a
 * profile link or a push notification. A banner ad is attached lazily in onStart, and its view is
 * resumed, paused and destroyed along with the activity lifecycle. Back presses are first offered
 * to fragments that implement OnBackPressedListener, then fall back to the fragment back stack and
 * finally to the default behaviour.
 */
package com.zenvodor.timepasschat.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvodor.commons.ad.AdUtil;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.ui.dialog.AppRater;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.gcm.FcmRegistrationIntentService;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;
import com.zenvodor.timepasschat.helper.ProfileChecker;
import com.zenvodor.timepasschat.ui.drawer.DrawerCallback;
import com.zenvodor.timepasschat.ui.drawer.DrawerContext;
import com.zenvodor.timepasschat.ui.drawer.DrawerFragment;
import com.zenvodor.timepasschat.ui.fragment.ChatUserListFragment;
import com.zenvodor.timepasschat.ui.fragment.HomeFragment;
import com.zenvodor.timepasschat.ui.fragment.ProfileFragment;
import com.zenvodor.timepasschat.ui.listener.OnBackPressedListener;
import com.zenvodor.timepasschat.ui.menu.MenuHandler;
import com.zenvodor.timepasschat.util.VersionChecker;

import java.util.List;

public class HomeActivity extends AppCompatActivity {
    /**
     * Stays null until the first onStart, so each lifecycle callback checks it before touching the
     * ad view.
     */
    protected AdUtil adUtil;
    private DrawerFragment mNavigationDrawerFragment;
    /**
     * Created with the activity as its context and shared by menu creation and menu clicks; the
     * drawer uses its own handler built in DrawerCallback.
     */
    private MenuHandler menuHandler = new MenuHandler(this);
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the views later found by id, including adLayout for the banner.
        setContentView(R.layout.layout_container_and_drawer);

        // Initialised here, before onStart loads the first ad.
        MobileAds.initialize(getApplicationContext(), AdUtil.getAdAppId(this));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mNavigationDrawerFragment = DrawerFragment.addDrawer(this, new DrawerContext());
        mNavigationDrawerFragment.setNavigationDrawerCallbacks(new DrawerCallback(this));
        // Kept in a local so deepLink can replace it with a profile or the chat list.
        HomeFragment homeFragment = new HomeFragment();
        FragmentUtil.replaceFragment(this, homeFragment);

        // Steps run in order; a throw skips the steps after it but is caught, so onCreate still
        // reaches deepLink.
        try {
            FcmRegistrationIntentService.startService(this);
            new ProfileChecker().profileCheck(this);
            VersionChecker.check(this);
            AppRater.showOnStart(this);

            firebaseAnalytics.logEvent("home", new Bundle());
        } catch (Throwable e) {
        }

        deepLink(homeFragment);
    }

    /**
     * Chooses the first screen from the launch intent. A VIEW intent with data is read as a
     * profile link, and anything else is checked for notification extras. For a link made of the
     * profile prefix followed by 42, removing the prefix leaves "42", which opens profile 42. A
     * rest that is not a number throws, is ignored, and leaves the home fragment showing.
     */
    private void deepLink(Fragment fragment) {
        Intent notificationIntent = getIntent();
        if (notificationIntent != null) {
            String action = notificationIntent.getAction();
            String data = notificationIntent.getDataString();

            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                try {
                    if (data.startsWith("https://www.app.example/profile/")) {
                        Long userProfileId = Long.valueOf(data.replace("https://www.app.example/profile/", ""));
                        ProfileFragment profileFragment = ProfileFragment.getInstance(ProfileFragment.Origin.DEEP_LINK, userProfileId);
                        FragmentUtil.replaceFragment(fragment, profileFragment);
                    }
                } catch (Exception ignore) {
                }
            } else {

                // Notification extras carry the message type as a string, which lookup maps to the
                // enum.
                String gcmMessageTypeStr = notificationIntent.getStringExtra(GcmMsgKey.gcmMessageType);
                GcmMessageType gcmMessageType = GcmMessageType.lookup(gcmMessageTypeStr);

                switch (gcmMessageType) {
                    // A chat message opens the chat user list, the three proposal types open the
                    // sender's profile using the fromUserProfileId extra, and any other type
                    // leaves the home fragment in place.
                    case CHAT_MESSAGE: {
                        FragmentUtil.replaceFragment(fragment, ChatUserListFragment.getInstance());
                        break;
                    }
                    case PROPOSAL_ACCEPTED:
                    case NEW_PROPOSAL:
                    case PROPOSAL_REJECTED: {
                        long userProfileId = Long.parseLong(notificationIntent.getStringExtra(GcmMsgKey.fromUserProfileId));
                        ProfileFragment profileFragment = ProfileFragment.getInstance(ProfileFragment.Origin.DEEP_LINK, userProfileId);
                        FragmentUtil.replaceFragment(fragment, profileFragment);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Built only once, so a stop and restart keeps the same ad instead of loading a new one.
        if (adUtil == null) {
            adUtil = new AdUtil(this).includeAd((ViewGroup) findViewById(R.id.adLayout)).loadAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adUtil != null) {
            adUtil.resumeAdView();
        }
    }

    @Override
    public void onPause() {
        // The ad view is paused here, and destroyed in onDestroy, before super runs; resume
        // happens after super.
        if (adUtil != null) {
            adUtil.pauseAdView();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adUtil != null) {
            adUtil.destroyAdView();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuHandler.onCreateMenu(getMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menuHandler.onClickMenu(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Fragments are asked in list order, and the first listener that returns false consumes
        // the press, so later fragments are not asked.
        FragmentManager fm = getSupportFragmentManager();

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof OnBackPressedListener) {
                    boolean isAllowBack = ((OnBackPressedListener) fragment).onBackPressed();

                    if (!isAllowBack) {
                        return;
                    }
                }
            }
        }

        // When no fragment vetoes, a back-stack entry is popped if one exists, otherwise the
        // default back behaviour runs.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
