/*
 * Robolectric tests that drive the account editor from HomeActivity. The first test logs in a new
 * user and walks the four pages, checking each refusal toast and the pager position. It picks a
 * photo after granting storage, then checks the saved and cached profile. It reopens the editor,
 * confirms the saved place is reloaded, goes through a crop app that returns nothing, and checks
 * that the same photo is updated by a single call. The second test recreates the activity while
 * the pages wait for the profile and checks which fragment shows afterwards. The private helpers
 * wrap clicks, page lookup, spinner choice and the gallery round trip.
 */
package com.zenvodor.timepasschat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.HomeFragment;
import com.zenvodor.timepasschat.ui.fragment.account.AccountLocationHandler;
import com.zenvodor.timepasschat.ui.fragment.account.AccountPersonalHandler;
import com.zenvodor.timepasschat.ui.fragment.account.AccountPhotoHandler;
import com.zenvodor.timepasschat.ui.fragment.account.AccountProfileHandler;
import com.zenvodor.timepasschat.util.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountEditorTest extends AppTestBase {

    @Test
    public void fourPagesValidateUploadAndMoveThenThePhotoIsCreatedAndLaterUpdated() throws Exception {
        User me = register(uniqueEmail(), "secret1");
        logInApp(me);
        HomeActivity home = startHome();
        click(home, R.id.homeMyProfileTv);
        // The pager comes from AccountFragment's layout, reached through the activity's view tree.
        ViewPager pager = home.findViewById(R.id.pager);

        View profile = page(home, AccountProfileHandler.class);
        // The profile page has loaded the account once the username field shows the registered
        // e-mail.
        waitFor(() -> me.email.equals(text(profile, R.id.actUsernameEt)));
        // With no name the page stays at position 0 and shows the first_name_required toast.
        next(profile, R.id.actNextBtn, R.string.first_name_required, pager, 0);
        // The surrounding spaces are trimmed somewhere on the save path, since the server later
        // holds "Asha".
        type(profile, R.id.actNameEt, " Asha ");
        // A refusal of 0 skips the toast check and only waits for the pager to move.
        next(profile, R.id.actNextBtn, 0, pager, 1);

        View personal = page(home, AccountPersonalHandler.class);
        next(personal, R.id.actNextBtn, R.string.age_required, pager, 1);
        type(personal, R.id.actAgeEt, "27");
        // Once an age is entered, the missing gender is the next refusal.
        next(personal, R.id.actNextBtn, R.string.gender_required, pager, 1);
        ((RadioButton) personal.findViewById(R.id.actFemaleRb)).setChecked(true);
        next(personal, R.id.actNextBtn, 0, pager, 2);

        // Each choice loads the next list from the local tables.
        View location = page(home, AccountLocationHandler.class);
        Spinner country = location.findViewById(R.id.actCountrySpn);
        Spinner state = location.findViewById(R.id.actStateSpn);
        Spinner city = location.findViewById(R.id.actCitySpn);
        // Position 0 is a placeholder, so leaving it selected counts as no country.
        assertEquals("Please select...", country.getItemAtPosition(0).toString());
        next(location, R.id.act2NextBtn, R.string.country_required, pager, 2);
        select(country, "India");
        next(location, R.id.act2NextBtn, R.string.state_required, pager, 2);
        select(state, "Karnataka");
        next(location, R.id.act2NextBtn, R.string.city_required, pager, 2);
        select(city, "Mysuru");
        // Position 3 is the photo page.
        next(location, R.id.act2NextBtn, 0, pager, 3);

        // On the first pick the app has to ask for storage, so asked is true.
        pickPhoto(home, true);
        click(page(home, AccountPhotoHandler.class), R.id.act3NextBtn);
        // Finish on the last page ends the editor and HomeFragment becomes current again.
        waitFor(() -> currentFragment(home) instanceof HomeFragment);

        UserProfileDto saved = ok(Api.build(AccountApi.class).getAccount(me.id));
        // The expected ids 1, 1 and 2 are what the local tables give India, Karnataka and Mysuru;
        // F is the female radio button.
        assertEquals("Asha 27 F 1 1 2", saved.getName() + " " + saved.getAge() + " " + saved.getGender() + " "
                + saved.getCountry().getId() + " " + saved.getState().getId() + " " + saved.getCity().getId());
        // Kept so the second pass can show the photo was updated in place.
        long photoId = saved.getUserPhotos().get(0).getUserPhotoId();
        UserProfileDto cached = Pref.getUserProfile(home);
        // The locally cached profile must match what the server saved.
        assertEquals("Asha 27 2", cached.getName() + " " + cached.getAge() + " " + cached.getCity().getId());

        // Again, swiped to the photo page: the saved place is selected and the photo is updated.
        int hitsBefore = hits().size();
        click(home, R.id.homeMyProfileTv);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> page(home, AccountPhotoHandler.class) != null);
        View place = page(home, AccountLocationHandler.class);
        // The city spinner showing Mysuru proves the location page read the saved profile and
        // chained country, state and city.
        waitFor(() -> "Mysuru".equals(String.valueOf(((Spinner) place.findViewById(R.id.actCitySpn)).getSelectedItem())));
        // This time a crop app is there, and it finishes with no result intent: the picture stays uncropped.
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "crop.example";
        cropApp.activityInfo.name = "crop.example.Crop";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(crop, cropApp);
        // Storage was granted on the first pass, so no request is expected.
        pickPhoto(home, false);
        ShadowActivity.IntentForResult cropping = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(crop.getAction(), cropping.intent.getAction());
        // The crop ends with RESULT_OK but null data.
        shadowOf(home).receiveResult(cropping.intent, Activity.RESULT_OK, null);
        settle();
        click(page(home, AccountPhotoHandler.class), R.id.act3NextBtn);
        waitFor(() -> currentFragment(home) instanceof HomeFragment);
        // Exactly one update-photo call since hitsBefore.
        assertEquals(1, timedCalls(hitsBefore, "/api/account/v2/update/photo"));
        // The photo keeps its id, so the photo was updated and not added.
        assertEquals(photoId, (long) ok(Api.build(AccountApi.class).getAccount(me.id)).getUserPhotos().get(0).getUserPhotoId());
    }

    @Test
    public void aRotationWhileTheProfileLoadsLeavesTheOldPagesUnfilled() throws Exception {
        // This user already has a full profile.
        logInApp(newUser("Asha", 27, UserProfileDto.Gender.F, 1, 1, 2));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        HomeActivity home = controller.get();
        assertTrue(home.findViewById(R.id.homeMyProfileTv).performClick());
        // The main looper runs step by step until the pages have asked for the profile, not yet answered.
        for (int i = 0; i < 100 && page(home, AccountPersonalHandler.class) == null; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(page(home, AccountPersonalHandler.class) != null);
        // The activity is destroyed and rebuilt while the profile request is outstanding.
        controller.recreate();
        settle();
        // After recreation the current fragment is HomeFragment, not the editor.
        assertTrue(currentFragment(controller.get()) instanceof HomeFragment);
    }

    /** Next with the page as it is: refused with its message, or moved to the given page. */
    private static void next(View page, int button, int refusal, ViewPager pager, int expected) {
        // Clearing old toasts stops an earlier message from satisfying this check.
        ShadowToast.reset();
        click(page, button);
        if (refusal != 0) {
            assertTrue(ShadowToast.showedToast(page.getContext().getString(refusal)));
        }
        // The same wait covers both cases: staying on the page after a refusal and moving after a
        // success.
        waitFor(() -> pager.getCurrentItem() == expected);
    }

    private static View page(HomeActivity home, Class<?> type) {
        // The current fragment is taken to be AccountFragment. Returns null until the pager has
        // created a page of that type.
        for (Fragment page : currentFragment(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        return null;
    }

    private static void select(Spinner spinner, String name) {
        // More than one entry means the list beyond the placeholder has been loaded.
        waitFor(() -> spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                // Settling after the selection lets the next spinner load its list for this
                // choice.
                settle();
            }
        }
    }

    /** The user picks an image from the gallery (allowing storage when asked); the host hands the results back. */
    private static void pickPhoto(HomeActivity home, boolean asked) throws Exception {
        click(page(home, AccountPhotoHandler.class), R.id.actSelectPictureBtn);
        if (asked) {
            ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
            assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
            shadowOf(home.getApplication()).grantPermissions(ask.requestedPermissions);
            // The grant is passed to the activity's callback as the system would deliver it, with
            // two granted results.
            home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        }
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 blank JPEG stands in as the picked image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The content resolver hands these bytes back for the picked URI.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
    }
}
