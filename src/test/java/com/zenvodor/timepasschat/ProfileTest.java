/*
 * Covers the profile screen opened by id and from an already fetched object. It checks like,
 * shortlist toggling, share, the photo view, one recorded glimpse per profile, chat shown only
 * when the user has a device, and leaving a profile that cannot be fetched. It also pages the
 * shortlist and glimpse lists by and to the logged-in user. The lists load 20 rows at a time, load
 * the next page once the end shows, and stop asking after the last page.
 */
package com.zenvodor.timepasschat;

import android.content.Intent;
import android.widget.ListView;

import com.zenvodor.commons.ui.FragmentUtil;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.api.client.ProfileApi;
import com.zenvodor.timepasschat.api.client.ShortlistApi;
import com.zenvodor.timepasschat.dto.ReadShortlistRequest;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.dto.req.CreateUserPhotoReq;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.ProfileFragment;
import com.zenvodor.timepasschat.ui.fragment.ProfileImageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.zenvodor.timepasschat.dto.ReadShortlistRequest.Type.BY;
import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.M;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    @Test
    public void profileByIdThenByObjectLikeShortlistChatShareAndPhotoWithOneGlimpse() throws Exception {
        User me = newUser("Mohan", 30, M, 1, 1, 1);
        User b = newUser("Bina", 28, F, 3, 7, 19);
        User a = newUser("Anu", 25, F, 1, 1, 2);
        // Anu gets a device and Bina does not, which decides whether the chat button or the
        // no-chat text appears.
        registerDevice(a);
        logInApp(a);
        // A 20×20 JPEG is uploaded as Anu's photo while logged in as Anu, before switching to
        // Mohan.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ok(Api.build(AccountApi.class).createPhoto(new CreateUserPhotoReq(), MultipartBody.Part.createFormData("photo", null,
                RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))));
        logInApp(me);
        HomeActivity home = startHome();

        // Opening by id fetches the profile from the server, so waitFor polls until the name
        // shows.
        open(home, ProfileFragment.getInstance(ProfileFragment.Origin.DEEP_LINK, a.id));
        waitFor(() -> "ANU".equals(text(home, R.id.prfNameTv)));
        assertEquals("PROFILE ID: " + a.id, text(home, R.id.prfProfileIdTv));
        assertEquals("25 Female Mysuru Karnataka India 0 Likes", text(home, R.id.prfAgeTv) + " " + text(home, R.id.prfGenderTv)
                + " " + text(home, R.id.prfCityTv) + " " + text(home, R.id.prfStateTv) + " " + text(home, R.id.prfCountryTv)
                + " " + text(home, R.id.likeCount));
        assertEquals("No one reported this profile as spam", text(home, R.id.spamCount));
        assertTrue(isShown(home, R.id.prfChatBtn));
        assertFalse(isShown(home, R.id.prfNoChatTv));

        click(home, R.id.prfLikeBtn);
        // The like reaches the server, where the count becomes 1, and the button stays disabled.
        waitFor(() -> profile(a).getLikeCount() == 1);
        assertFalse(home.findViewById(R.id.prfLikeBtn).isEnabled());

        // The first tap adds Anu to the shortlist on the server; the second tap removes her again.
        click(home, R.id.prfAddFriendBtn);
        waitFor(() -> ShadowToast.showedToast(home.getString(R.string.shortlist_completed)));
        assertEquals(ids(a), listed(BY, ShortlistType.SHORTLIST));
        click(home, R.id.prfAddFriendBtn);
        waitFor(() -> ShadowToast.showedToast(home.getString(R.string.shortlist_deleted)));
        assertEquals(ids(), listed(BY, ShortlistType.SHORTLIST));

        click(home, R.id.prfShareBtn);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the profile path and Anu's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/profile/" + a.id));
        click(home, R.id.prfImageImg);
        assertTrue(currentFragment(home) instanceof ProfileImageFragment);
        home.onBackPressed();
        settle();

        // From the object: the like kept on the device keeps the button disabled; no chat without a device.
        open(home, ProfileFragment.getInstance(ProfileFragment.Origin.SEARCH, profile(a)));
        assertEquals("1 Likes", text(home, R.id.likeCount));
        assertFalse(home.findViewById(R.id.prfLikeBtn).isEnabled());
        open(home, ProfileFragment.getInstance(ProfileFragment.Origin.SEARCH, profile(b)));
        assertFalse(isShown(home, R.id.prfChatBtn));
        assertTrue(isShown(home, R.id.prfNoChatTv));
        // The glimpses come newest first. Anu appears once although her profile was opened three
        // times.
        assertEquals(ids(b, a), listed(BY, ShortlistType.GLIMPSE));

        // A profile that can't be fetched leaves the screen.
        ProfileFragment missing = ProfileFragment.getInstance(ProfileFragment.Origin.DEEP_LINK, 987654321L);
        open(home, missing);
        // A fetch failure removes the fragment and returns to the screen before it, Bina's
        // profile.
        waitFor(() -> currentFragment(home) != missing);
        assertEquals("BINA", text(home, R.id.prfNameTv));
    }

    @Test
    public void shortlistAndGlimpseListsByAndToMePageFromTheServerAndOpenProfiles() throws Exception {
        User me = newUser("Mohan", 30, M, 1, 1, 1);
        List<Long> mine = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            User other = newUser("Other" + i, 20 + i, F, 2, 4, 10);
            mark(me, other, ShortlistType.SHORTLIST);
            // Inserted at the front because the list shows the newest shortlist first.
            mine.add(0, other.id);
        }
        User fan = newUser("Fan", 40, F, 1, 1, 1);
        mark(fan, me, ShortlistType.SHORTLIST);
        User seen = newUser("Seen", 33, F, 1, 1, 1);
        mark(me, seen, ShortlistType.GLIMPSE);
        User viewer = newUser("Viewer", 35, F, 1, 1, 1);
        mark(viewer, me, ShortlistType.GLIMPSE);
        logInApp(me);
        HomeActivity home = startHome();

        // Shortlisted by me: 20 on the first page, the 21st once the end of the list shows, then no more requests.
        click(home, R.id.homeShortlistByMeTv);
        assertEquals(home.getString(R.string.header_shortlist_by_me), text(home, R.id.prfListTitleTv));
        ListView list = list(home);
        waitFor(() -> list.getAdapter().getCount() == 20);
        // Showing row 19, the last of page one, loads the second page, which holds the 21st row.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertEquals(mine, ids(list));
        list.setSelection(20);
        settle();
        // After the last page, a new shortlist and another scroll to the end send no read request,
        // and the list stays at 21.
        int hitsBefore = hits().size();
        mark(me, newUser("Late", 26, F, 1, 1, 1), ShortlistType.SHORTLIST);
        list.setSelection(0);
        settle();
        list.setSelection(20);
        settle();
        assertEquals(0, timedCalls(hitsBefore, "/api/shortlist/v1/read"));
        assertEquals(21, list.getAdapter().getCount());
        home.onBackPressed();
        settle();

        // Opening fan's profile from the first of these lists records a glimpse of fan by me.
        int[] buttons = {R.id.homeShortlistToMeTv, R.id.homeGlimpseByMeTv, R.id.homeGlimpseToMeTv};
        // The fan appears in the second list because opening the fan's profile in the first loop
        // pass recorded a glimpse; the fan is newer than Seen.
        User[][] listed = {{fan}, {fan, seen}, {viewer}};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            ListView one = list(home);
            waitFor(() -> one.getAdapter().getCount() > 0);
            assertEquals(ids(listed[i]), ids(one));
            one.performItemClick(one.getChildAt(0), 0, 0);
            settle();
            assertTrue(currentFragment(home) instanceof ProfileFragment);
            assertEquals(listed[i][0].name.toUpperCase(), text(home, R.id.prfNameTv));
            // Two backs: from the profile to the list, then from the list to home.
            home.onBackPressed();
            home.onBackPressed();
            settle();
        }
    }

    private static void open(HomeActivity home, ProfileFragment profile) {
        // Replaces whatever fragment is current, then lets the transaction run.
        FragmentUtil.replaceFragment(currentFragment(home), profile);
        settle();
    }

    private static UserProfileDto profile(User user) {
        // Fetches the profile from the server; ok() yields the response body.
        return ok(Api.build(ProfileApi.class).readProfileById(user.id));
    }

    /** Page one of the logged-in user's list of a type, BY or TO that user, as the server has it. */
    private static List<Long> listed(ReadShortlistRequest.Type direction, ShortlistType type) {
        ReadShortlistRequest read = new ReadShortlistRequest();
        read.setType(direction);
        read.setShortlistType(type);
        List<Long> ids = new ArrayList<>();
        // Reads page 1 only, so at most one page of ids comes back.
        for (UserProfileDto profile : ok(Api.build(ShortlistApi.class).readShortlist(1, read))) {
            ids.add(profile.getUserProfileId());
        }
        return ids;
    }
}
