/*
 * Runs the location page of the account steps: three spinners for country, state and city are
 * filled in a cascade, and each one preselects the value already stored in the shared
 * userProfileDto. Loading countries starts the chain. Picking a country other than the first entry
 * loads its states, and picking a state loads its cities. validate checks the three spinners in
 * order and passes when the toast validator reports nothing. updateUserProfile then copies the
 * three selected items back into the profile.
 */
package com.zenvodor.timepasschat.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zenvodor.commons.ui.validator.ToastOnEmptyValidator;
import com.zenvodor.commons.ui.validator.ViewValidator;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.StateDto;
import com.zenvodor.timepasschat.helper.MasterDataLoader;
import com.zenvodor.timepasschat.ui.validator.MasterDataSpinnerValidator;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountLocationHandler extends BasePageHandlerFragment {
    private Spinner countrySpn;
    private Spinner stateSpn;
    private Spinner citySpn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_frg_account_location, container, false);
    }

    @Override
    public void onViewCreatedInternal(View view, Bundle savedInstanceState) {
        super.onViewCreatedInternal(view, savedInstanceState);
        countrySpn = (Spinner) getView().findViewById(R.id.actCountrySpn);
        stateSpn = (Spinner) getView().findViewById(R.id.actStateSpn);
        citySpn = (Spinner) getView().findViewById(R.id.actCitySpn);

        // The placeholder label is set from the localized string before any spinner is loaded.
        MasterDataDto.setEmptyName(getString(R.string.please_select));

        MasterDataLoader.loadCountries(countrySpn, userProfileDto.getCountry());

        countrySpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, so choosing the first entry loads no states and the state
                // spinner keeps whatever items it already held.
                if (position != 0) {
                    MasterDataLoader.loadStates(stateSpn, ((CountryDto) countrySpn.getItemAtPosition(position)).getId(), userProfileDto.getState());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        stateSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the country spinner: position 0 loads no cities.
                if (position != 0) {
                    MasterDataLoader.loadCities(citySpn, ((StateDto) stateSpn.getItemAtPosition(position)).getId(), userProfileDto.getCity());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setPrevNextListeners(R.id.act2PreviousBtn, R.id.act2NextBtn);
    }

    @Override
    public boolean validate() {
        // LinkedHashMap keeps insertion order, so the checks run country, then state, then city,
        // each with its own message.
        Map<ViewValidator, Integer> viewsMap = new LinkedHashMap<ViewValidator, Integer>();
        viewsMap.put(new MasterDataSpinnerValidator(countrySpn), R.string.country_required);
        viewsMap.put(new MasterDataSpinnerValidator(stateSpn), R.string.state_required);
        viewsMap.put(new MasterDataSpinnerValidator(citySpn), R.string.city_required);

        return !ToastOnEmptyValidator.toastIfInvalid(getActivity(), viewsMap);
    }

    @Override
    public void updateUserProfile() {
        // The casts assume each spinner's adapter holds the matching DTO type.
        userProfileDto.setCountry((CountryDto) countrySpn.getSelectedItem());
        userProfileDto.setState((StateDto) stateSpn.getSelectedItem());
        userProfileDto.setCity((CityDto) citySpn.getSelectedItem());
    }
}
