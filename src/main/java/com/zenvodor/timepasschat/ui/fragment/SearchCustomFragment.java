/*
 * Builds the custom search form: gender radios, an age range, cascading country, state and city
 * multi-select spinners and an online-only switch, prefilled from the search saved in Pref.
 * onViewCreated finds the views, fills them and wires the listeners. Picking countries rebuilds
 * the state spinner from the selected country ids, and picking states rebuilds the city spinner,
 * through loadStates and loadCities. The search button turns the form into a SearchDto, using
 * getAsList to turn spinner selections into id lists, saves it to Pref and swaps this fragment for
 * a ProfileListFragment. The reset button puts gender, ages and the three spinners back to
 * defaults.
 */
package com.zenvodor.timepasschat.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.commons.view.MasterDataMultiSelectListener;
import com.zenvodor.commons.view.MultiSelectSpinner;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.dto.StateDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.MasterDataLoader;
import com.zenvodor.timepasschat.util.Pref;

import java.util.ArrayList;
import java.util.List;

/**
 * Created through getInstance with no arguments; its starting values come from Pref and the
 * inflated layout.
 */
public class SearchCustomFragment extends Fragment {
    private RadioGroup srchGenderRg;
    private RadioButton srchFemaleRb;
    private RadioButton srchMaleRb;
    private EditText ageFromEt;
    private EditText ageToEt;
    private MultiSelectSpinner countrySpn;
    private MultiSelectSpinner stateSpn;
    private MultiSelectSpinner citySpn;
    private Switch srchOnlineOnlySwt;
    private Button searchButton;
    private Button searchResetButton;
    private Button srchAdvancedBtn;
    private LinearLayout srchAdvancedLayout;


