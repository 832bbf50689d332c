/*
 * Hosts the four account-editing pages in a ViewPager that runs on this fragment's child fragment
 * manager. The adapter creates each page with a 1-based page number. Activity results and
 * permission results that reach this fragment are passed on to every child page. This matters
 * because the fragment manager delivers them here and not to the page that asked.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.ui.fragment.account.AccountLocationHandler;
import com.zenvodor.timepasschat.ui.fragment.account.AccountPersonalHandler;
import com.zenvodor.timepasschat.ui.fragment.account.AccountPhotoHandler;
import com.zenvodor.timepasschat.ui.fragment.account.AccountProfileHandler;
import com.zenvodor.timepasschat.ui.fragment.account.BasePageHandlerFragment;

/**
 * Account editor: a pager of the profile, personal, location and photo pages. The pages move the
 * pager themselves, and the last page's Finish pops this fragment.
 */
public class AccountFragment extends Fragment {

    /**
     * Page numbers run from 1 to TOTAL_PAGES; the page numbered TOTAL_PAGES finishes.
     */
    public static final int TOTAL_PAGES = 4;

    public AccountFragment() {
    }

    public static void launch(Fragment fragment) {
        // A new AccountFragment is made on each launch, so the pager and its pages are built again
        // and not reused.
        FragmentUtil.replaceFragment(fragment, new AccountFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_frg_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the pages children of this fragment, which is what lets
        // the result loops below find them.
        viewPager.setAdapter(new AccountPagerAdapter(getChildFragmentManager()));
    }

    /**
     * The photo page starts its requests through this fragment, so their results are handed on to
     * the pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child page gets every result, so each page must check the request code itself and
        // ignore requests it did not start.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass runs first, then each page gets the same arrays unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child manager holds no page for a position.
     * A page restored after recreation therefore does not pass through setPageNumber here.
     */
    private static class AccountPagerAdapter extends FragmentPagerAdapter {

        AccountPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            BasePageHandlerFragment page;
            switch (position) {
                case 0:
                    page = new AccountProfileHandler();
                    break;
                case 1:
                    page = new AccountPersonalHandler();
                    break;
                case 2:
                    page = new AccountLocationHandler();
                    break;
                // getCount caps positions at TOTAL_PAGES - 1 = 3, so the default branch only ever
                // sees position 3. That becomes page number 4, which equals TOTAL_PAGES and is the
                // finishing page.
                default:
                    page = new AccountPhotoHandler();
            }
            // Pager positions are 0-based, page numbers 1-based.
            page.setPageNumber(position + 1);
            return page;
        }

        @Override
        public int getCount() {
            // Raising TOTAL_PAGES without adding a case would make every extra position another
            // photo page.
            return TOTAL_PAGES;
        }
    }
}
