/*
 * Runs ViewValidators and, for each one that fails, sets the given string resource as its error
 * and shows it as a long toast.
 */
package com.zenvodor.commons.ui.validator;

import android.content.Context;
import android.widget.Toast;

import com.zenvodor.commons.util.DialogUtil;

import java.util.Map;

public class ToastOnEmptyValidator {

    public static boolean toastIfInvalid(Context context, Map<ViewValidator, Integer> viewAlertResIdMap) {
        boolean hasInvalidView = false;
        // Every entry is checked without stopping at the first failure, so every invalid view gets
        // its error; because DialogUtil cancels the previous toast, only the last failing entry's
        // toast stays visible. Returns true if any entry failed.
        for (Map.Entry<ViewValidator, Integer> entry : viewAlertResIdMap.entrySet()) {
            ViewValidator v = entry.getKey();
            int alertResId = entry.getValue();
            if(toastIfInvalid(context, v, alertResId)) {
                hasInvalidView = true;
            }
        }
        return hasInvalidView;
    }

    public static boolean toastIfInvalid(Context context, ViewValidator viewValidator, int alertResId) {
        // A null validator counts as invalid but gets no error and no toast.
        boolean hasInvalidView = true;
        if (viewValidator != null) {
            if (!viewValidator.isValid()) {
                viewValidator.setError(context.getResources().getString(alertResId));
                DialogUtil.toastMakeText(context, alertResId, Toast.LENGTH_LONG);
            } else {
                hasInvalidView = false;
            }
        }
        return hasInvalidView;
    }
}
