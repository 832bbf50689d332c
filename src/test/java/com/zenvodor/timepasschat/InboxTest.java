/*
 * Three users like, shortlist and glimpse the logged-in user, and the pushes are delivered to the
 * app's device token. The home entry then counts 3 unread. The inbox lists the rows newest first
 * with unread ones in bold. Tapping a row opens that profile and marks it read. The delete button
 * removes the row from both the list and the local store, and the home count drops to the
 * remaining unread rows.
 */
package com.zenvodor.timepasschat;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvodor.timepasschat.db.ds.InboxDs;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.ProfileFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.M;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InboxTest extends AppTestBase {

    @Test
    public void pushedLikeShortlistAndGlimpseAreListedCountedReadOnTapAndDeleted() throws Exception {
        User me = newUser("Mohan", 30, M, 1, 1, 1);
        logInApp(me);
        // Run before the marks are made and their pushes delivered.
        runRegistrationService();
        mark(newUser("Anu", 25, F, 1, 1, 1), me, ShortlistType.LIKE);
        mark(newUser("Bina", 26, F, 1, 1, 1), me, ShortlistType.SHORTLIST);
        mark(newUser("Chitra", 27, F, 1, 1, 1), me, ShortlistType.GLIMPSE);
        deliver(appDeviceToken());
        HomeActivity home = startHome();
        assertEquals("Inbox (3)", text(home, R.id.homeInboxTv));

        click(home, R.id.homeInboxTv);
        // Rows come in reverse order of the marks, and every row is still unread.
        assertEquals("Chitra viewed your profile* Bina shortlisted your profile* Anu liked your profile*", rows(list(home)));
        // Taps Chitra's row, the first one.
        list(home).performItemClick(list(home).getChildAt(0), 0, 0);
        settle();
        assertTrue(currentFragment(home) instanceof ProfileFragment);
        // The profile screen shows the name upper-cased.
        waitFor(() -> "CHITRA".equals(text(home, R.id.prfNameTv)));

        home.onBackPressed();
        settle();
        // Chitra's row has lost its bold style after being opened.
        assertEquals("Chitra viewed your profile Bina shortlisted your profile* Anu liked your profile*", rows(list(home)));
        // Deletes the second row, Bina's.
        click(list(home).getChildAt(1), R.id.inboxDelete);
        assertEquals("Chitra viewed your profile Anu liked your profile*", rows(list(home)));
        assertEquals(2, new InboxDs().readAll().size());
        home.onBackPressed();
        settle();
        // Only Anu is counted: Chitra was read and Bina deleted.
        assertEquals("Inbox (1)", text(home, R.id.homeInboxTv));
    }

    /** Each row's message, with * after an unread (bold) one. */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.inboxMessage);
            Typeface face = message.getTypeface();
            // The typeface can be null, and only an exact BOLD style gets the mark.
            rows.add(message.getText() + (face != null && face.getStyle() == Typeface.BOLD ? "*" : ""));
        }
        return String.join(" ", rows);
    }
}
