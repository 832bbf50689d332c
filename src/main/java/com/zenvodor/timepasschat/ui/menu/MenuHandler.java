/*
 * Acts as an Observable that broadcasts each clicked menu item id to the five observers registered
 * in its constructor. Each observer compares the id with its own and reacts only on a match.
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.zenvodor.timepasschat.R;

import java.util.Observable;

public class MenuHandler extends Observable {

    protected final Context context;

    public MenuHandler(Context context) {
        this.context = context;

        addObserver(new SettingsMenuObserver(context));
        addObserver(new FeedbackMenuObserver(context));
        addObserver(new ShareAppMenuObserver(context));
        addObserver(new RateAppMenuObserver(context));
        addObserver(new AboutAppMenuObserver(context));
    }

    /**
     * Both menu resources are inflated into the same menu, the common items first.
     */
    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
        menuInflater.inflate(R.menu.menu_commons, menu);
        menuInflater.inflate(R.menu.menu_home, menu);
    }

    public boolean onClickMenu(long menuItemId) {
        // Observable.notifyObservers does nothing unless setChanged has been called first, and it
        // clears the flag afterwards. True is returned for any id, including one no observer
        // matches.
        setChanged();
        notifyObservers(Long.valueOf(menuItemId));
        return true;
    }

}
