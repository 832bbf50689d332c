/*
 * A spinner variant that lets the user tick several entries. The caller's adapter is only read to
 * build display labels and returned items; the base spinner instead gets a private proxy adapter
 * holding at most one string, the selected labels joined by ";\n". A click opens a multi-choice
 * AlertDialog over those labels, and each tick updates a parallel boolean array, rebuilds the
 * proxy text and notifies the optional listener. setAdapter must come before the selection methods
 * because it sizes the selection array.
 */
package com.zenvodor.commons.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.zenvodor.timepasschat.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * MultiSelectSpinner - A multi-select spinner implementation
 * class: AlertUtil
 *        Just a class to provide mechanism to make AlertDialog be
 *        able to (de)select multiple items in the list view, otherwise
 *        AlertDialog.Builder does not provide such methods.
 * class: MultiSelectSpinner
 *        A Spinner custom implementation that allows selection of multiple
 *        options. To populate the spinner just create an adapter
 *        as usual and use the spinner.setAdapter(adapter);
 *        The spinner shows the selected items, separated by ";\n".
 */
public class MultiSelectSpinner extends AppCompatSpinner {
    /**
     * Labels from the adapter items' toString, index-aligned with _selection and with the adapter.
     */
    private String[] _items = new String[0];
    private boolean[] _selection = new boolean[0];
    /**
     * Given to the base Spinner; holds zero or one summary string.
     */
    private ArrayAdapter<String> _proxyAdapter;
    private SpinnerAdapter adapter;
    private SelectListener selectListener;

    // constructor
    public MultiSelectSpinner(Context context) {
        super(context);

        // proxy Adapter containing a single string to display selected options.
        _proxyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // super is needed because the overridden setAdapter would treat the proxy as the data
        // adapter.
        super.setAdapter(_proxyAdapter);
    }

    // constructor
    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // proxy Adapter containing a single string to display selected options.
        _proxyAdapter = new ArrayAdapter<String>(context, R.layout.layout_spinner_item);

        super.setAdapter(_proxyAdapter);
    }

    // listener for item (de)selection
    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    // perform click
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Initial checks are passed as null here and applied to the shown dialog's list by
        // AlertUtil.setSelection.
        builder.setMultiChoiceItems(_items, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                _selection[which] = isChecked;
                populateSelected();
                if (selectListener != null) {
                    // The listener receives the adapter's original item, not its label string.
                    selectListener.onSelect(MultiSelectSpinner.this, dialog, adapter.getItem(which), which, isChecked);
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.show();
        AlertUtil.setSelection(dialog, _selection);

        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        // Labels are captured once; later changes to the adapter's data show up only after
        // setAdapter is called again.
        _items = new String[this.adapter.getCount()];
        for (int i = 0, len = this.adapter.getCount(); i < len; i++) {
            _items[i] = this.adapter.getItem(i).toString();
        }
        // Resets every tick to false for the new item count.
        clearSelection();
    }

    public List<Object> getSelectedItems() {
        List<Object> selection = new LinkedList<Object>();
        if (adapter != null) {
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                // The result follows adapter order, not the order in which items were ticked.
                if (_selection[i]) {
                    selection.add(adapter.getItem(i));
                }
            }
        }
        return selection;
    }

    public boolean setSelectedItems(List<?> selection) {
        clearSelection();
        if (selection == null) {
            return false;
        }
        boolean found = false;
        for (Object sel : selection) {
            for (int j = 0; j < _items.length; ++j) {
                // Matches use equals on the adapter items, so every equal item is ticked and
                // unknown entries are ignored; the method returns true if at least one entry
                // matched, and a null list clears the selection and returns false.
                if (adapter.getItem(j).equals(sel)) {
                    _selection[j] = true;
                    found = true;
                }
            }
        }
        populateSelected();
        return found;
    }

    // setSelection
    @Override
    public void setSelection(int position) {
        // An index past the last item is ignored; a valid one replaces the whole selection with
        // that single entry.
        if (_selection.length > position) {
            clearSelection();
            _selection[position] = true;
            populateSelected();
        }
    }

    public void clearSelection(int position) {
        _selection[position] = false;
        populateSelected();
    }

    // clearSelection
    private void clearSelection() {
        _selection = new boolean[_items.length];
        Arrays.fill(_selection, false);
    }

    // populateSelected
    private void populateSelected() {
        // With nothing ticked the proxy stays empty, so the spinner shows no text.
        _proxyAdapter.clear();
        String selected = buildSelectedItemString();
        if (!TextUtils.isEmpty(selected)) {
            _proxyAdapter.add(selected);
            // Selects the summary row in the base spinner so that it is displayed.
            super.setSelection(0);
        }
    }

    // buildSelectedItemString
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        // For example, with items A, B and C and ticks on items 0 and 2, the result is "A;\nC".
        for (int i = 0; i < _items.length; ++i) {
            if (_selection[i]) {
                if (foundOne) {
                    sb.append(";\n"); // Separate multiple values with ";\n"
                }
                foundOne = true;
                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }

    public interface SelectListener {
        void onSelect(MultiSelectSpinner sender, DialogInterface dialog, Object item, int which, boolean isChecked);
    }

    public static class AlertUtil {

        /**
         * Assumes selected has at least as many entries as the list has rows.
         */
        static void setSelection(AlertDialog dialog, boolean[] selected) {
            ListView list = dialog.getListView();
            if (list != null) {
                for (int i = 0, len = list.getCount(); i < len; i++) {
                    list.setItemChecked(i, selected[i]);
                }
            }
        }

        /**
         * Checks only the given row and unchecks every other row.
         */
        public static void setSelection(AlertDialog dialog, int position) {
            ListView list = dialog.getListView();
            if (list != null) {
                for (int i = 0, len = list.getCount(); i < len; i++) {
                    list.setItemChecked(i, i == position);
                }
            }
        }

        public static void clearSelection(AlertDialog dialog, int position) {
            ListView list = dialog.getListView();
            if (list != null) {
                list.setItemChecked(position, false);
            }
        }
    }

}
