package com.zenvodor.timepasschat.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;

import com.zenvodor.commons.locale.LocaleHelper;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.PreferenceApi;
import com.zenvodor.timepasschat.dto.UserPreferenceDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.util.Pref;

import okhttp3.ResponseBody;

/**
 * The settings screen. The switches are keyed by Pref.Key names and stored by the default
 * PreferenceManager in the default shared preferences, the same file Pref reads. The two e-mail
 * switches are also kept with the server: read when the screen opens and saved on each change.
 */
public class SettingsFragment extends PreferenceFragment {

    private static final String KEY_CHANGE_PASSWORD = "CHANGE_PASSWORD";
    private static final String KEY_BLOCKED_USERS = "BLOCKED_USERS";
    private static final String KEY_DEACTIVATE_ACCOUNT = "DEACTIVATE_ACCOUNT";
    private static final String KEY_LOGOUT = "LOGOUT";

    private SwitchPreference emailProposalNewPref;
    private SwitchPreference emailProposalStatusPref;
    /**
     * The server's copy, so a save keeps its ids. Null until the read returns.
     */
    private UserPreferenceDto userPreferenceDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_settings);

        emailProposalNewPref = (SwitchPreference) findPreference(Pref.Key.EMAIL_PROPOSAL_NEW.name());
        emailProposalStatusPref = (SwitchPreference) findPreference(Pref.Key.EMAIL_PROPOSAL_STATUS.name());

        findPreference(Pref.Key.LANG.name()).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LocaleHelper.chooseLanguage(getActivity());
                return true;
            }
        });
        findPreference(KEY_CHANGE_PASSWORD).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtil.replacePrefFragment(SettingsFragment.this, ChangePwdFragment.getInstance());
                return true;
            }
        });
        findPreference(KEY_BLOCKED_USERS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentUtil.replacePrefFragment(SettingsFragment.this, BlackListFragment.getInstance());
                return true;
            }
        });
        findPreference(KEY_DEACTIVATE_ACCOUNT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                confirmDeactivate();
                return true;
            }
        });
        findPreference(KEY_LOGOUT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logout();
                return true;
            }
        });

        Preference.OnPreferenceChangeListener emailChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                saveEmailPreference(preference, (Boolean) newValue);
                return true;
            }
        };
        emailProposalNewPref.setOnPreferenceChangeListener(emailChangeListener);
        emailProposalStatusPref.setOnPreferenceChangeListener(emailChangeListener);

        // The server refuses the read without a logged-in user; the settings also open from the
        // menu when nobody is logged in.
        if (AuthHelper.isUserLoggedIn(getActivity())) {
            readEmailPreference();
        }
    }

    private void readEmailPreference() {
        Api.build(PreferenceApi.class).read().enqueue(new ApiCallback<UserPreferenceDto>(getActivity()) {
            @Override
            public void onSuccess(ApiResponse<UserPreferenceDto> response) {
                super.onSuccess(response);
                userPreferenceDto = response.retrofitResponse().body();
                // setChecked stores the value but does not call the change listener, so this
                // does not save back to the server. A flag the server never set keeps the switch
                // as it is.
                if (userPreferenceDto.getIsEmailNewProposal() != null) {
                    emailProposalNewPref.setChecked(userPreferenceDto.getIsEmailNewProposal());
                }
                if (userPreferenceDto.getIsEmailProposalStatus() != null) {
                    emailProposalStatusPref.setChecked(userPreferenceDto.getIsEmailProposalStatus());
                }
            }
        });
    }

    /**
     * The whole object is sent: the changed switch with its new value and the other as it stands.
     * A failed save puts the switch back.
     */
    private void saveEmailPreference(final Preference preference, final boolean newValue) {
        if (userPreferenceDto == null) {
            userPreferenceDto = new UserPreferenceDto();
            userPreferenceDto.setUserProfileId(AuthHelper.getLoggedInUserIdAsLong(getActivity()));
        }
        if (preference == emailProposalNewPref) {
            userPreferenceDto.setIsEmailNewProposal(newValue);
            userPreferenceDto.setIsEmailProposalStatus(emailProposalStatusPref.isChecked());
        } else {
            userPreferenceDto.setIsEmailNewProposal(emailProposalNewPref.isChecked());
            userPreferenceDto.setIsEmailProposalStatus(newValue);
        }

        Api.build(PreferenceApi.class).save(userPreferenceDto).enqueue(new ApiCallback<ResponseBody>(getActivity()) {
            @Override
            public void onFailure(ApiResponse<ResponseBody> response) {
                super.onFailure(response);
                ((SwitchPreference) preference).setChecked(!newValue);
                if (preference == emailProposalNewPref) {
                    userPreferenceDto.setIsEmailNewProposal(!newValue);
                } else {
                    userPreferenceDto.setIsEmailProposalStatus(!newValue);
                }
            }
        }.showProgress());
    }

    private void confirmDeactivate() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.stg_deactivate_account)
                .setMessage(R.string.stg_deactivate_account_confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Api.build(AccountApi.class).deactivate().enqueue(new ApiCallback<ResponseBody>(getActivity()) {
                            @Override
                            public void onSuccess(ApiResponse<ResponseBody> response) {
                                super.onSuccess(response);
                                logout();
                            }
                        }.showProgress());
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Closes the settings screen after logging out; the home screen shows the logged-out controls
     * when it resumes.
     */
    private void logout() {
        AuthHelper.logout(getActivity());
        getActivity().finish();
    }
}
