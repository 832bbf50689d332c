/*
 * Robolectric tests of the search screen against the backend replacement. search() creates five
 * other users with chosen ages, genders and places, logs in as a male user and opens the search
 * screen from home; each test then taps through the screen. results() waits for the first page of
 * the list and returns its ids. Those ids are cut down with retainAll to the five users made here,
 * because the list may also hold profiles that this test did not create. The backend returns
 * matches newest first, so expected lists run from the last created user back to the first.
 */
package com.zenvodor.timepasschat;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvodor.commons.view.MultiSelectSpinner;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.ProfileFragment;
import com.zenvodor.timepasschat.ui.fragment.ProfileListFragment;
import com.zenvodor.timepasschat.ui.fragment.SearchFacadeFragment;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.M;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    /** Me: male in India / Karnataka / Bengaluru; a, b, c, d female, e male. */
    private User a, b, c, d, e;

    /**
     * Must run first in each test, since it fills the fields a to e that the expectations use; the
     * creation order here fixes the newest-first order of results.
     */
    private HomeActivity search() throws Exception {
        User me = newUser("Mohan", 30, M, 1, 1, 1);
        a = newUser("Anu", 25, F, 1, 1, 1);
        b = newUser("Bina", 28, F, 1, 1, 2);
        c = newUser("Chitra", 22, F, 1, 2, 4);
        d = newUser("Dora", 24, F, 3, 7, 19);
        e = newUser("Eshan", 25, M, 1, 1, 1);
        logInApp(me);
        HomeActivity home = startHome();
        // Tapping Search on home opens the search facade, where the one-tap buttons live.
        click(home, R.id.homeSearchTv);
        return home;
    }

    @Test
    public void oneTapSearchesWithTheSavedGenderBoxThenByIdThenAProfileOpens() throws Exception {
        HomeActivity home = search();
        ((CheckBox) home.findViewById(R.id.srchFemaleChk)).setChecked(true);
        int[] buttons = {R.id.srchMyCountryBtn, R.id.srchMyStateBtn, R.id.srchMyCityBtn, R.id.srchOnlineUsersBtn};
        // Row i holds the expected female users for buttons[i], newest first. Country, state and
        // city each narrow to the logged-in user's place, while the online button ignores place
        // and so also finds d; e is dropped by the female box.
        User[][] found = {{c, b, a}, {b, a}, {a}, {d, c, b, a}};
        for (int i = 0; i < buttons.length; i++) {
            // The screen is made anew each time: the female box comes back from the saved gender.
            assertTrue(((CheckBox) home.findViewById(R.id.srchFemaleChk)).isChecked());
            click(home, buttons[i]);
            List<Long> shown = results(home);
            // retainAll keeps the order of shown, so the comparison still checks the newest-first
            // order.
            shown.retainAll(ids(a, b, c, d, e));
            assertEquals(ids(found[i]), shown);
            // Going back to the facade lets the next button be tapped on a freshly built screen.
            home.onBackPressed();
            settle();
        }

        click(home, R.id.srchByProfileIdBtn);
        // A blank answer runs no search: the screen stays on the facade.
        answerIdPrompt("  ");
        assertTrue(currentFragment(home) instanceof SearchFacadeFragment);
        click(home, R.id.srchByProfileIdBtn);
        answerIdPrompt(String.valueOf(e.id));
        // e is male yet is found although the female box is checked, so the id search carries no
        // gender filter.
        assertEquals(ids(e), results(home));
        // Tapping the first row opens that profile, whose name is shown in capitals.
        list(home).performItemClick(list(home).getChildAt(0), 0, 0);
        settle();
        assertTrue(currentFragment(home) instanceof ProfileFragment);
        assertEquals("ESHAN", text(home, R.id.prfNameTv));
    }

    @Test
    public void customFormKeepsNoPreferenceApartSearchesSavesRestoresAndResets() throws Exception {
        HomeActivity home = search();
        click(home, R.id.srchCustomSearchBtn);
        ((RadioButton) home.findViewById(R.id.srchFemaleRb)).setChecked(true);
        click(home, R.id.srchAdvancedBtn);
        type(home, R.id.srchAgeFromEt, "20");
        type(home, R.id.srchAgeToEt, "26");
        MultiSelectSpinner country = home.findViewById(R.id.srchCountrySpn);
        MultiSelectSpinner state = home.findViewById(R.id.srchStateSpn);
        // A new custom form starts with country at No Preference.
        assertEquals("[No Preference]", selected(country));

        // Item 0, "no preference", never stands beside a real choice, nor is the selection ever empty.
        AlertDialog dialog = open(country);
        // Item 1 is India; choosing it unchecks item 0.
        tap(dialog, 1);
        assertEquals("[India]", selected(country));
        assertFalse(dialog.getListView().isItemChecked(0));
        // Deselecting the only real choice brings No Preference back rather than leaving the
        // selection empty.
        tap(dialog, 1);
        assertEquals("[No Preference]", selected(country));
        assertTrue(dialog.getListView().isItemChecked(0));
        tap(dialog, 2);
        // Tapping item 0 clears the real choice made just before.
        tap(dialog, 0);
        assertEquals("[No Preference]", selected(country));
        // Leaves India selected, so the state list below is filled for it.
        tap(dialog, 1);
        dialog.dismiss();
        dialog = open(state);
        // The state list is loaded for the chosen country, so its count depends on the selection
        // made above.
        assertEquals(4, dialog.getListView().getCount());
        tap(dialog, 1);
        dialog.dismiss();
        assertEquals(4, open((MultiSelectSpinner) home.findViewById(R.id.srchCitySpn)).getListView().getCount());

        // The search runs from the custom form with all the filters set above.
        click(home, R.id.searchButton);
        List<Long> shown = results(home);
        shown.retainAll(ids(a, b, c, d, e));
        // Women aged 20 to 26 in the chosen country and state: b (28) fails on age, c is in
        // another state and d in another country, leaving a.
        assertEquals(ids(a), shown);
        SearchDto saved = Pref.getSearch(home);
        // The city left at No Preference is saved as null, while the chosen country and state are
        // saved as one-element id lists.
        assertEquals(Arrays.asList(F, 20, 26, Collections.singletonList(1), Collections.singletonList(1), null),
                Arrays.asList(saved.getGender(), saved.getAgeFrom(), saved.getAgeTo(), saved.getCountry(), saved.getState(), saved.getCity()));

        // Back on the form, the fields are filled again from the saved search.
        home.onBackPressed();
        settle();
        assertTrue(((RadioButton) home.findViewById(R.id.srchFemaleRb)).isChecked());
        assertEquals("26", text(home, R.id.srchAgeToEt));
        assertEquals("[Karnataka]", selected(home.findViewById(R.id.srchStateSpn)));

        // An emptied age field sets no bound.
        click(home, R.id.srchAdvancedBtn);
        // With the lower age field emptied, only the upper bound of 26 applies: b (28) is still
        // out and c is still in another state, so a alone remains.
        type(home, R.id.srchAgeFromEt, "");
        click(home, R.id.searchButton);
        shown = results(home);
        shown.retainAll(ids(a, b, c, d, e));
        assertEquals(ids(a), shown);
        home.onBackPressed();
        settle();

        // Reset, then a search without the advanced part: the unset filters are no longer saved.
        click(home, R.id.searchResetButton);
        // After reset no gender radio button is checked (-1).
        assertEquals(-1, ((RadioGroup) home.findViewById(R.id.srchGenderRg)).getCheckedRadioButtonId());
        // The reset form shows ages 0 and 100, yet the search saved after it holds a lower bound
        // of 18.
        assertEquals("0 100", text(home, R.id.srchAgeFromEt) + " " + text(home, R.id.srchAgeToEt));
        assertEquals("[No Preference]", selected(home.findViewById(R.id.srchCountrySpn)));
        click(home, R.id.searchButton);
        saved = Pref.getSearch(home);
        // Without the advanced part, country, state and city are saved as null rather than carried
        // over from the earlier search.
        assertEquals(Arrays.asList(null, 18, 100, null, null, null), Arrays.asList(saved.getGender(), saved.getAgeFrom(),
                saved.getAgeTo(), saved.getCountry(), saved.getState(), saved.getCity()));
    }

    /** The ids of the first page of results, once it has arrived. */
    private static List<Long> results(HomeActivity home) {
        // Only the first page is read. The list must already be the results fragment, and the wait
        // below needs at least one row to arrive.
        assertTrue(currentFragment(home) instanceof ProfileListFragment);
        ListView list = list(home);
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        return ids(list);
    }

    private static void answerIdPrompt(String id) {
        // The id prompt's text field is the first child of the dialog's custom panel.
        ViewGroup custom = latestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(id);
        confirm();
    }

    private static AlertDialog open(MultiSelectSpinner spinner) {
        spinner.performClick();
        settle();
        return (AlertDialog) latestDialog();
    }

    private static void tap(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The child at an index matches the item at that position only while the list shows its
        // rows from the top.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    private static String selected(MultiSelectSpinner spinner) {
        // The selection is compared as its List.toString text, e.g. "[India]".
        return spinner.getSelectedItems().toString();
    }
}
