/*
 * Keeps a block status per user profile in "user_black_list". A profile with no row, or with a
 * blank status, reads as NONE. Writes follow an upsert pattern: update the row for the profile
 * first, and insert only when no row changed. Reads return a single status, a yes/no blocked
 * check, or lists of rows mapped by BlockedUserCursor.
 */
package com.zenvodor.timepasschat.db.ds;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDoneException;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.timepasschat.db.model.BlockedUser;
import com.zenvodor.timepasschat.enums.BlackListStatus;

import java.util.List;

public class UserBlackListDs extends BaseDs {

    public UserBlackListDs() {
        super(GlobalApp.getAppContext());
    }

    public void blockUser(Long userProfileId) {
        updateStatus(userProfileId, BlackListStatus.BLOCKED);
    }

    public void unblockUser(Long userProfileId) {
        updateStatus(userProfileId, BlackListStatus.APPROVED);
    }

    /**
     * Example: the first blockUser for a profile updates 0 rows, so a BLOCKED row is inserted. A
     * later unblockUser updates that row to APPROVED instead of deleting it, so getAll still lists
     * the profile afterwards.
     */
    public void updateStatus(Long userProfileId, BlackListStatus blackListStatus) {
        open();
        try {
            ContentValues values = new ContentValues();
            values.put("user_profile_id", userProfileId);
            values.put("status", blackListStatus.name());
            String whereCondition = "user_profile_id=?";
            int n = sqlLiteDatabase.update("user_black_list", values, whereCondition, new String[]{""+userProfileId});
            if(n<=0){
                sqlLiteDatabase.insert("user_black_list", null, values);
            }
        } finally {
            close();
        }
    }

    public BlackListStatus getStatus(Long userProfileId){
        open();
        try {
            String query = "SELECT status FROM user_black_list WHERE user_profile_id=?";
            String param = String.valueOf(userProfileId);
            // stringForQuery throws SQLiteDoneException when no row matches, which the catch below
            // turns into NONE. A null or blank status also gives NONE, and any other text must be
            // an exact constant name or valueOf throws.
            String statusStr = DatabaseUtils.stringForQuery(sqlLiteDatabase, query, new String[]{param});
            if(StringUtil.isBlank(statusStr)){
                return BlackListStatus.NONE;
            }else{
                return BlackListStatus.valueOf(statusStr);
            }
        }catch (SQLiteDoneException e){
            return BlackListStatus.NONE;
        }finally {
            close();
        }
    }

    public boolean isUserBlocked(Long userProfileId) {
        open();
        try {
            // The BLOCKED text is concatenated into the clause; only the profile id is bound. An
            // APPROVED row counts as not blocked.
            String whereClause = "user_profile_id=? and status='"+BlackListStatus.BLOCKED+"'";
            long count = DatabaseUtils.queryNumEntries(sqlLiteDatabase, "user_black_list", whereClause, new String[]{String.valueOf(userProfileId)});
            return count > 0;
        }finally {
            close();
        }
    }

    public List<BlockedUser> getAllBlocked() {
        // Returns only BLOCKED rows. getAll below also returns APPROVED rows; both are ordered by
        // _id, which follows insertion order.
        String whereClause = "status='"+BlackListStatus.BLOCKED+"'";
        return selectStar("user_black_list", "_id", whereClause, null, new BlockedUserCursor());
    }
    public List<BlockedUser> getAll() {
        return selectStar("user_black_list", "_id", new BlockedUserCursor());
    }

    private static class BlockedUserCursor implements BaseDs.CursorReader<BlockedUser>{
        private int idIdx;
        private int userProfileIdIdx;
        private int statusIdx;

        @Override
        public void readColumnIndex(Cursor cursor) {
            idIdx = cursor.getColumnIndexOrThrow("_id");
            userProfileIdIdx = cursor.getColumnIndexOrThrow("user_profile_id");
            statusIdx = cursor.getColumnIndexOrThrow("status");
        }

        @Override
        public BlockedUser getFromCursor(Cursor cursor) {
            BlockedUser blockedUser = new BlockedUser();
            blockedUser.setId(cursor.getInt(idIdx));
            blockedUser.setUserProfileId(cursor.getLong(userProfileIdIdx));
            // Status text must match a BlackListStatus constant name exactly, or valueOf throws
            // IllegalArgumentException.
            blockedUser.setStatus(BlackListStatus.valueOf(cursor.getString(statusIdx)));
            return blockedUser;
        }
    }
}
