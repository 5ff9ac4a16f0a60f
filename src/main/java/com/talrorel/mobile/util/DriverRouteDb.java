/*
 * Keeps driver route stops in the SQLite table DriverRoute and lets callers read them back as
 * cursors. loadBulkData streams a JSON array of routes into the table inside one transaction. For
 * each element it stores the raw delivery date alongside a readable form produced by convertDate.
 * getAll and getAllDistinctDate return open cursors that the caller must close. open() must run
 * before any instance method that touches mDb.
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
import com.talrorel.mobile.objects.DriverRoute;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DriverRouteDb {
    private static final String LOG_TAG = "DriverRouteDb";
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;
    private final Context mCtx;
    public static final String SQLITE_TABLE = "DriverRoute";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_ROUTE = "route";
    public static final String KEY_ROUTEDESC = "routeDesc";
    public static final String KEY_STOP = "stop";
    public static final String KEY_DELVDATE = "delvDate";
    /**
     * Holds the formatted text from convertDate, not a number.
     */
    public static final String KEY_lONGDATE = "longDate";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_SHIPTO = "shipto";

    /**
     * Every column except _id and routeDesc is in the unique key. Reloading the same stop
     * therefore replaces its row, picking up a new routeDesc.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_DRIVER + "," +
                    KEY_ROUTE + "," +
                    KEY_ROUTEDESC + "," +
                    KEY_STOP + "," +
                    KEY_DELVDATE + "," +
                    KEY_lONGDATE + "," +
                    KEY_CUSTOMER + "," +
                    KEY_SHIPTO + "," +
                    " UNIQUE (" + KEY_CMP + "," + KEY_DRIVER + "," + KEY_ROUTE + ","
                    + KEY_STOP + "," + KEY_DELVDATE + "," + KEY_lONGDATE + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + ")" +
                    ");";


    public DriverRouteDb(Context Ctx) {
        this.mCtx = Ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {

        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public DriverRouteDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems() {
        return mDb.delete(SQLITE_TABLE, null, null) > 0;
    }

    /**
     * Returns every row, with the cursor moved to the first one. The caller owns the cursor and
     * must close it.
     */
    public Cursor getAll(String company) throws SQLException {

        String SQLQuery = "Select * from " + SQLITE_TABLE;

        Cursor mCursor = mDb.rawQuery(SQLQuery, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Expects the reader to sit at a top-level JSON array, and opens the transaction before
     * reading it. Returns "True" on success and empty text when an IOException is caught.
     */
    public String loadBulkData(JsonReader jsonReader) {
        String responceString = "";
        int count = 0;
        Gson gson = new Gson();
        String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_CMP + "," +
                KEY_DRIVER + "," +
                KEY_ROUTE + "," +
                KEY_ROUTEDESC + "," +
                KEY_STOP + "," +
                KEY_DELVDATE + "," +
                KEY_lONGDATE + "," +
                KEY_CUSTOMER + "," +
                KEY_SHIPTO +
                ") VALUES(?,?,?,?,?,?,?,?,?)";

        SQLiteStatement insert = mDb.compileStatement(SQLQuery);

        try {

            mDb.beginTransaction();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                count++;
                DriverRoute mDriverRoute = gson.fromJson(jsonReader, DriverRoute.class);
                insert.bindString(1, mDriverRoute.getCompany());
                insert.bindString(2, mDriverRoute.getDriver());
                insert.bindString(3, mDriverRoute.getRoute());
                insert.bindString(4, mDriverRoute.getRouteDesc());
                insert.bindString(5, mDriverRoute.getStop());
                insert.bindString(6, mDriverRoute.getDelvDate());
                // convertDate returns empty text when the date cannot be parsed, so such rows
                // store an empty longDate.
                insert.bindString(7, convertDate(mDriverRoute.getDelvDate()));
                insert.bindString(8, mDriverRoute.getCustomer());
                insert.bindString(9, mDriverRoute.getShipto());
                insert.execute();
            }
            mDb.setTransactionSuccessful(); //Commit your changes
            jsonReader.endArray();
            responceString = "True";
            Log.v(LOG_TAG, "Done loading data.");
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");
            e.printStackTrace();
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise every insert from
            // this call is rolled back.
            mDb.endTransaction(); //End transaction
            insert.close();
            // Writes an "End" sync entry on every exit, success or failure, with the number of
            // elements read.
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);
        }
        return responceString;
    }

    /**
     * Parses the text as year, month and day digits (yyyyMMdd) with the US locale and reformats it
     * as full weekday name, abbreviated month, day and four-digit year. On ParseException it
     * returns empty text.
     */
    public String convertDate(String inputDate) {

        DateFormat inputFormat;

        String outDate = "";
        Date indate;
        try {
            inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            indate = inputFormat.parse(inputDate);
            DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
            outDate = dateFormat.format(indate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outDate;

    }

    /**
     * Each row gets an _id column holding empty text. DISTINCT therefore collapses rows on the
     * pair of delvDate and longDate. The cursor starts at the first row and must be closed by the
     * caller.
     */
    public Cursor getAllDistinctDate() {

        String query = "SELECT DISTINCT '' as _id," + KEY_DELVDATE + "," + KEY_lONGDATE + " FROM " + SQLITE_TABLE;
        Log.v(LOG_TAG, query);
        Cursor mCursor = mDb.rawQuery(query, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

}
