/*
 * Keeps the local chat list in the chat table, one row per conversation partner with their profile
 * id and name. It writes its own SQL and uses only BaseDs's open, close, closeCursor and shared
 * database field, since the one-argument constructor leaves the generic table and helper classes
 * unset. Plain reads map rows through getChatsFromCursor. getAllWithUnreadCount joins chat_message
 * to attach the number of unread incoming messages and orders chats by latest activity.
 */
package com.zenvodor.timepasschat.db.ds;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.db.model.ChatMaster;
import com.zenvodor.timepasschat.dto.ChatViewDto;
import com.zenvodor.timepasschat.enums.ChatMessageFlow;
import com.zenvodor.timepasschat.enums.ChatStatus;

import java.util.ArrayList;
import java.util.List;

public class ChatMasterDs extends BaseDs {

    private static final String SELECT_ALL = "SELECT * FROM chat ORDER BY username";
    /**
     * Counts, per chat, only messages that are incoming and still DELIVERED. The LEFT OUTER JOIN
     * keeps chats with no such message, and count(cm.chat_id) gives them 0 because it skips nulls.
     * For example, a chat with 3 incoming DELIVERED messages and 2 outgoing ones gets unread_count
     * 3. last_sent_time is the newest sent_time over all of the chat's messages, whatever their
     * status. Chats are therefore listed newest first, and chats with no messages (null) come
     * after them, with ties broken by username. message_flow is compared with the enum ordinal, so
     * reordering ChatMessageFlow changes which rows match.
     */
    private static final String SELECT_ALL_WITH_UNREAD_COUNT = "SELECT "
            + "c._id, "
            + "c.user_profile_id, "
            + "c.username, "
            + "count(cm.chat_id) AS unread_count, "
            + "(SELECT max(cm2.sent_time)" +
            "         FROM chat_message cm2" +
            "         WHERE cm2.chat_id = c._id ) AS last_sent_time "
            + "FROM chat c "
            + "LEFT OUTER JOIN chat_message cm "
            + " ON c._id = cm.chat_id"
            + "     AND cm.status='" + ChatStatus.DELIVERED + "'"
            + "     AND cm.message_flow=" + ChatMessageFlow.IN.ordinal() + " "
            + "GROUP BY c._id, "
            + "    c.user_profile_id, "
            + "    c.username ORDER BY "
            + "    last_sent_time DESC, "
            + "    c.username ASC";

    private static final String FIND_BY_USER_PROFILE = "SELECT  * FROM chat WHERE user_profile_id=? ORDER BY username";

    /**
     * Passes the application context, so this class depends on its own SQL methods rather than
     * BaseDs.create or readAll.
     */
    public ChatMasterDs() {
        super(GlobalApp.getAppContext());
    }

    /**
     * The generated row id is stored on the passed object, which is then returned.
     */
    public ChatMaster add(ChatMaster chatMaster) {
        open();
        try {
            ContentValues values = new ContentValues();
            values.put("user_profile_id", chatMaster.getUserProfileId());
            values.put("username", chatMaster.getName());
            long pk = sqlLiteDatabase.insert("chat", null, values);
            chatMaster.setId(pk);
        } finally {
            close();
        }
        return chatMaster;
    }

    public ChatMaster update(ChatMaster chatMaster) {
        open();
        try {
            ContentValues values = new ContentValues();
            values.put("user_profile_id", chatMaster.getUserProfileId());
            values.put("username", chatMaster.getName());
            // The id is written into the clause itself, so no where arguments are passed.
            String whereClause = "_id=" + chatMaster.getId();
            sqlLiteDatabase.update("chat", values, whereClause, null);
        } finally {
            close();
        }
        return chatMaster;
    }

    public void delete(ChatMaster chatMaster) {
        open();
        try {
            String whereClause = "_id=?";
            String[] whereArgs = {String.valueOf(chatMaster.getId())};
            sqlLiteDatabase.delete("chat", whereClause, whereArgs);
        } finally {
            close();
        }
    }

    /**
     * The profile id is bound as a string. If several rows share it, the first by username is
     * returned, and null if none match.
     */
    public ChatMaster findByUserProfileId(long userProfileId) {
        open();
        Cursor cursor = null;
        try {
            cursor = sqlLiteDatabase.rawQuery(FIND_BY_USER_PROFILE, new String[]{"" + userProfileId});
            List<ChatMaster> chatMasterList = getChatsFromCursor(cursor);
            if (chatMasterList.isEmpty()) {
                return null;
            } else {
                return chatMasterList.get(0);
            }
        } finally {
            closeCursor(cursor);
            close();
        }
    }

    public List<ChatMaster> getAll() {
        open();
        Cursor cursor = null;
        try {
            cursor = sqlLiteDatabase.rawQuery(SELECT_ALL, null);
            return getChatsFromCursor(cursor);
        } finally {
            closeCursor(cursor);
            close();
        }
    }

    /**
     * Column indexes are resolved once, after the first row is confirmed, and
     * getColumnIndexOrThrow throws if a column is missing. An empty cursor yields an empty list.
     */
    private List<ChatMaster> getChatsFromCursor(Cursor cursor) {
        int columnId;
        int columnUserProfileId;
        int columnName;
        List<ChatMaster> chatMasterList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            columnId = cursor.getColumnIndexOrThrow("_id");
            columnUserProfileId = cursor.getColumnIndexOrThrow("user_profile_id");
            columnName = cursor.getColumnIndexOrThrow("username");
            do {
                ChatMaster chatMaster = new ChatMaster();
                chatMaster.setId(cursor.getInt(columnId));
                chatMaster.setUserProfileId(cursor.getLong(columnUserProfileId));
                chatMaster.setName(cursor.getString(columnName));
                chatMasterList.add(chatMaster);
            } while (cursor.moveToNext());
        }
        return chatMasterList;
    }

    /**
     * last_sent_time only drives the ordering and is not read into the DTO.
     */
    public List<ChatViewDto> getAllWithUnreadCount() {
        open();
        Cursor cursor = null;
        try {
            cursor = sqlLiteDatabase.rawQuery(SELECT_ALL_WITH_UNREAD_COUNT, null);
            int columnId;
            int columnUserProfileId;
            int columnName;
            int columnUnreadCount;
            List<ChatViewDto> chatViewList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                columnId = cursor.getColumnIndexOrThrow("_id");
                columnUserProfileId = cursor.getColumnIndexOrThrow("user_profile_id");
                columnName = cursor.getColumnIndexOrThrow("username");
                columnUnreadCount = cursor.getColumnIndexOrThrow("unread_count");
                do {
                    ChatViewDto chatViewDto = new ChatViewDto();
                    chatViewDto.setId(cursor.getInt(columnId));
                    chatViewDto.setUserProfileId(cursor.getLong(columnUserProfileId));
                    chatViewDto.setName(cursor.getString(columnName));
                    chatViewDto.setUnreadCount(cursor.getInt(columnUnreadCount));
                    chatViewList.add(chatViewDto);
                } while (cursor.moveToNext());
            }
            return chatViewList;
        } finally {
            closeCursor(cursor);
            close();
        }
    }


}
