/*
 * Base observer that reacts to MenuHandler broadcasts for either one menu item id or a list of
 * ids, chosen by the constructor used, and passes matching ones to onClick.
 */
package com.zenvodor.timepasschat.ui.menu;

import android.content.Context;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class MenuObserver implements Observer {
    protected SourceType sourceType;
    protected Context context;
    protected long menuItemId;
    protected List<Long> menuItemIdList;

    /**
     * Resource ids are ints and are widened to long here.
     */
    public MenuObserver(Context context, long menuItemId) {
        this.context = context;
        this.menuItemId = menuItemId;
        this.sourceType = SourceType.ID;
    }

    public MenuObserver(Context context, List<Long> menuItemIdList) {
        this.context = context;
        this.menuItemIdList = menuItemIdList;
        this.sourceType = SourceType.ID_LIST;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (isThisForMe(o, arg)) {
            onClick(arg);
        }
    }

    protected boolean isThisForMe(Observable o, Object arg) {
        // The argument is a boxed Long from MenuHandler, and Long.equals and List.contains both
        // fail for an Integer, so the broadcast must stay Long for either mode to match.
        return (sourceType == SourceType.ID)
                ? Long.valueOf(menuItemId).equals(arg) : menuItemIdList.contains(arg);
    }

    protected abstract void onClick(Object object);

    protected static enum SourceType {
        ID,
        ID_LIST;
    }

}
