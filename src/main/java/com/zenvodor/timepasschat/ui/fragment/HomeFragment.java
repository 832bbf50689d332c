/*
 * Shows the app's home menu and sends each tap on a menu entry to another screen: most entries go
 * through FragmentUtil.replaceFragment, "my profile" goes through AccountFragment.launch, and
 * settings starts SettingsActivity. onViewCreated looks up the views, stores the original Inbox
 * and Chat labels and attaches the click handlers. onResume then rewrites those two labels with
 * unread counts from InboxDs and ChatMessageDs. It finally calls switchButtons, which shows either
 * the login and register block or the member menu, depending on AuthHelper.isUserLoggedIn.
 * onResume uses fields that only onViewCreated fills, and the fragment lifecycle runs
 * onViewCreated first.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvodor.commons.ad.AdUtil;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.db.ds.ChatMessageDs;
import com.zenvodor.timepasschat.db.ds.InboxDs;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.ui.activity.SettingsActivity;

public class HomeFragment extends Fragment {

    protected AdUtil adUtil;
    private LinearLayout homeLoginLyt;
    private TextView homeInfoTv;
    private TextView homeInfo2Tv;
    private TextView homeLoginTv;
    private TextView homeRegisterTv;
    private TableLayout homeTableLyt;
    private TextView homeSearchTv;
    private TextView homeInboxTv;
    private TextView homeMyProfileTv;
    private TextView homeShortlistByMeTv;
    private TextView homeShortlistToMeTv;
    private TextView homeGlimpseByMeTv;
    private TextView homeGlimpseToMeTv;
    /**
     * Holds the Inbox label as the layout first defined it, so each onResume builds its text from
     * the clean label and not from the previous result.
     */
    private CharSequence homeInboxText;
    private TextView homeChatTv;
    /**
     * Holds the Chat label as the layout defined it, for the same reason as homeInboxText.
     */
    private CharSequence homeChatText;
    private TextView homeSettingsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.lyt_frg_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() here returns the view that onCreateView inflated, so every lookup below
        // searches lyt_frg_home.
        homeLoginLyt = (LinearLayout) getView().findViewById(R.id.homeLoginLyt);
        homeInfoTv = (TextView) getView().findViewById(R.id.homeInfoTv);
        homeInfo2Tv = (TextView) getView().findViewById(R.id.homeInfo2Tv);
        homeLoginTv = (TextView) getView().findViewById(R.id.homeLoginTv);
        homeRegisterTv = (TextView) getView().findViewById(R.id.homeRegisterTv);
        homeTableLyt = (TableLayout) getView().findViewById(R.id.homeTableLyt);
        homeSearchTv = (TextView) getView().findViewById(R.id.homeSearchTv);
        homeInboxTv = (TextView) getView().findViewById(R.id.homeInboxTv);
        homeMyProfileTv = (TextView) getView().findViewById(R.id.homeMyProfileTv);
        homeShortlistByMeTv = (TextView) getView().findViewById(R.id.homeShortlistByMeTv);
        homeShortlistToMeTv = (TextView) getView().findViewById(R.id.homeShortlistToMeTv);
        homeGlimpseByMeTv = (TextView) getView().findViewById(R.id.homeGlimpseByMeTv);
        homeGlimpseToMeTv = (TextView) getView().findViewById(R.id.homeGlimpseToMeTv);
        homeChatTv = (TextView) getView().findViewById(R.id.homeChatTv);
        homeSettingsTv = (TextView) getView().findViewById(R.id.homeSettingsTv);
        // Both labels must be read before the first onResume appends a count to them. If they were
        // read later, the saved text would already hold a suffix such as " (3)".
        homeInboxText = homeInboxTv.getText();
        homeChatText = homeChatTv.getText();
        homeSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, SearchFacadeFragment.getInstance());
            }
        });
        homeInboxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, InboxFragment.getInstance());
            }
        });
        homeLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, LoginFragment.getInstance());
            }
        });
        homeRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, RegisterFragment.getInstance());
            }
        });
        homeMyProfileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // My profile uses AccountFragment.launch rather than replaceFragment, so the way
                // that screen is shown is decided inside AccountFragment.
                AccountFragment.launch(HomeFragment.this);
            }
        });
        homeShortlistByMeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four shortlist and glimpse entries all open ProfileListFragment and differ
                // only in the ProfileType they pass.
                FragmentUtil.replaceFragment(HomeFragment.this, ProfileListFragment.getInstance(ProfileListFragment.ProfileType.SHORTLIST_BY_ME));
            }
        });
        homeShortlistToMeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, ProfileListFragment.getInstance(ProfileListFragment.ProfileType.SHORTLIST_TO_ME));
            }
        });
        homeGlimpseByMeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, ProfileListFragment.getInstance(ProfileListFragment.ProfileType.GLIMPSE_BY_ME));
            }
        });
        homeGlimpseToMeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, ProfileListFragment.getInstance(ProfileListFragment.ProfileType.GLIMPSE_TO_ME));
            }
        });
        homeChatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.replaceFragment(HomeFragment.this, ChatUserListFragment.getInstance());
            }
        });
        homeSettingsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is a separate activity started with an explicit intent, not a fragment
                // replacement, so the home fragment stays in place underneath it.
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The count query runs synchronously inside onResume, so it runs again each time the user
        // comes back to this screen. For example, label "Inbox" with 3 unread entries becomes
        // "Inbox (3)". If the next resume finds 0, the label becomes "Inbox (0)", not "Inbox (3)
        // (0)".
        long inboxCount = new InboxDs().getUnreadCount();
        homeInboxTv.setText(homeInboxText + " (" + inboxCount + ")");

        // Same pattern for chat. The count is appended to the saved homeChatText, so the suffix is
        // replaced on each resume instead of piling up.
        long chatUnreadCount = new ChatMessageDs().getUnreadCount();
        homeChatTv.setText(homeChatText + " (" + chatUnreadCount + ")");

        // Runs on every resume, so a login or logout made on another screen shows up as soon as
        // the user returns here.
        switchButtons();
    }

    /**
     * Sets the visibility of every managed view in both branches, so the result never depends on
     * the previous state or on the layout defaults. homeTableLyt is visible in both states; only
     * its member entries and the login block switch between VISIBLE and GONE.
     */
    private void switchButtons() {
        if (AuthHelper.isUserLoggedIn(getActivity())) {
            homeLoginLyt.setVisibility(View.GONE);
            homeInfoTv.setVisibility(View.GONE);
            homeInfo2Tv.setVisibility(View.GONE);
            homeLoginTv.setVisibility(View.GONE);
            homeRegisterTv.setVisibility(View.GONE);
            homeTableLyt.setVisibility(View.VISIBLE);
            homeSearchTv.setVisibility(View.VISIBLE);
            homeInboxTv.setVisibility(View.VISIBLE);
            homeMyProfileTv.setVisibility(View.VISIBLE);
            homeSettingsTv.setVisibility(View.VISIBLE);
            homeChatTv.setVisibility(View.VISIBLE);
            homeShortlistByMeTv.setVisibility(View.VISIBLE);
            homeShortlistToMeTv.setVisibility(View.VISIBLE);
            homeGlimpseByMeTv.setVisibility(View.VISIBLE);
            homeGlimpseToMeTv.setVisibility(View.VISIBLE);

        } else {
            homeLoginLyt.setVisibility(View.VISIBLE);
            homeInfoTv.setVisibility(View.VISIBLE);
            homeInfo2Tv.setVisibility(View.VISIBLE);
            homeLoginTv.setVisibility(View.VISIBLE);
            homeRegisterTv.setVisibility(View.VISIBLE);
            homeTableLyt.setVisibility(View.VISIBLE);
            homeSearchTv.setVisibility(View.GONE);
            homeInboxTv.setVisibility(View.GONE);
            homeMyProfileTv.setVisibility(View.GONE);
            homeSettingsTv.setVisibility(View.GONE);
            homeChatTv.setVisibility(View.GONE);
            homeShortlistByMeTv.setVisibility(View.GONE);
            homeShortlistToMeTv.setVisibility(View.GONE);
            homeGlimpseByMeTv.setVisibility(View.GONE);
            homeGlimpseToMeTv.setVisibility(View.GONE);
        }
    }
}
