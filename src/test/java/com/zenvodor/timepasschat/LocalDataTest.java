/*
 * Checks two pieces of local data. MasterDataLoader fills single and multi-select spinners from
 * bundled master data, with the empty entry first; it selects by id or falls back to that entry.
 * ShortlistDs finds rows by profile and type and deletes one row by id or every row of a
 * profile-and-type pair.
 */
package com.zenvodor.timepasschat;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Spinner;

import com.zenvodor.commons.view.MultiSelectSpinner;
import com.zenvodor.timepasschat.db.ds.ShortlistDs;
import com.zenvodor.timepasschat.db.model.Shortlist;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.StateDto;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.helper.MasterDataLoader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocalDataTest extends AppTestBase {

    @Test
    public void loaderPutsTheEmptyEntryFirstAndSelectsByIdOrFallsBackToIt() {
        Context themed = new ContextThemeWrapper(context(), R.style.AppTheme);
        // Sets the text of the leading empty entry that the loader adds to each list.
        MasterDataDto.setEmptyName("Please select...");
        Spinner spinner = new Spinner(themed);
        // Country id 3 is selected, which puts "United Kingdom" at position 3, right after the
        // empty entry.
        MasterDataLoader.loadCountries(spinner, (CountryDto) new CountryDto().withId(3));
        assertEquals("Please select... India United Kingdom United States", items(spinner));
        assertEquals("United Kingdom", spinner.getSelectedItem().toString());
        // A null state leaves the empty entry, position 0, selected.
        MasterDataLoader.loadStates(spinner, 3, (StateDto) null);
        assertEquals("Please select... England Scotland Wales", items(spinner));
        assertEquals(0, spinner.getSelectedItemPosition());
        // A city id not found among that state's cities also falls back to position 0.
        MasterDataLoader.loadCities(spinner, 7, Collections.singletonList(99));
        assertEquals(0, spinner.getSelectedItemPosition());

        // Several countries' states in the order asked; unknown ids are dropped, none left gives the empty entry.
        MasterDataDto.setEmptyName("No Preference");
        MultiSelectSpinner multi = new MultiSelectSpinner(themed);
        // Selected states follow the order of the countries asked for, 3 before 1. The unknown id
        // 99 is dropped, and ids 2 and 8 remain.
        MasterDataLoader.loadStates(multi, Arrays.asList(3, 1), Arrays.asList(2, 8, 99));
        assertEquals("[Scotland, Maharashtra]", multi.getSelectedItems().toString());
        MasterDataLoader.loadStates(multi, Collections.singletonList(1), Collections.singletonList(99));
        assertEquals("[No Preference]", multi.getSelectedItems().toString());
        // An empty country list with a null selection still yields the empty entry.
        MasterDataLoader.loadCities(multi, Collections.<Integer>emptyList(), null);
        assertEquals("[No Preference]", multi.getSelectedItems().toString());
    }

    @Test
    public void shortlistRowsAreMatchedByProfileAndTypeAndDeletedByPairOrById() {
        ShortlistDs shortlists = new ShortlistDs();
        // Only the row returned here has an id; it is used to delete that one row.
        Shortlist first = shortlists.create(row(5L, ShortlistType.LIKE));
        shortlists.create(row(5L, ShortlistType.LIKE));
        shortlists.create(row(5L, ShortlistType.SHORTLIST));
        shortlists.create(row(5L, ShortlistType.SHORTLIST));
        shortlists.create(row(6L, ShortlistType.SHORTLIST));
        assertFalse(shortlists.exists(6L, ShortlistType.LIKE));
        // Deleting by id removes exactly one row, so its twin LIKE row for profile 5 remains.
        assertEquals(1, shortlists.delete(first));
        assertTrue(shortlists.exists(5L, ShortlistType.LIKE));
        // Without an id every row of the pair goes (a confirmation adds a row each time).
        assertEquals(2, shortlists.delete(row(5L, ShortlistType.SHORTLIST)));
        assertFalse(shortlists.exists(5L, ShortlistType.SHORTLIST));
        assertTrue(shortlists.exists(6L, ShortlistType.SHORTLIST));
        // Five rows were created, minus 1 deleted by id and 2 by pair, which leaves 2.
        assertEquals(2, shortlists.readAll().size());
    }

    /**
     * Builds a row without an id, so a delete matches on the profile and type pair.
     */
    private static Shortlist row(Long profileId, ShortlistType type) {
        Shortlist row = new Shortlist();
        row.setUserProfileId(profileId);
        row.setShortlistType(type);
        return row;
    }

    /**
     * Joins every adapter entry's text with spaces.
     */
    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return String.join(" ", items);
    }
}
