/*
 * Stores chat messages in the local "chat_message" table and reads them back as ChatMessage
 * objects, oldest first by sent_time. Every public method opens the database, runs one insert,
 * query, update or delete (updateDeliveredTime runs two), and closes it in a finally block, so
 * callers never hold the connection. All queries map rows through getChatMessagesFromCursor. Flow
 * is stored as the ChatMessageFlow ordinal and status as text. The SQL constants build ChatStatus
 * and ChatMessageFlow values directly into their strings, so they must match how add and the
 * update methods write those columns.
 */
package com.zenvodor.timepasschat.db.ds;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.db.model.ChatMessage;
import com.zenvodor.timepasschat.enums.ChatMessageFlow;
import com.zenvodor.timepasschat.enums.ChatStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageDs extends BaseDs {

    public ChatMessageDs() {
        // No writer or reader class is passed up, so this class builds its own ContentValues and
        // maps its own cursors instead of using generic helpers.
        super(GlobalApp.getAppContext(), "chat_message", null, null);
    }

    /**
     * Inserts one row and copies the generated key into the same instance it returns.
     * SQLiteDatabase.insert returns -1 on failure, and that value then becomes the id.
     * delivered_time and read_time are not written here; later updates by message_uuid fill them
     * in.
     */
    public ChatMessage add(ChatMessage chatMessage){
        open();
        try{
            ContentValues values = new ContentValues();
            values.put("chat_id", chatMessage.getChatMasterId());
            values.put("message_uuid", chatMessage.getMessageUUID());
            values.put("message", chatMessage.getMessage());
            values.put("message_type", chatMessage.getMessageTypeAsString());
            // Flow is stored as the enum ordinal, so reordering the ChatMessageFlow constants
            // changes the meaning of rows already saved.
            values.put("message_flow", chatMessage.getMessageFlow().ordinal());
            values.put("status", chatMessage.getStatusAsString());
            // getSentTime must not be null; the time is stored as epoch milliseconds and read back
            // with new Date(long).
            values.put("sent_time", chatMessage.getSentTime().getTime());
            long pk = sqlLiteDatabase.insert("chat_message", null, values);
            chatMessage.setId(pk);
        }finally {
            close();
        }
        return chatMessage;
    }

    public void delete(ChatMessage chatMessage){
        open();
        try{
            // Matches on the primary key, so only the one row whose id was set by add or read from
            // a cursor is removed.
            String whereCondition = "_id=?";
            String[] values = new String[]{String.valueOf(chatMessage.getId())};
            sqlLiteDatabase.delete("chat_message", whereCondition, values);
        }finally {
            close();
        }
    }

    public List<ChatMessage> getAll(){
        open();
        Cursor cursor = null;
        try{
            String query = "SELECT  * FROM chat_message ORDER BY sent_time";
            cursor =  sqlLiteDatabase.rawQuery(query, null);
            return getChatMessagesFromCursor(cursor);
        }finally {
            closeCursor(cursor);
            close();
        }
    }



    /**
     * Unread means incoming messages still in DELIVERED state; outgoing messages and messages
     * already READ never match. Only the chat id is bound at run time, because the enum values are
     * concatenated into the SQL once, when the class loads.
     */
    private static final String FIND_UNREAD_BY_CHAT_MASTER_ID =
            "SELECT  * FROM chat_message WHERE status='"+ ChatStatus.DELIVERED +
                    "' AND message_flow="+ ChatMessageFlow.IN.ordinal()+" AND chat_id=? ORDER BY sent_time";
    public List<ChatMessage> findUnreadByChatMaster(long chatMasterId) {
        Cursor cursor = null;
        open();
        try{
            cursor =  sqlLiteDatabase.rawQuery(FIND_UNREAD_BY_CHAT_MASTER_ID, new String[]{chatMasterId+""});
            return getChatMessagesFromCursor(cursor);
        }finally {
            closeCursor(cursor);
            close();
        }
    }

    /**
     * Removes every message that belongs to the chat, in any status or direction.
     */
    public void deleteByChatId(long chatId) {
        open();
        try{
            String whereCondition = "chat_id=?";
            String[] values = new String[]{String.valueOf(chatId)};
            sqlLiteDatabase.delete("chat_message", whereCondition, values);
        }finally {
            close();
        }
    }

    private static final String FIND_BY_CHAT_ID =
            "SELECT  * FROM chat_message WHERE chat_id=? ORDER BY sent_time";
    public List<ChatMessage> findByChatId(long chatMasterId) {
        Cursor cursor = null;
        open();
        try{
            cursor =  sqlLiteDatabase.rawQuery(FIND_BY_CHAT_ID, new String[]{chatMasterId+""});
            return getChatMessagesFromCursor(cursor);
        }finally {
            closeCursor(cursor);
            close();
        }
    }

    /**
     * Applies the same unread rule as FIND_UNREAD_BY_CHAT_MASTER_ID but across all chats. Field
     * names and values are passed in matching positions.
     */
    public long getUnreadCount() {
        String[] whereFields = new String[]{"message_flow", "status"};
        String[] whereParams = new String[]{ChatMessageFlow.IN.ordinal()+"", ChatStatus.DELIVERED.name()};
        return count(whereFields, whereParams);
    }

    /**
     * Returns an empty list, never null, when the cursor has no rows. Column positions are looked
     * up once before the loop, and getColumnIndexOrThrow throws IllegalArgumentException if a
     * column is missing from the result.
     */
    private List<ChatMessage> getChatMessagesFromCursor(Cursor cursor) {
        List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int chatIdColumn = cursor.getColumnIndexOrThrow("chat_id");
            int messageUUIDColumn = cursor.getColumnIndexOrThrow("message_uuid");
            int messageColumn = cursor.getColumnIndexOrThrow("message");
            int messageTypeColumn = cursor.getColumnIndexOrThrow("message_type");
            int messageFlowColumn = cursor.getColumnIndexOrThrow("message_flow");
            int statusColumn = cursor.getColumnIndexOrThrow("status");
            int sentTimeColumn = cursor.getColumnIndexOrThrow("sent_time");
            int deliveredTimeColumn = cursor.getColumnIndexOrThrow("delivered_time");
            int readTimeColumn = cursor.getColumnIndexOrThrow("read_time");
            do {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(cursor.getInt(idColumn));
                chatMessage.setChatMasterId(cursor.getLong(chatIdColumn));
                chatMessage.setMessageUUID(cursor.getString(messageUUIDColumn));
                chatMessage.setMessage(cursor.getString(messageColumn));
                chatMessage.setMessageType(cursor.getString(messageTypeColumn));
                chatMessage.setMessageFlow(cursor.getInt(messageFlowColumn));
                chatMessage.setStatus(cursor.getString(statusColumn));
                chatMessage.setSentTime(new Date(cursor.getLong(sentTimeColumn)));
                // Both time columns are read through getLong even when they were never set, so
                // every message gets non-null Date objects.
                chatMessage.setDeliveredTime(new Date(cursor.getLong(deliveredTimeColumn)));
                chatMessage.setReadTime(new Date(cursor.getLong(readTimeColumn)));
                chatMessageList.add(chatMessage);
            } while (cursor.moveToNext());
        }
        return chatMessageList;
    }

    /**
     * Only incoming DELIVERED messages of one chat become READ; outgoing messages and messages in
     * other states are left unchanged.
     */
    private static final String MARK_ALL_MESSAGES_AS_READ =
            "UPDATE chat_message SET status='"+ChatStatus.READ+"' WHERE status='"+ChatStatus.DELIVERED +"' AND message_flow="+ ChatMessageFlow.IN.ordinal() +" AND chat_id=?";
    public void markMessageAsReadByChatMasterId(long chatMasterId) {
        open();
        try{
            sqlLiteDatabase.execSQL(MARK_ALL_MESSAGES_AS_READ, new Object[]{chatMasterId});
        }finally {
            close();
        }
    }

    private static final String MARK_MESSAGE_AS_READ =
            "UPDATE chat_message SET status='"+ChatStatus.READ+"' WHERE _id=?";
    /**
     * Sets READ on one row by primary key, whatever its current status or direction.
     */
    public void markMessageAsReadByMessageId(long messageId) {
        open();
        try{
            sqlLiteDatabase.execSQL(MARK_MESSAGE_AS_READ, new Object[]{messageId});
        }finally {
            close();
        }
    }

    private static final String UPDATE_MESSAGE_STATUS =
            "UPDATE chat_message SET status=? WHERE message_uuid=?";
    /**
     * Matches by UUID and stores status.name(), the same form that getUnreadCount compares
     * against.
     */
    public void updateMessageStatus(String messageUUID, ChatStatus status) {
        open();
        try{
            sqlLiteDatabase.execSQL(UPDATE_MESSAGE_STATUS, new Object[]{status.name(), messageUUID});
        }finally {
            close();
        }
    }

    private static final String UPDATE_SENT_TIME =
            "UPDATE chat_message SET sent_time=? WHERE _id=?";
    public void updateSentTime(long messageId, Date sentTime) {
        open();
        try{
            sqlLiteDatabase.execSQL(UPDATE_SENT_TIME, new Object[]{sentTime.getTime(), messageId});
        }finally {
            close();
        }
    }

    private static final String UPDATE_DELIVERED_TIME =
            "UPDATE chat_message SET delivered_time=? WHERE message_uuid=?";
    private static final String UPDATE_DELIVERED_STATUS =
            "UPDATE chat_message SET status='"+ ChatStatus.DELIVERED+"' WHERE message_uuid=? AND status!='"+ ChatStatus.READ +"'";
    /**
     * Runs two statements. The delivered time is always written. The status moves to DELIVERED
     * only if the message is not already READ, so a delivery receipt that arrives after a read
     * receipt does not downgrade the message: if a READ message then gets a delivery update,
     * delivered_time changes but status stays READ.
     */
    public void updateDeliveredTime(String messageUUID, Date deliveredTime) {
        open();
        try{
            sqlLiteDatabase.execSQL(UPDATE_DELIVERED_TIME, new Object[]{deliveredTime.getTime(), messageUUID});
            sqlLiteDatabase.execSQL(UPDATE_DELIVERED_STATUS, new Object[]{messageUUID});
        }finally {
            close();
        }
    }

    private static final String UPDATE_READ_TIME =
            "UPDATE chat_message SET read_time=?, status='"+ ChatStatus.READ+"' WHERE message_uuid=?";
    /**
     * Writes the read time and the READ status in one statement, matched by UUID, whatever the
     * previous status was.
     */
    public void updateReadTime(String messageUUID, Date readTime) {
        open();
        try{
            sqlLiteDatabase.execSQL(UPDATE_READ_TIME, new Object[]{readTime.getTime(), messageUUID});
        }finally {
            close();
        }
    }
}
