/*
 * Offers preset searches, each chosen by a SearchType (country, state, city, online users or a
 * typed profile id), plus a button that opens the custom search form. Each button listener calls a
 * private handler that passes its SearchType to onPredefinedSearch. That method builds a SearchDto
 * from the gender checkboxes and the signed-in user id and stores the gender in Pref. It then
 * either opens ProfileListFragment at once through search or, for BY_ID, first asks for the id in
 * a dialog. The gender checkboxes are prefilled from the saved search.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.util.Pref;

public class SearchFacadeFragment extends Fragment {

    private CheckBox srchFemaleChk;
    private CheckBox srchMaleChk;
    private Button srchCustomSearchBtn;
    private Button srchMyCountryBtn;
    private Button srchMyStateBtn;
    private Button srchMyCityBtn;
    private Button srchOnlineUsersBtn;
    private Button srchByProfileIdBtn;

    public static SearchFacadeFragment getInstance() {
        return new SearchFacadeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_search_facade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srchFemaleChk = view.findViewById(R.id.srchFemaleChk);
        srchMaleChk = view.findViewById(R.id.srchMaleChk);
        srchMyCountryBtn = view.findViewById(R.id.srchMyCountryBtn);
        srchMyStateBtn = view.findViewById(R.id.srchMyStateBtn);
        srchMyCityBtn = view.findViewById(R.id.srchMyCityBtn);
        srchOnlineUsersBtn = view.findViewById(R.id.srchOnlineUsersBtn);
        srchByProfileIdBtn = view.findViewById(R.id.srchByProfileIdBtn);
        srchCustomSearchBtn = view.findViewById(R.id.srchCustomSearchBtn);
        // At most one checkbox is ticked from the saved gender; with none saved, both start
        // unticked.
        SearchDto searchPref = Pref.getSearch(getActivity());
        if (searchPref.getGender() != null) {
            if (UserProfileDto.Gender.F.equals(searchPref.getGender())) {
                srchFemaleChk.setChecked(true);
            } else {
                srchMaleChk.setChecked(true);
            }
        }
        srchMyCountryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyCountry(v);
            }
        });
        srchMyStateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyState(v);
            }
        });
        srchMyCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyCity(v);
            }
        });
        srchOnlineUsersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOnlineUsersOnly(v);
            }
        });
        srchByProfileIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileIdSearch(v);
            }
        });
        srchCustomSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomSearch(v);
            }
        });
    }

    private void onMyCountry(View view) {
        onPredefinedSearch(SearchDto.SearchType.BY_COUNTRY);
    }

    private void onMyState(View view) {
        onPredefinedSearch(SearchDto.SearchType.BY_STATE);
    }

    private void onMyCity(View view) {
        onPredefinedSearch(SearchDto.SearchType.BY_CITY);
    }

    private void onOnlineUsersOnly(View view) {
        onPredefinedSearch(SearchDto.SearchType.BY_ONLINE);
    }

    private void onProfileIdSearch(View view) {
        onPredefinedSearch(SearchDto.SearchType.BY_ID);
    }

    /**
     * Gender example: only female ticked gives F and only male ticked gives M, while both or
     * neither ticked leave the gender null.
     */
    private void onPredefinedSearch(final SearchDto.SearchType searchType) {
        final SearchDto searchDto = new SearchDto();
        if (!srchFemaleChk.isChecked() || !srchMaleChk.isChecked()) {
            if (srchFemaleChk.isChecked()) {
                searchDto.setGender(UserProfileDto.Gender.F);
            } else if (srchMaleChk.isChecked()) {
                searchDto.setGender(UserProfileDto.Gender.M);
            }
        }
        // Stored before the BY_ID branch clears the gender, so an id search still saves the
        // checkbox choice.
        Pref.saveSearchGender(getActivity(), searchDto);
        // The DTO carries the signed-in user's id, read as a Long through AuthHelper.
        searchDto.setSignInUserProfileId(AuthHelper.getLoggedInUserIdAsLong(getActivity()));
        searchDto.setSearchType(searchType);
        // BY_ONLINE sets the online flag and falls into default, which searches at once. BY_ID
        // sits after default, but Java matches cases by value, so it still reaches its own branch.
        switch (searchType) {
            case BY_ONLINE:
                searchDto.setIsOnlineUsersOnly(Boolean.TRUE);
                // falls through to search
            default:
                search(searchDto);
                break;
            case BY_ID:
                // An id lookup drops the gender filter, and the search waits for the dialog.
                searchDto.setGender(null);
                promptIdAndSearch(searchDto);
                break;
        }
    }

    /**
     * Shows a dialog with a numeric field; only the search button runs the search, putting the id
     * into the same DTO built by onPredefinedSearch.
     */
    private void promptIdAndSearch(final SearchDto searchDto) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIcon(android.R.drawable.ic_menu_search);
        alert.setTitle(R.string.search_by_id);
        alert.setMessage(R.string.enter_profile_id);
        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        // Number input without the signed flag asks the keyboard for digits only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton(R.string.btn_search, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String id = input.getText().toString().trim();
                // A blank or spaces-only entry, or a number too long for any id, closes the dialog
                // without searching.
                if (!StringUtil.isBlank(id)) {
                    try {
                        searchDto.setSearchProfileId(Long.valueOf(id));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    search(searchDto);
                }
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the dialog and no search is made.
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Used by the preset searches and the id dialog: replaces this fragment with a
     * ProfileListFragment for the DTO.
     */
    private void search(SearchDto searchDto) {
        ProfileListFragment profileListFragment = ProfileListFragment.getInstance(searchDto);
        FragmentUtil.replaceFragment(this, profileListFragment);
    }

    /**
     * Opens the custom form without passing any DTO; that fragment reads its starting values from
     * Pref itself.
     */
    private void onCustomSearch(View view) {
        FragmentUtil.replaceFragment(this, SearchCustomFragment.getInstance());
    }

}
