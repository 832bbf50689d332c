/*
 * Validates a spinner of MasterData items: isValid passes only when an item is selected and its id
 * is not 0, and setError puts the message on the selected row's view, which must be a TextView for
 * the cast to succeed.
 */
package com.zenvodor.timepasschat.ui.validator;

import android.widget.Spinner;
import android.widget.TextView;

import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.timepasschat.dto.MasterData;

public class MasterDataSpinnerValidator implements ViewValidator {

    private Spinner spinner;

    public MasterDataSpinnerValidator(Spinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public boolean isValid() {
        if (spinner != null && spinner.getSelectedItem() != null) {
            MasterData data = (MasterData) spinner.getSelectedItem();
            // A selected item whose id is 0 counts as no choice.
            return data.getId() != 0;
        }
        return false;
    }

    @Override
    public void setError(String errorMessage) {
        if (spinner != null && spinner.getSelectedView() != null) {
            TextView textView = (TextView) spinner.getSelectedView();
            textView.setError(errorMessage);
        }

    }
}
