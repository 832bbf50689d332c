/*
 * Supplies the resource ids of the navigation drawer and its enclosing layout, handed to
 * DrawerFragment.addDrawer by HomeActivity.
 */
package com.zenvodor.timepasschat.ui.drawer;

import com.zenvodor.timepasschat.R;

public class DrawerContext {
    protected int drawerFragmentId = R.id.navigationDrawer;
    protected int drawerLayoutId = R.id.containerAndDrawerLayout;

    public int getDrawerFragmentId() {
        return drawerFragmentId;
    }

    public int getDrawerLayoutId() {
        return drawerLayoutId;
    }
}
