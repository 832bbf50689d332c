/*
 * Starts the home activity logged out and checks several things. No exception hit is recorded, and
 * only the login and register entries are visible. The drawer's rows equal the titles of the
 * menu_commons resource, in the same order.
 */
package com.zenvodor.timepasschat;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.zenvodor.timepasschat.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void startsLoggedOutWithLoginRegisterAndTheDrawerOfMenuActionsAndNoErrorHit() {
        // Only hits added by this start are checked for an exception.
        int before = hits().size();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertFalse(hits().subList(before, hits().size()).stream().anyMatch(hit -> "exception".equals(hit.get("hitType"))));

        assertTrue(isShown(activity, R.id.homeLoginTv));
        assertTrue(isShown(activity, R.id.homeRegisterTv));
        assertFalse(isShown(activity, R.id.homeSearchTv));
        assertFalse(isShown(activity, R.id.homeInboxTv));
        assertFalse(isShown(activity, R.id.homeChatTv));
        assertFalse(isShown(activity, R.id.homeMyProfileTv));

        ((DrawerLayout) activity.findViewById(R.id.containerAndDrawerLayout)).openDrawer(activity.findViewById(R.id.navigationDrawer));
        settle();
        ListView drawer = (ListView) activity.findViewById(R.id.drawerListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.add(drawer.getAdapter().getItem(i).toString());
        }
        List<String> actions = new ArrayList<>();
        // The popup is never shown; it only inflates the menu resource so its titles can be read.
        android.support.v7.widget.PopupMenu menu = new android.support.v7.widget.PopupMenu(activity, drawer);
        menu.inflate(R.menu.menu_commons);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            actions.add(menu.getMenu().getItem(i).getTitle().toString());
        }
        // Compares both text and order of the drawer rows with the menu titles.
        assertEquals(actions, rows);
        assertTrue(actions.contains(activity.getString(R.string.settings)));
    }
}
