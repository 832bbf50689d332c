/*
 * Checks that two EditTexts hold identical text, compared as strings so that case and whitespace
 * count; errors are shown on the second field.
 */
package com.zenvodor.commons.ui.validator;

import android.widget.EditText;

public class PwdConfirmEditTextValidator implements ViewValidator {

    protected EditText editText1, editText2;

    public PwdConfirmEditTextValidator(EditText editText1, EditText editText2) {
        this.editText1 = editText1;
        this.editText2 = editText2;
    }


    @Override
    public boolean isValid() {
        // Two empty fields count as matching.
        return editText1.getText().toString().equals(editText2.getText().toString());
    }

    @Override
    public void setError(String message) {
        if (editText2 != null) {
            editText2.setError(message);
        }
    }
}
