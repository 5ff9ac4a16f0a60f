/*
 * Loads a streamed JSON price response into the SQLite table DivPromoPrice and manages that
 * table's schema. loadBulkData walks the top-level object field by field. A true "success" field
 * arms a full delete. A "divPromoPriceList" array is then parsed element by element with Gson and
 * upserted through one compiled statement, all inside a single transaction. The outcome is
 * reported three ways: the returned string, a sync-history call through S2kUtility, and, on
 * failure, a flag in MyPreferences. open() must be called before deleteAllItems or loadBulkData.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.CustDivPriceList;

public class DivPromoPriceDb {
    private static final String LOG_TAG = "DivPromoPriceDb";
    private final Context mCtx;
    public static final String SQLITE_TABLE = "DivPromoPrice";
    public static final String SQLITE_INDEX1 = "DivPromoPriceIndex";
    private SQLiteDatabase mDb;
    private MyDatabaseHelper1 mDbHelper;
    public static final String KEY_ROWID = "_id";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_PMATRIX = "prcMatrix";
    public static final String KEY_PGROUP = "prcGroup";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_FROMDATE = "fromDate";
    public static final String KEY_TODATE = "toDate";
    public static final String KEY_LOC = "location";
    public static final String KEY_DIV = "div";
    public static final String KEY_CLS = "cls";
    public static final String KEY_SQTY = "sqty";
    public static final String KEY_PRICE = "price";
    public static final String KEY_PRICECLASS = "priceClass";
    public static final String KEY_CRCD = "currencyCode";
    public static final String KEY_DISCRATE = "discountRate";
    public static final String KEY_DISCBASED = "discountBased";
    public static final String KEY_MARKUP = "markup";
    public static final String KEY_MARKUPON = "markupOn";
    public static final String KEY_MARKUPTYPE = "markupType";
    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";
    /**
     * Used only on a failed load, to record that the price sync did not succeed.
     */
    private MyPreferences myPreferences;

    /**
     * The UNIQUE key spans ten columns and leaves out toDate, price, the discount and markup
     * fields and the extras. An incoming row with the same key therefore replaces the stored one
     * through INSERT OR REPLACE, rather than adding a duplicate. fromDate and toDate are INTEGER
     * columns, matching the bindLong calls.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_COMPANY + "," +
                    KEY_PMATRIX + "," +
                    KEY_PGROUP + "," +
                    KEY_CUSTOMER + "," +
                    KEY_FROMDATE + " INTEGER," +
                    KEY_TODATE + " INTEGER," +
                    KEY_LOC + "," +
                    KEY_DIV + "," +
                    KEY_CLS + "," +
                    KEY_SQTY + " REAL," +
                    KEY_PRICE + " REAL," +
                    KEY_PRICECLASS + "," +
                    KEY_CRCD + "," +
                    KEY_DISCRATE + " REAL," +
                    KEY_DISCBASED + "," +
                    KEY_MARKUP + " REAL," +
                    KEY_MARKUPON + "," +
                    KEY_MARKUPTYPE + "," +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    " UNIQUE (" + KEY_COMPANY + "," + KEY_PMATRIX + "," + KEY_CRCD + "," +
                    KEY_PGROUP + "," + KEY_CUSTOMER + "," + KEY_FROMDATE + "," + KEY_LOC + ","
                    + KEY_DIV + "," + KEY_CLS + "," + KEY_SQTY + ")" +
                    ");";

    /**
     * A non-unique index over the key columns plus toDate, in the listed order.
     */
    private static final String DATABASE_INDEX1 =
            "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
                    KEY_COMPANY + " ASC," +
                    KEY_PMATRIX + " ASC," +
                    KEY_CRCD + " ASC," +
                    KEY_DIV + " ASC," +
                    KEY_CLS + " ASC," +
                    KEY_SQTY + " ASC," +
                    KEY_FROMDATE + " ASC," +
                    KEY_TODATE + " ASC," +
                    KEY_LOC + " ASC," +
                    KEY_CUSTOMER + " ASC," +
                    KEY_PGROUP + " ASC" +
                    ");";

    public DivPromoPriceDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Opens through MyDatabaseHelper1, whereas DepositDb and DriverRouteDb use MyDatabaseHelper.
     */
    public DivPromoPriceDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Returns "true" when the object was read to its end, "login" when "success" was false, and
     * whatever the string held, normally empty, when an exception was caught.
     */
    public String loadBulkData(JsonReader jsonReader) {
        String responceString = "";
        Gson gson = new Gson();
        int count = 0;
        boolean deleteAll = false;
        // The 21 placeholders line up with the 21 listed columns. The three extra columns are
        // always bound as empty text.
        String SQLQuery = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_COMPANY + "," +
                KEY_PMATRIX + "," +
                KEY_PGROUP + "," +
                KEY_CUSTOMER + "," +
                KEY_FROMDATE + "," +
                KEY_TODATE + "," +
                KEY_LOC + "," +
                KEY_DIV + "," +
                KEY_CLS + "," +
                KEY_SQTY + "," +
                KEY_PRICE + "," +
                KEY_PRICECLASS + "," +
                KEY_CRCD + "," +
                KEY_DISCRATE + "," +
                KEY_DISCBASED + "," +
                KEY_MARKUP + "," +
                KEY_MARKUPON + "," +
                KEY_MARKUPTYPE + "," +
                KEY_EXTRA1 + "," +
                KEY_EXTRA2 + "," +
                KEY_EXTRA3 +
                ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Compiled once and rebound for each element. The finally block closes it on every path.
        SQLiteStatement insert = mDb.compileStatement(SQLQuery);
        try {
            Log.v(LOG_TAG, "Start");
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String fieldName = jsonReader.nextName();
                // When "success" is true, the table is cleared before the list is inserted. When
                // it is false, the result is set to "login" and the field loop stops, so no later
                // field, including the price list, is read.
                if (fieldName.equals("success")) {
                    boolean loginFail = jsonReader.nextBoolean();
                    if (loginFail) {
                        deleteAll = true;
                    } else {
                        responceString = "login";
                        break;
                    }
                } else if (fieldName.equals("divPromoPriceList")) {
                    jsonReader.beginArray();
                    mDb.beginTransaction();
                    // The delete runs only if "success" arrived before the list field. It runs
                    // inside the same transaction as the inserts, so a failure part-way through
                    // also undoes the delete.
                    if (deleteAll) deleteAllItems();
                    while (jsonReader.hasNext()) {
                        count++;
                        // Each array element is parsed straight from the stream into one object,
                        // so the whole list is never held in memory at once.
                        CustDivPriceList mCustDivPriceList = gson.
                                fromJson(jsonReader, CustDivPriceList.class);
                        // bindString rejects null, so an element missing any string field throws.
                        // The catch block then handles it, and the transaction is rolled back with
                        // nothing committed.
                        insert.bindString(1, mCustDivPriceList.getCompany());
                        insert.bindString(2, mCustDivPriceList.getPrcmatrix());
                        insert.bindString(3, mCustDivPriceList.getPrcgroup());
                        insert.bindString(4, mCustDivPriceList.getCust());
                        insert.bindLong(5, mCustDivPriceList.getFromDate());
                        insert.bindLong(6, mCustDivPriceList.getToDate());
                        insert.bindString(7, mCustDivPriceList.getLoc());
                        insert.bindString(8, mCustDivPriceList.getDiv());
                        insert.bindString(9, mCustDivPriceList.getCls());
                        insert.bindDouble(10, mCustDivPriceList.getSqty());
                        insert.bindDouble(11, mCustDivPriceList.getPrice());
                        insert.bindString(12, mCustDivPriceList.getPriceclass());
                        insert.bindString(13, mCustDivPriceList.getCrcd());
                        insert.bindDouble(14, mCustDivPriceList.getDiscRate());
                        insert.bindString(15, mCustDivPriceList.getDiscBased());
                        insert.bindDouble(16, mCustDivPriceList.getMarkup());
                        insert.bindString(17, mCustDivPriceList.getMarkupOn());
                        insert.bindString(18, mCustDivPriceList.getMarkupType());
                        insert.bindString(19, "");
                        insert.bindString(20, "");
                        insert.bindString(21, "");
                        insert.execute();
                    }
                    // Marked successful only after every element has been inserted. The commit
                    // itself happens when endTransaction runs in the finally block.
                    mDb.setTransactionSuccessful();
                    jsonReader.endArray();
                    // Records the completed load with the number of elements read.
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,
                            "End", count, false, mCtx);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.close();
            if (!responceString.equals("login")) {
                responceString = "true";
            }
            Log.v(LOG_TAG, "Done");
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,
                    "Error", count, false, mCtx);
            myPreferences.setPriceSyncSuccess(false);
        } finally {
            // A transaction is only open once the price list has been reached
            if (mDb.inTransaction()) {
                mDb.endTransaction(); //End transaction
            }
            insert.close();
        }
        return responceString;
    }
}
