/*
 * Reads reference lists of countries, states and cities, each sorted by its name column. Each
 * method names a table and a sort column and passes a small reader that turns one row into a DTO.
 * States are filtered by country, cities by state, and the find methods select by lists of ids
 * through the inherited findById. The readers look up column positions on every row, so their
 * readColumnIndex methods are left empty.
 */
package com.zenvodor.timepasschat.db.ds;

import android.database.Cursor;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.StateDto;

import java.util.List;

public class MasterDataDs extends BaseDs{

    public MasterDataDs() {
        // Uses the context-only constructor; each query supplies its own table name.
        super(GlobalApp.getAppContext());
    }

    public List<CountryDto> getAllCountries() {
        return selectStar("country", "country_name", new CountryCursor());
    }

    public List<StateDto> getStates(Integer countryId) {
        String whereClause = "country_id = ?";
        // The id is bound as text. A null countryId is concatenated as the string "null" rather
        // than throwing.
        String[] params = new String[]{countryId + ""};
        return selectStar("state", "state_name", whereClause, params, new StateCursor());
    }

    public List<CityDto> getCities(Integer stateId) {
        String whereClause = "state_id = ?";
        String[] params = new String[]{stateId + ""};
        return selectStar("city", "city_name", whereClause, params, new CityCursor());
    }

    private static class CountryCursor implements CursorReader<CountryDto>{

        @Override
        public void readColumnIndex(Cursor cursor) {}

        @Override
        public CountryDto getFromCursor(Cursor cursor) {
            CountryDto country = new CountryDto();
            // getColumnIndex returns -1 for a missing column, unlike the getColumnIndexOrThrow
            // used by the other readers.
            country.setId(cursor.getInt(cursor.getColumnIndex("country_id")));
            country.setName(cursor.getString(cursor.getColumnIndex("country_name")));
            return country;
        }
    }

    private static class StateCursor implements CursorReader<StateDto>{

        @Override
        public void readColumnIndex(Cursor cursor) {}

        @Override
        public StateDto getFromCursor(Cursor cursor) {
            StateDto state = new StateDto();
            state.setId(cursor.getInt(cursor.getColumnIndex("state_id")));
            state.setName(cursor.getString(cursor.getColumnIndex("state_name")));
            return state;
        }
    }

    private static class CityCursor implements CursorReader<CityDto>{

        @Override
        public void readColumnIndex(Cursor cursor) {}

        @Override
        public CityDto getFromCursor(Cursor cursor) {
            CityDto city = new CityDto();
            city.setId(cursor.getInt(cursor.getColumnIndex("city_id")));
            city.setName(cursor.getString(cursor.getColumnIndex("city_name")));
            return city;
        }
    }

    /**
     * Each find method reuses the matching reader and sorts by that table's name column, just as
     * the getters do.
     */
    public List<CountryDto> findCountries(List<Integer> idList) {
        return findById("country", "country_name", idList, new CountryCursor());
    }

    public List<StateDto> findStates(List<Integer> idList) {
        return findById("state", "state_name", idList, new StateCursor());
    }

    public List<CityDto> findCity(List<Integer> idList) {
        return findById("city", "city_name", idList, new CityCursor());
    }
}
