package com.zenvodor.commons.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Select listener for a MultiSelectSpinner of master data whose item 0 means "no preference".
 * Item 0 is exclusive with the other items: selecting it, or clearing the last selected item,
 * selects item 0 alone; selecting any other item clears item 0. Subclasses that override onSelect
 * call super first to keep this rule.
 */
public class MasterDataMultiSelectListener implements MultiSelectSpinner.SelectListener {

    @Override
    public void onSelect(MultiSelectSpinner spinner, DialogInterface dialogInterface, Object item, int position, boolean selected) {
        if ((position == 0 && selected) || spinner.getSelectedItems().size() == 0) {
            spinner.setSelection(0);
            // The dialog is still open, so its checkboxes are updated as well.
            MultiSelectSpinner.AlertUtil.setSelection((AlertDialog) dialogInterface, 0);
        } else if (position != 0 && selected) {
            spinner.clearSelection(0);
            MultiSelectSpinner.AlertUtil.clearSelection((AlertDialog) dialogInterface, 0);
        }
    }
}
