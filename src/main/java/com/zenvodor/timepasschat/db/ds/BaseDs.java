/*
 * Generic SQLite data source. A subclass names a table and supplies a ValueWriter that turns a
 * model into ContentValues, plus a CursorReader that turns rows back into models. Each operation
 * opens the writable database, runs one insert, delete, query or count, and closes it in a finally
 * block, so no connection is held between calls. Reads go through rawQuery, for which selectStar
 * and findById build the SQL. Writer and reader objects are created anew by reflection on every
 * call.
 */
package com.zenvodor.timepasschat.db.ds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvodor.commons.collection.CollectionUtil;
import com.zenvodor.timepasschat.db.model.BaseModel;
import com.zenvodor.timepasschat.db.schema.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base Data source class for operations related to updating local copy of data
 * Using Android SQLite Lite.
 */
public class BaseDs<MODEL extends BaseModel> {

    private Database database;
    /**
     * Set by open and used by every operation until the matching close; subclasses use it to run
     * their own SQL.
     */
    protected SQLiteDatabase sqlLiteDatabase;
    private String tableName;
    /**
     * Instantiated reflectively by getValueWriter, so the class needs an accessible no-argument
     * constructor.
     */
    private Class<? extends ValueWriter<MODEL>> valueWriterClass;
    private Class<? extends CursorReader<MODEL>> cursorReaderClass;

    protected interface ValueWriter<DTO> {
        ContentValues getContentValues(DTO dto);
    }

    /**
     * readColumnIndex runs once on the first row, so an implementation can look up column
     * positions before getFromCursor runs for each row.
     */
    protected interface CursorReader<DTO> {
        DTO getFromCursor(Cursor cursor);
        void readColumnIndex(Cursor cursor);
    }

    /**
     * Only this constructor sets the table name and helper classes. create, readAll, delete and
     * the MODEL-typed helpers rely on them.
     */
    public BaseDs(Context context, String tableName,
                  Class<? extends ValueWriter<MODEL>> valueWriterClass,
                  Class<? extends CursorReader<MODEL>> cursorReaderClass) {
        this(context);
        this.tableName = tableName;
        this.valueWriterClass = valueWriterClass;
        this.cursorReaderClass = cursorReaderClass;
    }

    /**
     * Leaves the table and helper classes null, for subclasses that write their own SQL.
     */
    public BaseDs(Context context) {
        database = new Database(context);
    }


    /**
     * insert returns the new row id, or -1 if the row could not be inserted, and that value is
     * stored in the model as its id.
     */
    public MODEL create(MODEL model) {
        open();
        try {
            ValueWriter<MODEL> valueWriter = getValueWriter();
            ContentValues values = valueWriter.getContentValues(model);
            long pk = sqlLiteDatabase.insert(tableName, null, values);
            model.setId(pk);
        } finally {
            close();
        }
        return model;
    }

    public List<MODEL> readAll() {
        return selectStar(tableName, "_id", getCursorReader());
    }

    public void update(MODEL model) {
    }

    /**
     * Deletes by primary key: builds the clause _id=?, binds the model's id and returns the number
     * of rows removed.
     */
    public int delete(MODEL model) {
        String[] whereClauseFields = {"_id"};
        String[] whereClauseValues = {String.valueOf(model.getId())};
        return delete(whereClauseFields, whereClauseValues);
    }

    /*Do not use this unless really required, use 'delete(MODEL model)' instead*/
    protected int delete(String[] whereClauseFields, String[] whereClauseValues) {
        // Turns field names into an ANDed equality template whose placeholders take
        // whereClauseValues in the same order.
        String whereClause = toSqlWhereClauseTemplate(whereClauseFields);
        return delete(whereClause, whereClauseValues);
    }

    /*Do not use this unless really required, use 'delete(MODEL model)' instead*/
    protected int delete(String whereClause, String[] whereClauseValues) {
        open();
        try {
            return sqlLiteDatabase.delete(tableName, whereClause, whereClauseValues);
        } finally {
            close();
        }
    }


