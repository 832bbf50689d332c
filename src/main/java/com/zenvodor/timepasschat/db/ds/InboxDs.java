/*
 * Persists inbox entries in the "inbox" table through the generic base class. The class hands the
 * base class a writer that turns an Inbox into column values and a reader that maps cursor rows
 * back to Inbox objects. The reader caches column positions in readColumnIndex, so that call must
 * happen on a cursor before getFromCursor reads its rows. The read flag is held as an integer,
 * where 0 means unread.
 */
package com.zenvodor.timepasschat.db.ds;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.db.model.Inbox;

import java.util.List;

public class InboxDs extends BaseDs<Inbox>{

    public InboxDs() {
        super(GlobalApp.getAppContext(), "inbox", InboxWriter.class, InboxReader.class);
    }

    @Override
    public List<Inbox> readAll() {
        // Orders by descending primary key, so the most recently inserted entries come first.
        return selectStar("_id DESC");
    }

    public long getUnreadCount() {
        String[] whereFields = new String[]{"is_read"};
        // "0" selects unread rows: markAsRead sets the column to 1, and the reader treats any
        // value above 0 as read.
        String[] whereParams = new String[]{"0"};
        return count(whereFields, whereParams);
    }

    public void markAsRead(Inbox inbox) {
        String sql = "UPDATE inbox SET is_read=1 WHERE _id=?";
        execSql(sql, new Object[]{inbox.getId()});
    }

    protected static class InboxWriter implements ValueWriter<Inbox> {

        @Override
        public ContentValues getContentValues(Inbox inbox) {
            ContentValues values = new ContentValues();
            values.put("user_profile_id", inbox.getUserProfileId());
            // The type is stored by name and read back with valueOf, so renaming a MessageType
            // constant makes rows already saved throw IllegalArgumentException when read.
            values.put("message_type", inbox.getMessageType().name());
            values.put("message", inbox.getMessage());
            values.put("is_read", inbox.isRead());
            return values;
        }
    }

    protected static class InboxReader implements CursorReader<Inbox> {
        private int idIdx;
        private int userProfileIdIdx;
        private int messageTypeIdx;
        private int messageIdx;
        private int isReadIdx;

        @Override
        public void readColumnIndex(Cursor cursor) {
            idIdx = cursor.getColumnIndexOrThrow("_id");
            userProfileIdIdx = cursor.getColumnIndexOrThrow("user_profile_id");
            messageTypeIdx = cursor.getColumnIndexOrThrow("message_type");
            messageIdx = cursor.getColumnIndexOrThrow("message");
            isReadIdx = cursor.getColumnIndexOrThrow("is_read");
        }

        @Override
        public Inbox getFromCursor(Cursor cursor) {
            Inbox inbox = new Inbox();
            inbox.setId(cursor.getInt(idIdx));
            inbox.setUserProfileId(cursor.getLong(userProfileIdIdx));
            inbox.setMessageType(Inbox.MessageType.valueOf(cursor.getString(messageTypeIdx)));
            inbox.setMessage(cursor.getString(messageIdx));
            inbox.setRead(cursor.getInt(isReadIdx) > 0);
            return inbox;
        }
    }
}
