/*
 * Single-method callback for a back press that returns a boolean result to its caller.
 */
package com.zenvodor.timepasschat.ui.listener;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