    public static SearchCustomFragment getInstance() {
        return new SearchCustomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.lyt_frg_search_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Item 0 acts as "no preference" and is exclusive with the other items
        MultiSelectSpinner.SelectListener selectListener = new MultiSelectSpinner.SelectListener() {
            @Override
            public void onSelect(MultiSelectSpinner spinner, DialogInterface dialogInterface, Object item, int position, boolean selected) {
                // Example: with only one country ticked, unticking it leaves an empty selection,
                // so item 0 is ticked again; ticking a country while item 0 is ticked clears item
                // 0. Unticking one of several real items matches neither branch and changes
                // nothing.
                if ((position == 0 && selected) || spinner.getSelectedItems().size() == 0) {
                    spinner.setSelection(0);
                    // Both the spinner's own selection and the open dialog's list are updated, so
                    // the ticks on screen match the stored selection; the dialog is cast to
                    // android.app.AlertDialog.
                    MultiSelectSpinner.AlertUtil.setSelection((AlertDialog) dialogInterface, 0);
                } else if (position != 0 && selected) {
                    spinner.clearSelection(0);
                    MultiSelectSpinner.AlertUtil.clearSelection((AlertDialog) dialogInterface, 0);
                }
            }
        };
        srchGenderRg = view.findViewById(R.id.srchGenderRg);
        srchFemaleRb = view.findViewById(R.id.srchFemaleRb);
        srchMaleRb = view.findViewById(R.id.srchMaleRb);
        ageFromEt = view.findViewById(R.id.srchAgeFromEt);
        ageToEt = view.findViewById(R.id.srchAgeToEt);
        countrySpn = view.findViewById(R.id.srchCountrySpn);
        stateSpn = view.findViewById(R.id.srchStateSpn);
        citySpn = view.findViewById(R.id.srchCitySpn);
        srchOnlineOnlySwt = view.findViewById(R.id.srchOnlineOnlySwt);
        // countrySpn and stateSpn get a second setSelectListener call further down with
        // MasterDataMultiSelectListener subclasses, while citySpn keeps this listener.
        countrySpn.setSelectListener(selectListener);
        stateSpn.setSelectListener(selectListener);
        citySpn.setSelectListener(selectListener);


        searchButton = view.findViewById(R.id.searchButton);
        searchResetButton = view.findViewById(R.id.searchResetButton);
        srchAdvancedBtn = view.findViewById(R.id.srchAdvancedBtn);
        srchAdvancedLayout = view.findViewById(R.id.srchAdvancedLayout);
        // Declared final so the anonymous listeners below can read it; its saved country, state
        // and city ids are passed to each loader.
        final SearchDto searchPref = Pref.getSearch(getActivity());

        // A null saved gender leaves both radios unchecked, and any gender other than F checks the
        // male radio.
        if (searchPref.getGender() != null) {
            if (UserProfileDto.Gender.F.equals(searchPref.getGender())) {
                srchFemaleRb.setChecked(true);
            } else {
                srchMaleRb.setChecked(true);
            }
        }
        // Set from the no_preference string before any spinner is loaded.
        MasterDataDto.setEmptyName(getString(R.string.no_preference));
        // Appending an empty string turns the saved age into text for the field.
        ageFromEt.setText(searchPref.getAgeFrom() + "");
        ageToEt.setText(searchPref.getAgeTo() + "");
        MasterDataLoader.loadCountries(countrySpn, searchPref.getCountry());
        // loadStates reads countrySpn's current selection and loadCities reads stateSpn's, so they
        // run in this order after loadCountries.
        loadStates(searchPref);
        loadCities(searchPref);
        // On a country change super.onSelect runs first, then the state list is rebuilt from the
        // new country selection; the city list is reloaded only through the state spinner's
        // listener.
        countrySpn.setSelectListener(new MasterDataMultiSelectListener() {
            @Override
            public void onSelect(MultiSelectSpinner spinner, DialogInterface dialogInterface, Object item, int position, boolean selected) {
                super.onSelect(spinner, dialogInterface, item, position, selected);
                loadStates(searchPref);
            }
        });
        stateSpn.setSelectListener(new MasterDataMultiSelectListener() {
            @Override
            public void onSelect(MultiSelectSpinner spinner, DialogInterface dialogInterface, Object item, int position, boolean selected) {
                super.onSelect(spinner, dialogInterface, item, position, selected);
                loadCities(searchPref);
            }
        });

        srchAdvancedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srchAdvancedLayout.setVisibility(View.VISIBLE);
                srchAdvancedBtn.setVisibility(View.GONE);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchDto searchDto = new SearchDto();
                // With neither radio checked, getCheckedRadioButtonId returns -1, so neither
                // branch runs and the gender stays unset.
                int genderCheckedId = srchGenderRg.getCheckedRadioButtonId();
                if (genderCheckedId == R.id.srchFemaleRb) {
                    searchDto.setGender(UserProfileDto.Gender.F);
                } else if (genderCheckedId == R.id.srchMaleRb) {
                    searchDto.setGender(UserProfileDto.Gender.M);
                }
                // Age, country, state, city and the online flag are sent only when the advanced
                // section is showing. Otherwise the search carries just the gender.
                if (srchAdvancedLayout.getVisibility() == View.VISIBLE) {
                    // An empty age field sets no bound.
                    String ageFrom = ageFromEt.getText().toString();
                    String ageTo = ageToEt.getText().toString();
                    searchDto.setAgeFrom(StringUtil.isBlank(ageFrom) ? null : Integer.valueOf(ageFrom));
                    searchDto.setAgeTo(StringUtil.isBlank(ageTo) ? null : Integer.valueOf(ageTo));
                    searchDto.setCountry(getAsList(countrySpn));
                    searchDto.setState(getAsList(stateSpn));
                    searchDto.setCity(getAsList(citySpn));
                    searchDto.setIsOnlineUsersOnly(srchOnlineOnlySwt.isChecked());
                }
                // Saved before leaving, so the next visit prefills the form from this search.
                Pref.saveSearch(getActivity(), searchDto);
                ProfileListFragment profileListFragment = ProfileListFragment.getInstance(searchDto);
                // Replaces this fragment with the result list built from the same DTO.
                FragmentUtil.replaceFragment(SearchCustomFragment.this, profileListFragment);
            }
        });

        searchResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset leaves the online-only switch and the advanced section's visibility as
                // they are.
                srchFemaleRb.setChecked(false);
                srchMaleRb.setChecked(false);
                srchGenderRg.clearCheck();
                ageFromEt.setText("0");
                ageToEt.setText("100");
                // Selecting item 0 returns each spinner to its no-preference entry.
                countrySpn.setSelection(0);
                stateSpn.setSelection(0);
                citySpn.setSelection(0);
            }
        });
    }

    /**
     * Gathers the ids of the selected states, casting each item to StateDto, and hands them with
     * the saved city ids to MasterDataLoader to fill citySpn.
     */
    private void loadCities(SearchDto searchPref) {
        List<Integer> stateIds = new ArrayList<>();
        for (Object o : stateSpn.getSelectedItems()) {
            stateIds.add(((StateDto) o).getId());
        }
        MasterDataLoader.loadCities(citySpn, stateIds, searchPref.getCity());
    }

    /**
     * Same pattern as loadCities one level up: the selected CountryDto ids and the saved state ids
     * fill stateSpn.
     */
    private void loadStates(SearchDto searchPref) {
        List<Integer> countryIds = new ArrayList<>();
        for (Object o : countrySpn.getSelectedItems()) {
            countryIds.add(((CountryDto) o).getId());
        }
        MasterDataLoader.loadStates(stateSpn, countryIds, searchPref.getState());
    }

    /**
     * Turns a spinner's selection into a list of MasterDataDto ids, dropping any EMPTY_ID entry,
     * and returns null rather than an empty list when no other item is chosen. Example: a
     * selection holding only the EMPTY_ID item gives null, while items with ids 4 and 9 give [4,
     * 9].
     */
    private List<Integer> getAsList(Spinner spinner) {
        List<Integer> idList;
        if (spinner instanceof MultiSelectSpinner) {
            MultiSelectSpinner multiSelectSpinner = (MultiSelectSpinner) spinner;
            List<Object> selection = multiSelectSpinner.getSelectedItems();
            idList = new ArrayList<>();
            for (Object o : selection) {
                Integer id = ((MasterDataDto) o).getId();
                // id is an Integer compared with the int EMPTY_ID, so it is unboxed and compared
                // by value.
                if (id != MasterDataDto.EMPTY_ID) {
                    idList.add(id);
                }
            }
            if (idList.isEmpty()) {
                idList = null;
            }
        } else {
            // A plain Spinner has a single selection, giving null for EMPTY_ID and otherwise a
            // one-element list.
            Integer id = ((MasterDataDto) spinner.getSelectedItem()).getId();
            if (id == MasterDataDto.EMPTY_ID) {
                idList = null;
            } else {
                idList = new ArrayList<>();
                idList.add(id);
            }
        }
        return idList;
    }
}
