/*
 * Opens or creates the app's SQLite file through SQLiteOpenHelper: a new file runs every schema
 * step in order, while an existing older file runs only the steps it lacks. upgradeV1 creates all
 * tables from Contract and fills country, state and city from CSV resources.
 */
package com.zenvodor.timepasschat.db.schema;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvodor.commons.db.CsvDbLoader;
import com.zenvodor.timepasschat.R;

public class Database extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "timepasschat.db";

    public Database(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        upgradeV1(db);
        upgradeV2(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION, so
        // with the version at 1 this branch runs only after the constant is raised.
        if (oldVersion < 2) {
            upgradeV2(db);
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    private void upgradeV1(final SQLiteDatabase db) {
        db.execSQL(Contract.Country.SQL_CREATE_TABLE);
        db.execSQL(Contract.State.SQL_CREATE_TABLE);
        db.execSQL(Contract.City.SQL_CREATE_TABLE);
        db.execSQL(Contract.ChatMaster.SQL_CREATE_TABLE);
        db.execSQL(Contract.ChatMessage.SQL_CREATE_TABLE);
        db.execSQL(Contract.UserBlackList.SQL_CREATE_TABLE);
        db.execSQL(Contract.Inbox.SQL_CREATE_TABLE);
        db.execSQL(Contract.Shortlist.SQL_CREATE_TABLE);

        // The tables must exist before these inserts; each statement has one placeholder per
        // column, three for country and four each for state and city.
        CsvDbLoader.loadCsvData(db, R.raw.country, "INSERT INTO country VALUES (?,?,?)");
        CsvDbLoader.loadCsvData(db, R.raw.state, "INSERT INTO state VALUES (?,?,?,?)");
        CsvDbLoader.loadCsvData(db, R.raw.city, "INSERT INTO city VALUES (?,?,?,?)");
    }

    private void upgradeV2(final SQLiteDatabase db) {
    }

}
