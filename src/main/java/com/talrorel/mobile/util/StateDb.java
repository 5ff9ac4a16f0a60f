/*
 * Stores state rows (company, code and description) in a local SQLite table and fills it in bulk
 * from a streamed JSON array. onCreate and onUpgrade are static hooks that run schema SQL on a
 * database handed in by the helper. open must be called before the query, delete and load methods
 * because it sets mDb, and close releases the helper. loadBulkData reports its outcome through
 * S2kUtility, and on a read failure it clears the master-sync flag in MyPreferences.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.State;

import java.io.IOException;

public class StateDb {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CODE = "code";
    public static final String KEY_DESC = "description";
    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";

    private static final String LOG_TAG = "StateDb";

    public static final String SQLITE_TABLE = "State";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_CODE + "," +
                    KEY_DESC + "," +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + ", UNIQUE (" +
                    KEY_CMP + "," +
                    KEY_CODE + "," +
                    KEY_DESC +
                    "));";

    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;
    private final Context mCtx;

    private MyPreferences myPreferences;

    public StateDb(Context Ctx) {
        this.mCtx = Ctx;
        myPreferences = new MyPreferences(Ctx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the table empty, so every stored row is lost on any version change.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public StateDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItem() {
        return mDb.delete(SQLITE_TABLE, null, null) > 0;
    }

    /**
     * Returns this company's rows with the cursor already on the first row. With no match the
     * cursor is still returned, just empty, and the caller must close it.
     */
    public Cursor getAll(String company) throws SQLException {
        String SQLQuery = "Select * from " + SQLITE_TABLE + " where " + KEY_CMP + " = ?";
        Cursor mCursor = mDb.rawQuery(SQLQuery, new String[]{company});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Reads each array element as a State and upserts company, code and description, with the
     * three extra columns set to empty strings, inside one transaction. Returns "True" when the
     * array is read through and "" after an IOException.
     */
    public String loadBulkData(JsonReader jsonReader) {
        String responceString = "";
        Gson gson = new Gson();
        int count = 0;
        // Because of the table's UNIQUE (company, code, description) constraint, OR REPLACE swaps
        // out a matching row instead of failing, so reloading the same data leaves one row per
        // triple.
        String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_CMP + "," +
                KEY_CODE + "," +
                KEY_DESC + "," +
                KEY_EXTRA1 + "," +
                KEY_EXTRA2 + "," +
                KEY_EXTRA3 + ""
                + ") VALUES(?,?,?,?,?,?)";
        SQLiteStatement insert = mDb.compileStatement(SQLQuery);
        try {
            mDb.beginTransaction();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // count rises before parsing, so a failure while reading the third element reports
                // 3 to the sync history.
                count++;
                State state = gson.fromJson(jsonReader, State.class);
                insert.bindString(1, state.getCompany());
                insert.bindString(2, state.getCode());
                insert.bindString(3, state.getDesc());
                insert.bindString(4, "");
                insert.bindString(5, "");
                insert.bindString(6, "");
                insert.execute();
            }
            mDb.setTransactionSuccessful();
            jsonReader.endArray();
            responceString = "True";
            Log.v(LOG_TAG, "Done loading data.");
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", count, false, mCtx);
            myPreferences.setMasterSyncSuccess(false);
            e.printStackTrace();
        } finally {
            // Runs on both paths; if the success mark was not set, the transaction rolls back and
            // none of this load's rows remain.
            mDb.endTransaction();
            insert.close();
        }
        return responceString;
    }
}
