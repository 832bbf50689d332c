/*
 * Treats a RadioGroup as valid once any button is checked; getCheckedRadioButtonId returns -1 when
 * none is, and a null group counts as invalid.
 */
package com.zenvodor.commons.ui.validator;

import android.widget.RadioGroup;

public class RadioGroupValidator implements ViewValidator {

    private RadioGroup radioGroup;

    public RadioGroupValidator(RadioGroup rbtnGroup) {
        this.radioGroup = rbtnGroup;
    }

    @Override
    public boolean isValid() {
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() != -1;
    }

    @Override
    public void setError(String errorMessage) {

    }
}
