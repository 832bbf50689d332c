package com.zenvodor.timepasschat;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.client.GcmApi;
import com.zenvodor.timepasschat.db.ds.InboxDs;
import com.zenvodor.timepasschat.dto.GcmRegisterDto;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.gcm.MyFcmListenerService;
import com.zenvodor.timepasschat.ui.activity.HomeActivity;
import com.zenvodor.timepasschat.ui.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.F;
import static com.zenvodor.timepasschat.dto.UserProfileDto.Gender.M;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InboxTest extends Issue4Support {

    @Test
    public void pushedLikeShortlistAndGlimpseAreListedCountedReadOnTapAndDeleted() throws Exception {
        User me = user("Mohan", 30, M, 1, 1, 1);
        String device = FirebaseInstanceId.getInstance().getToken();
        GcmRegisterDto register = new GcmRegisterDto();
        register.setDeviceToken(device);
        ok(Api.build(GcmApi.class).register(register).execute());
        Backend.takePushes(device);
        mark(user("Anu", 25, F, 1, 1, 1), me, ShortlistType.LIKE);
        mark(user("Bina", 26, F, 1, 1, 1), me, ShortlistType.SHORTLIST);
        mark(user("Chitra", 27, F, 1, 1, 1), me, ShortlistType.GLIMPSE);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        for (Map<String, String> push : Backend.takePushes(device)) {
            service.onMessageReceived(new RemoteMessage("server", push));
        }
        as(me);
        HomeActivity home = start();
        assertEquals("Inbox (3)", text(home, R.id.homeInboxTv));

        click(home, R.id.homeInboxTv);
        assertEquals("Chitra viewed your profile* Bina shortlisted your profile* Anu liked your profile*", rows(list(home)));
        list(home).performItemClick(list(home).getChildAt(0), 0, 0);
        settle();
        assertTrue(current(home) instanceof ProfileFragment);
        waitFor(() -> "CHITRA".equals(text(home, R.id.prfNameTv)));

        home.onBackPressed();
        settle();
        assertEquals("Chitra viewed your profile Bina shortlisted your profile* Anu liked your profile*", rows(list(home)));
        list(home).getChildAt(1).findViewById(R.id.inboxDelete).performClick();
        settle();
        assertEquals("Chitra viewed your profile Anu liked your profile*", rows(list(home)));
        assertEquals(2, new InboxDs().readAll().size());
        home.onBackPressed();
        settle();
        assertEquals("Inbox (1)", text(home, R.id.homeInboxTv));
    }

    /** Each row's message, with * after an unread (bold) one. */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.inboxMessage);
            Typeface face = message.getTypeface();
            rows.add(message.getText() + (face != null && face.getStyle() == Typeface.BOLD ? "*" : ""));
        }
        return String.join(" ", rows);
    }
}
