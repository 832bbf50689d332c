/*
 * Shows the settings screen by placing a SettingsFragment into this preference activity when it is
 * created.
 */
package com.zenvodor.timepasschat.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.ui.fragment.SettingsFragment;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentUtil.replacePrefFragment(this, new SettingsFragment());
    }
}
