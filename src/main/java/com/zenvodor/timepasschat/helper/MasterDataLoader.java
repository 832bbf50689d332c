/*
 * Fills spinners and summary text views with master data (countries, states, cities, ages) and
 * with enum constants. Data comes from MasterDataDs, and every master-data spinner goes through
 * loadSpinner, which puts an id-0 empty entry first and selects items by id. MultiSelectSpinner
 * instances receive the full selection, while plain spinners use only its first element. Text
 * views show the chosen items one per line, or the empty name when there are none.
 */
package com.zenvodor.timepasschat.helper;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvodor.commons.view.MultiSelectSpinner;
import com.zenvodor.timepasschat.db.ds.MasterDataDs;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.MasterData;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.StateDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MasterDataLoader {
    /**
     * Ages 18 to 100 inclusive (83 entries), shared by every age spinner; index i holds age 18 +
     * i.
     */
    private static final List<Integer> AGE_LIST = new ArrayList<Integer>();

    static {
        int MAX_AGE = 100;
        for(int age=18; age<=MAX_AGE; age++) {
            AGE_LIST.add(age);
        }
    }

    //region Age Filter
    public static void loadAge(TextView textView, Integer minValue, Integer maxValue) {
        if(minValue == null || maxValue == null) {
            // Either bound missing means no filter and shows the empty name; otherwise both bounds
            // are printed, e.g. 20 and 30 give "20 to 30".
            textView.setText(MasterDataDto.getEmptyName());
        } else {
            textView.setText(minValue + " to " + maxValue);
        }
    }

    public static void loadAge(Spinner spinner, Integer age) {
        ArrayAdapter<Integer> spinnerArrayAdapter = new ArrayAdapter<Integer>(spinner.getContext(), android.R.layout.simple_spinner_item, AGE_LIST);

        spinner.setAdapter(spinnerArrayAdapter);
        // The position is the age's index in AGE_LIST, so age 25 selects position 7.
        spinner.setSelection(AGE_LIST.indexOf(age));
    }
    //endregion

    //region Country Filter
    public static void loadCountries(TextView textView, List<Integer> selected) {
        loadTextView(textView, new MasterDataDs().findCountries(selected));
    }

    public static void loadCountries(Spinner spinner) {
        // With no preselection, loadSpinner selects the empty entry.
        loadCountries(spinner, Collections.<Integer>emptyList());
    }

    public static void loadCountries(Spinner spinner, CountryDto selected) {
        loadSpinner(spinner, selected, CountryDto.class, new MasterDataDs().getAllCountries());
    }

    public static void loadCountries(Spinner spinner, List<Integer> selected) {
        loadSpinner(spinner, selected, CountryDto.class, new MasterDataDs().getAllCountries());
    }
    //endregion

    //region State Filter
    public static void loadStates(TextView textView, List<Integer> selected) {
        loadTextView(textView, new MasterDataDs().findStates(selected));
    }

    public static void loadStates(Spinner spinner, Integer countryId) {
        loadStates(spinner, countryId, Collections.<Integer>emptyList());
    }

    public static void loadStates(Spinner spinner, Integer countryId, StateDto selected) {
        loadSpinner(spinner, selected, StateDto.class, new MasterDataDs().getStates(countryId));
    }

    public static void loadStates(Spinner spinner, Integer countryId, List<Integer> selected) {
        loadSpinner(spinner, selected, StateDto.class, new MasterDataDs().getStates(countryId));
    }

    /**
     * The states of all given countries are concatenated, in the order of countryIds, into one
     * list before the empty entry is added.
     */
    public static void loadStates(Spinner spinner, List<Integer> countryIds, List<Integer> selected) {
        List<StateDto> states = new ArrayList<>();

        for(Integer countryId : countryIds) {
            states.addAll(new MasterDataDs().getStates(countryId));
        }

        loadSpinner(spinner, selected, StateDto.class, states);
    }
    //endregion

    //region City Filter
    public static void loadCities(TextView textView, List<Integer> selected) {
        loadTextView(textView, new MasterDataDs().findCity(selected));
    }

    public static void loadCities(Spinner spinner, Integer stateId) {
        loadCities(spinner, stateId, Collections.<Integer>emptyList());
    }

    public static void loadCities(Spinner spinner, Integer stateId, CityDto selected) {
        loadSpinner(spinner, selected, CityDto.class, new MasterDataDs().getCities(stateId));
    }

    public static void loadCities(Spinner spinner, Integer stateId, List<Integer> selected) {
        loadSpinner(spinner, selected, CityDto.class, new MasterDataDs().getCities(stateId));
    }

    /**
     * The cities of all given states are merged in stateIds order, as for states, so one spinner
     * can offer choices from several states.
     */
    public static void loadCities(Spinner spinner, List<Integer> stateIds, List<Integer> selected) {
        List<CityDto> cities = new ArrayList<>();

        for(Integer stateId : stateIds) {
            cities.addAll(new MasterDataDs().getCities(stateId));
        }

        loadSpinner(spinner, selected, CityDto.class, cities);
    }
    //endregion

    public static <T extends MasterData> void loadEnums(TextView textView, List<T> selected) {
        loadTextView(textView, selected);
    }

    private static <T extends MasterData> void loadSpinner(Spinner spinner, MasterData selected, Class<T> className, List<T> dropdownList) {
        // A single selection becomes a one-element id list; a null selection becomes a list
        // holding null, which selects the empty entry on plain spinners.
        loadSpinner(spinner, Arrays.asList((selected!=null ? selected.getId() : null)), className, dropdownList);
    }

    private static <T extends MasterData> void loadSpinner(Spinner spinner, List<Integer> selected, Class<T> className, List<T> dropdownList) {
        // The empty entry is inserted into the given list itself, and only when the list is empty
        // or does not already start with id 0, so reloading the same list adds no second one. For
        // example, ids [5, 7] become [0, 5, 7].
        if(dropdownList.size() == 0 || dropdownList.get(0).getId() != 0) {
            T emptyMasterData = MasterDataDto.getEmpty(className);
            dropdownList.add(0, emptyMasterData); //this is added to select empty value.
        }

        //Create an ArrayAdapter using the list and a default spinner layout
        ArrayAdapter<T> spinnerArrayAdapter = new ArrayAdapter<T>(spinner.getContext(), android.R.layout.simple_spinner_item, dropdownList);

        spinner.setAdapter(spinnerArrayAdapter);

        if(spinner instanceof MultiSelectSpinner) {
            // A null or empty selection becomes [0], the empty entry.
            List<Integer> finalSelected = selected==null || selected.isEmpty() ? Arrays.asList(0) : selected;
            boolean isMatched = ((MultiSelectSpinner) spinner).setSelectedItems(finalSelected);
            if(!isMatched) {
                //the selected items are not in the list; fall back to the empty selection.
                ((MultiSelectSpinner) spinner).setSelectedItems(Arrays.asList(0));
            }
        } else {
            // Plain spinners select only the first id; with none, the position falls back to 0,
            // the empty entry.
            spinner.setSelection(getIndex(dropdownList, selected!=null && !selected.isEmpty() ? selected.get(0) : null));
        }
    }

    /**
     * Linear search that compares each element with equals against the selected value; null or no
     * match yields 0, the first position.
     */
    private static <T> int getIndex(List<T> list, Object selected) {
        if(selected != null) {
            for(int i = 0, count = list.size(); i < count; i++) {
                T t = list.get(i);
                if(t.equals(selected))
                    return i;
            }
        }
        return 0;
    }

    private static void loadTextView(TextView textView, List<? extends MasterData> masterDataDtoList) {
        if(masterDataDtoList != null && !masterDataDtoList.isEmpty()) {
            // Items are joined with newlines using their toString, so two selected cities display
            // on two lines.
            textView.setText(TextUtils.join("\n", masterDataDtoList));
        } else {
            textView.setText(MasterDataDto.getEmptyName());
        }
    }

    public static <T> void loadEnum(Spinner spinner, Class<T> className, T selected) {
        loadEnum(spinner, className, Arrays.asList(selected));
    }

    public static <T> void loadEnum(Spinner spinner, Class<T> className, List<T> selected) {
		// The dropdown is the enum's constants in declaration order; no empty entry is added, so
		// position 0 is the first constant.
		List<T> dropdownList = Arrays.asList(className.getEnumConstants());

		//Create an ArrayAdapter using the list and a default spinner layout
		ArrayAdapter<T> spinnerArrayAdapter = new ArrayAdapter<T>(spinner.getContext(), android.R.layout.simple_spinner_item, dropdownList);

        spinner.setAdapter(spinnerArrayAdapter);

		if(spinner instanceof MultiSelectSpinner) {
			// With no selection, the multi-select spinner gets the first constant, matching the
			// position 0 chosen for plain spinners below.
			if(selected == null || selected.isEmpty()) {
				((MultiSelectSpinner) spinner).setSelectedItems(Arrays.asList(className.getEnumConstants()[0]));
			} else {
				((MultiSelectSpinner) spinner).setSelectedItems(selected);
			}
		} else {
			if(selected == null || selected.isEmpty()) {
				spinner.setSelection(0);
			} else {
				// Only the first selected constant is used; a value not found in the list selects
				// position 0.
				spinner.setSelection(getIndex(dropdownList, selected.get(0)));
			}
		}
    }
}
