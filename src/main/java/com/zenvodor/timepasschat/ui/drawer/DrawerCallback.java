/*
 * Turns a tap on a navigation drawer row into a MenuHandler click, using the tapped DrawerItem's
 * resource id, so drawer rows trigger the same actions as menu ids.
 */
package com.zenvodor.timepasschat.ui.drawer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenvodor.timepasschat.ui.menu.MenuHandler;

public class DrawerCallback implements DrawerFragment.NavigationDrawerCallbacks {
    private final Context context;
    private MenuHandler menuHandler;

    public DrawerCallback(Context context) {
        this.context = context;
        this.menuHandler = new MenuHandler(context);
    }

    @Override
    public void onNavigationDrawerItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);

        // Rows whose item is not a DrawerItem are ignored.
        if (item instanceof DrawerFragment.DrawerItem) {
            menuHandler.onClickMenu(((DrawerFragment.DrawerItem) item).resourceId);
        }
    }
}
