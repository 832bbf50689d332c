/*
 * Validates an EditText as a non-blank email address: the parent's blank check must pass before
 * the platform email pattern is applied to the whole text.
 */
package com.zenvodor.commons.ui.validator;

import android.util.Patterns;
import android.widget.EditText;

public class EmailEditTextValidator extends EmptyEditTextValidator{

    public EmailEditTextValidator(EditText editText) {
        super(editText);
    }

    @Override
    public boolean isValid() {
        boolean isValid = false;
        if (super.isValid()) {
            isValid = Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches();
        }
        return isValid;
    }
}
