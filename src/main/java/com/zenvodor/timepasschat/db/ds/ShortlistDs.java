/*
 * Stores shortlist entries, each pairing a user profile id with a ShortlistType. A writer and a
 * reader are handed to the generic base class, and the type is stored as its enum ordinal. delete
 * works with or without a known primary key. exists tests for the same profile-and-type pair that
 * the fallback delete matches on.
 */
package com.zenvodor.timepasschat.db.ds;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.db.model.Shortlist;
import com.zenvodor.timepasschat.enums.ShortlistType;

public class ShortlistDs extends BaseDs<Shortlist>{

    public ShortlistDs() {
        super(GlobalApp.getAppContext(), "shortlist", ShortlistWriter.class, ShortlistReader.class);
    }

    @Override
    public int delete(Shortlist shortlist) {
        int n;
        // An entry with no id is matched by its profile and type. This removes every row with that
        // pair, duplicates included, and returns how many rows were deleted.
        if(shortlist.getId()!=null) {
            n = super.delete(shortlist);
        }else{
            String[] whereFields = new String[]{"user_profile_id", "shortlist_type"};
            String[] whereParams = new String[]{shortlist.getUserProfileId() + "", shortlist.getShortlistType().ordinal() + ""};
            n = delete(whereFields, whereParams);
        }
        return n;
    }

    /**
     * True when at least one row holds this exact profile and type; the type is compared by
     * ordinal, as it is written.
     */
    public boolean exists(Long userProfileId, ShortlistType shortlistType) {
        String[] whereFields = new String[]{"user_profile_id", "shortlist_type"};
        String[] whereParams = new String[]{userProfileId+"", shortlistType.ordinal()+""};
        return count(whereFields, whereParams) > 0;
    }

    protected static class ShortlistReader implements CursorReader<Shortlist> {
        private int idIdx;
        private int userProfileIdIdx;
        private int shortlistTypeIdx;

        @Override
        public void readColumnIndex(Cursor cursor) {
            idIdx = cursor.getColumnIndexOrThrow("_id");
            userProfileIdIdx = cursor.getColumnIndexOrThrow("user_profile_id");
            shortlistTypeIdx = cursor.getColumnIndexOrThrow("shortlist_type");
        }

        @Override
        public Shortlist getFromCursor(Cursor cursor) {
            Shortlist shortlist = new Shortlist();
            shortlist.setId(cursor.getInt(idIdx));
            shortlist.setUserProfileId(cursor.getLong(userProfileIdIdx));
            // Turns the stored ordinal back into the enum constant. A stored value outside the
            // enum's range throws ArrayIndexOutOfBoundsException, and reordering the constants
            // changes the meaning of saved rows.
            ShortlistType shortlistType = ShortlistType.values()[cursor.getInt(shortlistTypeIdx)];
            shortlist.setShortlistType(shortlistType);
            return shortlist;
        }
    }

    protected static class ShortlistWriter implements ValueWriter<Shortlist> {
        @Override
        public ContentValues getContentValues(Shortlist shortlist) {
            ContentValues values = new ContentValues();
            values.put("user_profile_id", shortlist.getUserProfileId());
            values.put("shortlist_type", shortlist.getShortlistType().ordinal());
            return values;
        }
    }

}
