package com.zenvodor.commons.db;

import android.database.sqlite.SQLiteDatabase;

import com.zenvodor.commons.GlobalApp;
import com.zenvodor.commons.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CsvDbLoader {

	/**
	 * Drop and Create the table and Load the data from the CSV
	 * 
	 * @param db
	 * @param dropSql
	 * @param tableDdl
	 * @param insertSql
	 * @param rawId
	 */
	public static void reloadTable(SQLiteDatabase db, String dropSql, String tableDdl, String insertSql, int rawId) {

		// Drop first so the create statement never meets an existing table; the data load must
		// follow the create.
		db.execSQL(dropSql);
		db.execSQL(tableDdl);
		loadCsvData(db, rawId, insertSql);

	}

	/**
	 * Read the tab separated raw resource into Sqlite3 DB, one insert per line
	 * 
	 * @param db
	 * @param rawId
	 * @param sql
	 */
	public static void loadCsvData(SQLiteDatabase db, int rawId, String sql) {
		// All rows go in one transaction: either every line is committed or none is.
		InputStream inputStream = GlobalApp.getAppContext().getResources().openRawResource(rawId);

		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputStream));
		String strLine;
		try {
			db.beginTransaction();

			while ((strLine = bufferedreader.readLine()) != null) {
				// Each tab-separated field becomes one bind argument, so a line's field count must
				// match the placeholders in the insert statement.
				final List<String> lineValues = StringUtil.split(strLine, '\t');
				db.execSQL(sql, lineValues.toArray());
			}
			// Only reached when every line was read and inserted. An IOException skips it, and a
			// failing insert propagates, so endTransaction rolls back in both cases.
			db.setTransactionSuccessful();

		} catch (IOException ioE) {
			// read failure: the transaction is rolled back below
		} finally {
			db.endTransaction();
			try {
				bufferedreader.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

}
