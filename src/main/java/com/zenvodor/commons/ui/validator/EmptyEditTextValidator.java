/*
 * Treats an EditText as valid when it exists and its text is not blank, and shows errors on that
 * same field; subclasses reuse both the field and this check.
 */
package com.zenvodor.commons.ui.validator;

import android.widget.EditText;

import com.zenvodor.commons.util.StringUtil;

public class EmptyEditTextValidator implements ViewValidator {

    protected EditText editText;

    public EmptyEditTextValidator(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean isValid() {
        return editText != null && !StringUtil.isBlank(editText.getText());
    }

    @Override
    public void setError(String message) {
        if (editText != null) {
            editText.setError(message);
        }
    }
}
