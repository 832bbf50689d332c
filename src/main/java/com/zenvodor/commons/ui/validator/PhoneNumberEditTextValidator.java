/*
 * Validates an EditText as a phone number, first through the parent's non-blank check and then
 * through the platform phone pattern; a field marked optional may also be left blank.
 */
package com.zenvodor.commons.ui.validator;

import android.util.Patterns;
import android.widget.EditText;

import com.zenvodor.commons.util.StringUtil;

public class PhoneNumberEditTextValidator extends EmptyEditTextValidator {

    private boolean isOptional;

    public PhoneNumberEditTextValidator(EditText editText) {
        super(editText);
    }

    public PhoneNumberEditTextValidator(EditText editText, boolean isOptional) {
        super(editText);
        this.isOptional = isOptional;
    }

    @Override
    public boolean isValid() {
        // For optional fields a blank entry passes before any pattern check; the one-argument
        // constructor leaves this flag false.
        if (isOptional && StringUtil.isBlank(editText.getText())) {
            return true;
        }
        boolean isValid = false;
        if (super.isValid()) {
            isValid = Patterns.PHONE.matcher(editText.getText()).matches();
        }
        return isValid;
    }
}