    /**
     * Reassigns the shared field; every method here pairs it with close in finally.
     */
    protected void open() throws SQLException {
        sqlLiteDatabase = database.getWritableDatabase();
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    protected void close() {
        if (database != null) {
            database.close();
        }
    }

    protected void execSql(String sql, Object[] values) {
        open();
        try {
            sqlLiteDatabase.execSQL(sql, values);
        } finally {
            close();
        }
    }

    protected <T> List<T> rawQuery(String sql, List<Integer> sqlParameters, CursorReader<T> cursorReader) {
        return rawQuery(sql, CollectionUtil.toStringArray(sqlParameters), cursorReader);
    }

    /**
     * Returns an empty list when the query yields no rows. The cursor is closed before the
     * database in finally, even if the reader throws.
     */
    protected <T> List<T> rawQuery(String sql, String[] sqlParameters, CursorReader<T> cursorReader) {
        open();
        Cursor cursor = null;
        try {
            List<T> list = new ArrayList<>();
            cursor = sqlLiteDatabase.rawQuery(sql, sqlParameters);
            if (cursor.moveToFirst()) {
                cursorReader.readColumnIndex(cursor);
                do {
                    T model = cursorReader.getFromCursor(cursor);
                    list.add(model);
                } while (cursor.moveToNext());
            }
            return list;
        } finally {
            closeCursor(cursor);
            close();
        }
    }

    protected List<MODEL> selectStar(String sortColumn) {
        return selectStar(tableName, sortColumn, getCursorReader());
    }

    protected <T> List<T> selectStar(String sqlTableName, String sqlSortColumn, CursorReader<T> cursorReader) {
        // Table and sort column are placed into the SQL text as given, and no parameters are
        // bound.
        String sql = "SELECT * FROM " + sqlTableName + " ORDER BY " + sqlSortColumn;
        return rawQuery(sql, new String[0], cursorReader);
    }

    protected <T> List<T> selectStar(String sqlTableName, String sqlSortColumn, String sqlWhereClause, String[] sqlParameters, CursorReader<T> cursorReader) {
        String sql = "SELECT * FROM " + sqlTableName + " WHERE " + sqlWhereClause + " ORDER BY " + sqlSortColumn;
        return rawQuery(sql, sqlParameters, cursorReader);
    }

    protected <T> List<T> findById(String sqlTableName, String sqlSortColumn, List<Integer> idList, CursorReader<T> cursorReader) {
        // The key column is the table name plus _id, with one placeholder per id. For table city
        // and ids [4, 9, 12] the SQL is SELECT * FROM city WHERE city_id IN (?,?,?) ORDER BY the
        // sort column. A null or empty list skips the database and returns an empty list.
        if (idList != null && !idList.isEmpty()) {
            String sql = "SELECT * FROM " + sqlTableName + " WHERE " + sqlTableName + "_id IN (" + TextUtils.join(",", Collections.nCopies(idList.size(), "?")) + ") ORDER BY " + sqlSortColumn;
            return rawQuery(sql, idList, cursorReader);
        } else {
            return new ArrayList<>();
        }
    }

    protected long count(String[] whereClauseFields, String[] whereClauseValues) {
        open();
        try {
            String sqlWhereClause = toSqlWhereClauseTemplate(whereClauseFields);
            // queryNumEntries counts the rows of tableName that match the template built from the
            // fields.
            return DatabaseUtils.queryNumEntries(sqlLiteDatabase, tableName, sqlWhereClause, whereClauseValues);
        } finally {
            close();
        }
    }

    protected ValueWriter<MODEL> getValueWriter() {
        try {
            return valueWriterClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected CursorReader<MODEL> getCursorReader() {
        try {
            return cursorReaderClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins each field as field=? with AND; for {chat_id, status} it returns chat_id=? AND
     * status=?.
     */
    private String toSqlWhereClauseTemplate(String[] whereClauseFields) {
        String whereClause = "";
        for (String whereClauseField : whereClauseFields) {
            if (!"".equals(whereClause)) {
                whereClause += " AND ";
            }
            whereClause += whereClauseField + "=?";
        }
        return whereClause;
    }
}
