/*
 * Builds the drawer's rows from the common options menu and makes the action bar's home button
 * open and close the drawer. The fragment has to be created through addDrawer, because
 * onActivityCreated reads the DrawerLayout id from the arguments addDrawer sets. By
 * onActivityCreated the activity must contain that layout and have a support action bar.
 * setNavigationDrawerCallbacks must be called before the first tap, because the click handler
 * calls the callbacks without a null check. The toggle is created in onActivityCreated and
 * detached in onDestroyView.
 */
package com.zenvodor.timepasschat.ui.drawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvodor.timepasschat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer listing the actions of the common options menu. A tap closes the drawer and
 * hands the row to the NavigationDrawerCallbacks.
 */
public class DrawerFragment extends Fragment {
    /**
     * Argument key for the id of the activity's DrawerLayout. The fragment looks this id up after
     * the activity has been created.
     */
    private static final String ARG_DRAWER_LAYOUT_ID = "drawerLayoutId";

    private NavigationDrawerCallbacks navigationDrawerCallbacks;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Puts a new drawer fragment into the drawer panel of the activity's layout.
     */
    public static DrawerFragment addDrawer(AppCompatActivity activity, DrawerContext drawerContext) {
        Bundle bundle = new Bundle();
        // Only the layout id goes into the arguments. The panel id is used only by the transaction
        // below.
        bundle.putInt(ARG_DRAWER_LAYOUT_ID, drawerContext.getDrawerLayoutId());
        DrawerFragment drawerFragment = new DrawerFragment();
        drawerFragment.setArguments(bundle);

        // commit() runs later, so the returned fragment is not yet attached. Its view and drawer
        // toggle exist only after the transaction has run.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(drawerContext.getDrawerFragmentId(), drawerFragment).commit();
        return drawerFragment;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        this.navigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the drawer toggle see the action bar's home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_frg_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The rows are the items of the common options menu, in menu order.
        MenuBuilder menu = new MenuBuilder(getActivity());
        getActivity().getMenuInflater().inflate(R.menu.menu_commons, menu);
        List<DrawerItem> drawerItems = new ArrayList<>();
        // Only top-level items are walked, so items inside submenus get no rows.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            drawerItems.add(new DrawerItem(menuItem.getItemId(), menuItem.getTitle()));
        }

        ListView drawerListView = (ListView) view.findViewById(R.id.drawerListView);
        // ArrayAdapter shows each row as DrawerItem.toString(), which gives its title.
        drawerListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.lyt_lst_drawer_item, drawerItems));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row's index in drawerItems, which is the item's place in the
                // menu. ArrayAdapter reports id equal to position.
                drawerLayout.closeDrawers();
                navigationDrawerCallbacks.onNavigationDrawerItemSelected(parent, view, position, id);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Looked up among the activity's views, not this fragment's. If the id is not found, the
        // result is null and addDrawerListener below throws.
        drawerLayout = (DrawerLayout) activity.findViewById(getArguments().getInt(ARG_DRAWER_LAYOUT_ID));

        // The action bar's home button opens and closes the drawer.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, and then this line
        // throws.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Syncs the indicator with the drawer's current open or closed state, including after
        // re-creation.
        drawerToggle.syncState();
    }

    @Override
    public void onDestroyView() {
        // Detaches the toggle from the activity-owned DrawerLayout, so the layout stops calling a
        // toggle whose view is gone.
        drawerLayout.removeDrawerListener(drawerToggle);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can redraw its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button presses. Other items fall through to Fragment's default,
        // which returns false.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(AdapterView<?> adapterView, View view, int position, long id);
    }

    /**
     * One drawer row: the menu item's id and its title, which the row shows.
     */
    public static class DrawerItem {
        public final int resourceId;
        public final CharSequence title;

        public DrawerItem(int resourceId, CharSequence title) {
            this.resourceId = resourceId;
            this.title = title;
        }

        @Override
        public String toString() {
            // String.valueOf turns a null title into "null" instead of throwing.
            return String.valueOf(title);
        }
    }
}
