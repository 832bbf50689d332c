/*
 * Runs the shared library and a few app helpers under Robolectric in four independent tests. The
 * first covers date parsing and formatting, age, null-aware range checks, collection helpers and
 * the account read from a token's claims. The second covers preferences and the CSV table loader
 * against an in-memory SQLite database. The third covers input validators, the date-picker field
 * and the multi-select spinner. The last starts the home activity to check the language switch,
 * the ad banner, fragment swapping and a city lookup answered over the network.
 */
package com.zenvodor.timepasschat;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.zenvodor.commons.collection.CollectionUtil;
import com.zenvodor.commons.db.CsvDbLoader;
import com.zenvodor.commons.jwt.Jwt;
import com.zenvodor.commons.lang.Check;
import com.zenvodor.commons.locale.LocaleHelper;
import com.zenvodor.commons.pref.PreferenceUtil;
import com.zenvodor.commons.time.DateUtil;
import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.commons.ui.validator.*;
import com.zenvodor.commons.view.EditTextDatePicker;
import com.zenvodor.commons.view.MasterDataMultiSelectListener;
import com.zenvodor.commons.view.MultiSelectSpinner;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.db.schema.Contract;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.service.LocationService;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.HomeFragment;
import com.zenvodor.timepasschat.ui.fragment.LoginFragment;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommonsTest extends AppTestBase {

    @Test
    public void datesChecksCollectionsAndTheTokenClaims() throws Exception {
        // Parsing and then formatting the same pattern returns the input unchanged. A string in
        // another pattern parses to null instead of throwing.
        assertEquals("05/03/2024", DateUtil.ddMMyyyy(DateUtil.ddMMyyyy("05/03/2024")));
        assertNull(DateUtil.ddMMyyyy("2024-03-05"));
        // GregorianCalendar months are zero-based, so 2 is March, and 14:30 is shown in 12-hour
        // form as 02:30 PM.
        assertEquals("05-Mar 02:30 PM", DateUtil.ddMMMhhmm(new GregorianCalendar(2024, 2, 5, 14, 30).getTime()));
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        assertEquals(20, DateUtil.calculateAge(birthday.getTime()));
        // With the date exactly 20 years back the age is 20. One day later, the 20th birthday is
        // still tomorrow, so the age drops to 19.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, DateUtil.calculateAge(birthday.getTime()));
        // A null Boolean counts as false. The range includes its lower bound (5 in 5..9), and a
        // null value lies in no range.
        assertTrue(Check.isFalse(null) && Check.between(5L, 5, 9) && !Check.between(null, 5, 9));
        // Both ends are included, so 3..5 yields three values, each turned into its string.
        assertEquals(Arrays.asList("3", "4", "5"), Arrays.asList(CollectionUtil.toStringArray(CollectionUtil.getValueBetween(3, 5))));
        // JSON numbers come back as strings, so 7 becomes "7".
        assertEquals(Arrays.asList("a1", "7"), CollectionUtil.jsonArrayToList("[\"a1\",7]"));

        // AuthHelper reads the account from the claims of the backend's token.
        User user = newUser("Ravi", 30, UserProfileDto.Gender.M, 1, 1, 1);
        // A null context is passed throughout and the helpers still work here.
        AuthHelper.login(null, user.token);
        assertEquals(user.email, AuthHelper.getLoggedInUserEmail(null));
        assertTrue(AuthHelper.getLoggedInUserIdAsLong(null) > 0);
        // A later login reads its own token's claims.
        User other = newUser("Mala", 30, UserProfileDto.Gender.F, 1, 1, 1);
        AuthHelper.login(null, other.token);
        // The second login replaces the first account's id, not just its email.
        assertEquals(other.id, AuthHelper.getLoggedInUserIdAsLong(null));
        // A JWT's parts are base64url.
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"sub\":\"~~~~~~@mail.example\"}".getBytes(UTF_8));
        // Only the middle part carries the claim that is checked. The first and last parts are
        // fixed short strings that the parser does not need to be real.
        assertEquals("~~~~~~@mail.example", Jwt.getJwtClaims("e30." + payload + ".c2ln").get(Jwt.Claim.sub.name()));
    }

    @Test
    public void preferencesAndTheCsvLoader() {
        // A key never stored reads as an empty string, not null.
        assertEquals("", PreferenceUtil.get(null, "name"));
        PreferenceUtil.put(null, "count", 3);
        // A stored value wins over the default passed in (3 over 7).
        assertEquals(3, PreferenceUtil.get(null, "count", 7));
        // The stored time is now plus 2 days, which is 2 × 86,400,000 = 172,800,000 ms. The next
        // check allows one minute of slack.
        long next = PreferenceUtil.saveNextLaunch(null, 2);
        assertEquals(next, PreferenceUtil.getNextLaunch(null));
        assertTrue(Math.abs(next - System.currentTimeMillis() - 2 * 86400000L) < 60000);

        // The raw table is loaded anew each time; a bad row rolls the whole load back.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        String drop = "DROP TABLE IF EXISTS state";
        // Two loads still give 9 rows, not 18, because each reload runs the drop and the create
        // before inserting.
        for (int i = 0; i < 2; i++) {
            CsvDbLoader.reloadTable(db, drop, Contract.State.SQL_CREATE_TABLE, "INSERT INTO state VALUES (?,?,?,?)", R.raw.state);
            assertEquals(9, DatabaseUtils.queryNumEntries(db, "state"));
        }
        // The first CSV column fills the state_id column.
        assertEquals("Karnataka", DatabaseUtils.stringForQuery(db, "SELECT state_name FROM state WHERE state_id = 1", null));
        try {
            // This create statement adds a CHECK that rejects some rows of the file. The load
            // throws, and the table exists but holds 0 rows, so the rows inserted before the
            // failure were undone.
            CsvDbLoader.reloadTable(db, drop, "CREATE TABLE state (id INTEGER, name TEXT, country_id INTEGER CHECK (country_id = 1), geo_id INTEGER)",
                    "INSERT INTO state VALUES (?,?,?,?)", R.raw.state);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "state"));
        }
        db.close();
    }

    @Test
    public void validatorsDatePickerAndMultiSelectSpinner() {
        // A bare activity hosts the views and dialogs built below.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditText blank = editText(activity, " "), pwd = editText(activity, "secret1"), confirm = editText(activity, "secret2");
        assertFalse(new EmailEditTextValidator(editText(activity, "a@b")).isValid());
        // The second argument set to true lets a blank field pass; the one-argument form rejects
        // blank input.
        assertTrue(new PhoneNumberEditTextValidator(blank, true).isValid() && !new PhoneNumberEditTextValidator(blank).isValid());
        assertTrue(new PhoneNumberEditTextValidator(editText(activity, "+91 98450 12345")).isValid());
        // LinkedHashMap keeps insertion order, so the checks run and report in the order they were
        // put.
        Map<ViewValidator, Integer> checks = new LinkedHashMap<>();
        checks.put(new EmptyEditTextValidator(blank), R.string.app_name);
        checks.put(new PwdConfirmEditTextValidator(pwd, confirm), R.string.invalid_password);
        // Returns true because a check failed. Every failing field gets its own error, and the
        // toast shows the message of the last failing check.
        assertTrue(ToastOnEmptyValidator.toastIfInvalid(activity, checks));
        // A field holding only a space counts as empty.
        assertEquals(activity.getString(R.string.app_name), blank.getError().toString());
        // A password mismatch is reported on the confirmation field, not the first one.
        assertEquals(activity.getString(R.string.invalid_password), confirm.getError().toString());
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        // A tap opens the picker, at most 18 years back; the picked date is shown.
        EditTextDatePicker birthDate = new EditTextDatePicker(activity);
        birthDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(picker.getDatePicker().getMaxDate());
        // The picker's latest selectable date lies 18 years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, latest.get(Calendar.YEAR));
        // The month is zero-based here too: 2 is March.
        picker.updateDate(2000, 2, 5);
        picker.getButton(BUTTON_POSITIVE).performClick();
        // Runs the posted main-looper work so the chosen date reaches the field before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("05-Mar-2000", birthDate.getText().toString());

        // Item 0 means "no preference" and excludes the others.
        MultiSelectSpinner spinner = new MultiSelectSpinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("Any", "India", "Nepal", "Peru")));
        spinner.setSelectListener(new MasterDataMultiSelectListener());
        // Starts with item 0, "Any", selected.
        spinner.setSelection(0);
        spinner.performClick();
        ListView list = ((AlertDialog) latestDialog()).getListView();
        // Picking rows 1 and 3 drops "Any" from the selection.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3);
        assertEquals(Arrays.asList("India", "Peru"), spinner.getSelectedItems());
        // The single-item view joins the choices with ";" and a newline.
        assertEquals("India;\nPeru", spinner.getSelectedItem());
        assertFalse(list.isItemChecked(0));
        // Picking "Any" clears every other choice.
        list.performItemClick(null, 0, 0);
        assertEquals(Collections.singletonList("Any"), spinner.getSelectedItems());
        assertFalse(list.isItemChecked(1) || list.isItemChecked(3));
        // Row 2 is toggled on and then off again; with nothing else chosen, the selection falls
        // back to "Any".
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 2, 2);
        assertEquals(Collections.singletonList("Any"), spinner.getSelectedItems());
    }

    /**
     * Builds an unattached EditText that holds the given text.
     */
    private static EditText editText(AppCompatActivity activity, String value) {
        EditText editText = new EditText(activity);
        editText.setText(value);
        return editText;
    }

    @Test
    public void languageBannerFragmentsAndCities() {
        // setup() takes the activity through create, start and resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        settle();
        // Saved so the finally block can put the JVM default locale back for later tests.
        Locale original = Locale.getDefault();
        try {
            // Row 1 of the language dialog stores "hi" under Pref.Key.LANG and applies it to the
            // application's resources.
            LocaleHelper.chooseLanguage(activity);
            ((android.support.v7.app.AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
            assertEquals("hi", Pref.get(null, Pref.Key.LANG));
            assertEquals("hi", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
            // A language written straight to preferences takes effect when the application's
            // onCreate runs again. It sets both the default Locale and the resources'
            // configuration.
            Pref.put(null, Pref.Key.LANG.name(), "ta");
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals("ta", Locale.getDefault().getLanguage());
            assertEquals("ta", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        } finally {
            LocaleHelper.changeLocale(original);
        }

        ViewGroup adLayout = (ViewGroup) activity.findViewById(R.id.adLayout);
        // The banner is the first child of adLayout and carries the unit id from the app's setup.
        assertEquals("YOUR_AD_UNIT_ID", ((AdView) adLayout.getChildAt(0)).getAdUnitId());

        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Home is replaced by login, then the back stack is popped, and the very same home
        // instance returns.
        FragmentUtil.replaceFragment(home, LoginFragment.getInstance());
        settle();
        assertFalse(FragmentUtil.isCurrentlyVisible(home));
        FragmentUtil.popBackStackImmediate(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.container));

        List<String> cities = new ArrayList<>();
        // The call is asynchronous, so waitFor polls until the callback has added names. They
        // arrive in the server's order for id 1.
        new LocationService().getCities(1, new ApiCallback<List<CityDto>>(activity) {
            @Override
            public void onSuccess(ApiResponse<List<CityDto>> response) {
                for (CityDto city : response.retrofitResponse().body()) {
                    cities.add(city.getName());
                }
            }
        });
        waitFor(() -> !cities.isEmpty());
        assertEquals(Arrays.asList("Bengaluru", "Mysuru", "Mangaluru"), cities);

        // Tearing the activity down removes the banner from its layout.
        controller.pause().stop().destroy();
        assertEquals(0, adLayout.getChildCount());
    }
}
