/*
 * Defines the SQLite schema as string constants: each nested class names one table and its columns
 * and builds a CREATE TABLE statement from them. Every piece of each statement is a compile-time
 * constant, so the full SQL is fixed at compile time and the separator and type constants can sit
 * at the bottom. Database runs each SQL_CREATE_TABLE once when the file is first created, and the
 * nested classes implement BaseColumns to get the _id column name.
 */
package com.zenvodor.timepasschat.db.schema;

import android.provider.BaseColumns;

public class Contract {

    /**
     * Country, State and City use their own id columns as INTEGER PRIMARY KEY rather than _id, and
     * their column order is what the positional INSERT ... VALUES statements in Database bind CSV
     * fields to, so reordering or adding columns here changes which CSV field lands where.
     */
    public static abstract class Country implements BaseColumns {
        public static final String TABLE_NAME = "country";
        public static final String COUNTRY_ID = "country_id";
        public static final String COUNTRY_NAME = "country_name";
        public static final String GEO_ID = "geo_id";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COUNTRY_ID + " INTEGER PRIMARY KEY" + COMMA +
                        COUNTRY_NAME + TEXT_TYPE + COMMA +
                        GEO_ID + INTEGER_TYPE +
                        ")";
    }

    public static abstract class State implements BaseColumns {
        public static final String TABLE_NAME = "state";
        public static final String STATE_ID = "state_id";
        public static final String STATE_NAME = "state_name";
        /**
         * Holds the id of a country row, but no FOREIGN KEY clause is declared, so SQLite does not
         * check it against the country table.
         */
        public static final String COUNTRY_ID = "country_id";
        public static final String GEO_ID = "geo_id";

        /**
         * Four columns, matching the four placeholders used when the state CSV is loaded.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        STATE_ID + " INTEGER PRIMARY KEY" + COMMA +
                        STATE_NAME + TEXT_TYPE + COMMA +
                        COUNTRY_ID + INTEGER_TYPE + COMMA +
                        GEO_ID + INTEGER_TYPE +
                        ")";
    }

    public static abstract class City implements BaseColumns {
        public static final String TABLE_NAME = "city";
        public static final String CITY_ID = "city_id";
        public static final String CITY_NAME = "city_name";
        /**
         * Like State's country_id, this links to the state table by value only; nothing in the
         * schema enforces it.
         */
        public static final String STATE_ID = "state_id";
        public static final String GEO_ID = "geo_id";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        CITY_ID + " INTEGER PRIMARY KEY" + COMMA +
                        CITY_NAME + TEXT_TYPE + COMMA +
                        STATE_ID + INTEGER_TYPE + COMMA +
                        GEO_ID + INTEGER_TYPE +
                        ")";
    }

    public static abstract class ChatMaster implements BaseColumns {
        public static final String TABLE_NAME = "chat";
        public static final String USER_PROFILE_ID = "user_profile_id";
        /**
         * The constant is NAME but the column it names is username.
         */
        public static final String NAME = "username";

        /**
         * An INTEGER PRIMARY KEY column is an alias of the SQLite rowid, so an insert that leaves
         * _id out gets a new id assigned.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        ChatMaster._ID + " INTEGER PRIMARY KEY" + COMMA +
                        USER_PROFILE_ID + INTEGER_TYPE + COMMA +
                        NAME + TEXT_TYPE +
                        ")";
    }

    public static abstract class ChatMessage implements BaseColumns {
        public static final String TABLE_NAME = "chat_message";
        /**
         * Constant name and column name differ: CHAT_MASTER_ID maps to chat_id, and no constraint
         * ties it to the chat table's _id.
         */
        public static final String CHAT_MASTER_ID = "chat_id";
        public static final String MESSAGE_UUID = "message_uuid";
        public static final String MESSAGE = "message";
        public static final String MESSAGE_TYPE = "message_type";
        public static final String STATUS = "status";
        public static final String MESSAGE_FLOW = "message_flow";
        /**
         * The sent, delivered and read times are INTEGER columns, so times written as numbers,
         * such as the milliseconds a Date holds, sort and compare numerically.
         */
        public static final String SENT_TIME = "sent_time";
        public static final String DELIVERED_TIME = "delivered_time";
        public static final String READ_TIME = "read_time";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        ChatMessage._ID + " INTEGER PRIMARY KEY" + COMMA +
                        CHAT_MASTER_ID + INTEGER_TYPE + COMMA +
                        MESSAGE_UUID + TEXT_TYPE + COMMA +
                        MESSAGE + TEXT_TYPE + COMMA +
                        MESSAGE_TYPE + TEXT_TYPE + COMMA +
                        STATUS + TEXT_TYPE + COMMA +
                        MESSAGE_FLOW + INTEGER_TYPE + COMMA +
                        SENT_TIME + INTEGER_TYPE + COMMA +
                        DELIVERED_TIME + INTEGER_TYPE + COMMA +
                        READ_TIME + INTEGER_TYPE +
                        ")";
    }

    public static abstract class UserBlackList implements BaseColumns {
        public static final String TABLE_NAME = "user_black_list";
        public static final String USER_PROFILE_ID = "user_profile_id";
        /**
         * Status is a TEXT column, unlike shortlist_type in the shortlist table, which is INTEGER.
         */
        public static final String STATUS = "status";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        UserBlackList._ID + " INTEGER PRIMARY KEY" + COMMA +
                        USER_PROFILE_ID + INTEGER_TYPE + COMMA +
                        STATUS + TEXT_TYPE +
                        ")";
    }

    public static abstract class Inbox implements BaseColumns {
        public static final String TABLE_NAME = "inbox";
        public static final String USER_PROFILE_ID = "user_profile_id";
        public static final String MESSAGE_TYPE = "message_type";
        public static final String MESSAGE = "message";
        /**
         * SQLite has no boolean type, so this flag is kept as an INTEGER.
         */
        public static final String IS_READ = "is_read";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        Inbox._ID + " INTEGER PRIMARY KEY" + COMMA +
                        USER_PROFILE_ID + INTEGER_TYPE + COMMA +
                        MESSAGE_TYPE + TEXT_TYPE + COMMA +
                        MESSAGE + TEXT_TYPE + COMMA +
                        IS_READ + INTEGER_TYPE +
                        ")";
    }

    public static abstract class Shortlist implements BaseColumns {
        public static final String TABLE_NAME = "shortlist";
        public static final String USER_PROFILE_ID = "user_profile_id";
        public static final String SHORTLIST_TYPE = "shortlist_type";

        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        Shortlist._ID + " INTEGER PRIMARY KEY" + COMMA +
                        USER_PROFILE_ID + INTEGER_TYPE + COMMA +
                        SHORTLIST_TYPE + INTEGER_TYPE +
                        ")";
    }

    /**
     * Private, yet usable by the nested classes above, since nested classes can read the outer
     * class's private members; each type string starts with a space so it can follow a column name
     * directly.
     */
    private static final String COMMA = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String BLOB_TYPE = " BLOB";

}
