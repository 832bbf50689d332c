package com.zenvodor.commons.ui.validator;

/**
 * A check on one input view, and the way to show its error on that view.
 */
public interface ViewValidator {

    boolean isValid();

    void setError(String message);
}
