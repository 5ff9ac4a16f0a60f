/*
 * Keeps a local SQLite log of sync events and tracks which of them are still pending.
 * writeDataSyncHistory inserts each event with an empty status, and getDataSyncHistory and
 * dataExists read only those empty-status rows. theEnd stamps given rows with 'P', and
 * deleteSyncHistory purges 'P' rows older than a number of days. open must run before any data
 * method because it sets mDb through MyDatabaseHelper2, and close releases that helper.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobile.objects.SyncHistory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SyncHistoryDb
{
    public static final String KEY_ROWID = "_id";
    public static final String KEY_STATUS = "status";
    public static final String KEY_USERID = "userId";
    public static final String KEY_TRANSACTIONTYPE = "transactionType";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_FILENAME = "filename";
    public static final String KEY_NOTE = "notes";


    public static final String LOG_TAG = "SyncHistoryDb";

    public static final String SQLITE_TABLE = "SyncHistory";

    /**
     * Database creation sql statement
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY ," +
                    KEY_STATUS + "," +
                    KEY_USERID + "," +
                    KEY_FILENAME + "," +
                    KEY_TIMESTAMP + "," +
                    KEY_TRANSACTIONTYPE + "," +
                    KEY_NOTE +
                    ", UNIQUE (" +
                    KEY_USERID + "," +
                    KEY_TIMESTAMP +
                    "));";

    /**
     * Set by open and null until then, so a data method called earlier throws
     * NullPointerException.
     */
    public SQLiteDatabase mDb;
    public MyDatabaseHelper2 mDbHelper;
    public final Context mCtx;

    public SyncHistoryDb(Context ctx) {
        this.mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the table, discarding all history on any version change.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public SyncHistoryDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper2(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Removes every row whatever its status, logs how many went and reports whether any did.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * The empty status bound here marks the row as pending for getDataSyncHistory and dataExists.
     * Since userId and timeStamp are UNIQUE together, a later event with the same pair replaces
     * the earlier row. Bind indexes 4 and 5 follow the column list, transactionType before
     * timeStamp.
     */
    public void writeDataSyncHistory(SyncHistory syncHistoryObj) {
        mDb.beginTransaction();
        String query = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_STATUS + "," +
                KEY_USERID + "," +
                KEY_FILENAME + "," +
                KEY_TRANSACTIONTYPE + "," +
                KEY_TIMESTAMP + "," +
                KEY_NOTE +
                ") VALUES(?,?,?,?,?,?)";
        SQLiteStatement insert = mDb.compileStatement(query);
        insert.bindString(1, "");
        insert.bindString(2, syncHistoryObj.getUserId());
        insert.bindString(3, syncHistoryObj.getFilename());
        insert.bindString(4, syncHistoryObj.getTransactionType());
        insert.bindString(5, syncHistoryObj.getTimeStamp());
        insert.bindString(6, syncHistoryObj.getNotes());
        insert.executeInsert();
        insert.close();
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Returns pending rows only, reading every column as a string, including _id into docId, which
     * theEnd uses to mark them. No pending rows gives an empty list, and the cursor is closed
     * before returning.
     */
    public ArrayList<SyncHistory> getDataSyncHistory() {
        ArrayList<SyncHistory> syncHistoryArray = new ArrayList<SyncHistory>();
        String query = "SELECT " +
                KEY_ROWID + "," +
                KEY_STATUS + "," +
                KEY_USERID + "," +
                KEY_FILENAME + "," +
                KEY_TRANSACTIONTYPE + "," +
                KEY_TIMESTAMP + "," +
                KEY_NOTE +
                " FROM " + SQLITE_TABLE +
                " WHERE " + KEY_STATUS + "=''";

        Cursor mCursor = mDb.rawQuery(query, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                SyncHistory obj = new SyncHistory();
                obj.setDocId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROWID)));
                obj.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_STATUS)));
                obj.setUserId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_USERID)));
                obj.setFilename(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_FILENAME)));
                obj.setTransactionType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TRANSACTIONTYPE)));
                obj.setTimeStamp(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                obj.setNotes(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_NOTE)));
                syncHistoryArray.add(obj);
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return syncHistoryArray;
    }

    /**
     * True when at least one pending row exists; it counts the whole result set rather than
     * stopping at the first match.
     */
    public boolean dataExists() throws SQLException {
        boolean dataExists = false;
        String query = "SELECT *" +
                " FROM " + SQLITE_TABLE +
                " WHERE " + KEY_STATUS + "=''" ;

        Cursor mCursor = mDb.rawQuery(query, null);
        if (mCursor != null){
            if (mCursor.getCount() > 0){
                dataExists = true;
            }
            mCursor.close();
        }
        return dataExists;
    }

    /**
     * Sets status 'P' on each listed row by its docId, one UPDATE per item, and an empty list
     * changes nothing. Rows marked here become the only ones deleteSyncHistory can remove.
     */
    public void theEnd(ArrayList<SyncHistory> historyList) {
        for (SyncHistory syncHistory : historyList) {
            String update = "UPDATE " + SQLITE_TABLE + " SET " +
                    KEY_STATUS + " ='P' WHERE " + KEY_ROWID + "='" + syncHistory.getDocId() + "'";
            mDb.execSQL(update);
        }
    }

    /**
     * Deletes processed rows whose timeStamp sorts before the cutoff; pending rows always stay.
     * The test compares text, so it follows time order only when stored timestamps use the same
     * yyyyMMdd.HH:mm:ss.SSSZ pattern and offset.
     */
    public void deleteSyncHistory(int days){
        String deleteQuery;
        String currentTime = getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ", days);
        deleteQuery = "DELETE from " + SQLITE_TABLE + " where " + KEY_TIMESTAMP
                + "<'" + currentTime + "' and status= 'P'";
        Log.v(LOG_TAG,deleteQuery);
        mDb.execSQL(deleteQuery);
    }

    /**
     * Formats, in the given pattern and US locale, the instant historyDays before now.
     */
    private String getHistoryTime(String format,int historyDays){
        // History days in milliseconds
        long historyTime = (long)historyDays *24*60*60*1000;
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        String todaysDate = dateFormat.format(System.currentTimeMillis()-historyTime);
        return todaysDate;
    }
}
