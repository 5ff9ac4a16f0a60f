/*
 * Stores per-customer item sales history in an SQLite table where each company, customer, ship-to
 * and item combination is unique, and fills it from a streamed JSON sync response. The static
 * onCreate and onUpgrade build or rebuild the table and its index on a handle passed in by the
 * helper. Instance methods use mDb, so open() must be called before them. loadBulkData reads the
 * response object once, replaces the table's rows in one transaction, and passes the sales detail
 * array to a SalesDetailListDb that it opens and closes itself. The query methods read rows back
 * by the four key fields and rebuild the lot list from its stored JSON text.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.objects.InventoryLots;
import com.talrorel.mobile.objects.ShoppingList;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_BACKORD = "backOrd";
    public static final String KEY_ORDER = "orderNo";
    public static final String KEY_SHIPTO = "shipTo";
    public static final String KEY_ITEM = "item";
    public static final String KEY_SOLDQTY = "soldQty";
    public static final String KEY_LASTSALEPRICE = "lastSaleprice";
    public static final String KEY_SOLDUOM = "soldUom";
    public static final String KEY_LINEDISCOUNT = "lineDiscount";
    public static final String KEY_LINEPRICE = "linePrice";
    public static final String KEY_INVDATE = "invoiceDate";
    public static final String KEY_LINE = "line";
    public static final String KEY_INVOICE = "invoice";
    public static final String KEY_PRICECODE = "priceCode";
    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";
    public static final String KEY_LOTLIST = "lotList";
    public static final String KEY_RETURNQTY = "returnQty";
    public static final String SQLITE_TABLE = "ShoppingList";
    public static final String SQLITE_INDEX1 = "ShoppingListIndex";

    /**
     * Columns with no declared type get no type affinity, so they keep whatever type is bound to
     * them. Because of the UNIQUE clause on company, customer, shipTo and item, the INSERT OR
     * REPLACE in loadBulkData overwrites the existing row for the same four values. For example,
     * two incoming rows with the same keys but different invoices leave only the later one.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
            + SQLITE_TABLE
            + " ("
            + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
            + KEY_CMP + ","
            + KEY_CUST + ","
            + KEY_ITEM + "," + KEY_INVDATE
            + " INTEGER," + KEY_LASTSALEPRICE
            + " REAL ," + KEY_LINEDISCOUNT
            + " REAL ," + KEY_LINEPRICE
            + " REAL ," + KEY_SOLDQTY
            + "," + KEY_SOLDUOM + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_SHIPTO + "," + KEY_ORDER + "," + KEY_BACKORD
            + "," + KEY_LINE + "," + KEY_INVOICE + "," + KEY_PRICECODE
            + "," + KEY_RETURNQTY + "," + KEY_LOTLIST + ","
            + " UNIQUE (" + KEY_CMP + "," + KEY_CUST + ","
            + KEY_SHIPTO + "," + KEY_ITEM + ")"
            + ");";

    /**
     * The index leads with the four key columns that both lookups filter on. It has no IF NOT
     * EXISTS, so onUpgrade drops the index before calling onCreate again.
     */
    private static final String DATABASE_INDEX1 = "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" + KEY_CMP + " ASC," + KEY_CUST + " ASC,"+ KEY_SHIPTO + " ASC,"+ KEY_ITEM + " ASC," + KEY_INVDATE + " ASC," + KEY_LASTSALEPRICE + " ASC," + KEY_LINEDISCOUNT + " ASC," + KEY_LINEPRICE + " ASC," + KEY_SOLDQTY + " ASC," + KEY_SOLDUOM + " ASC);";


    private static final String LOG_TAG = "ShoppingListDb";

    /**
     * Stays null until open() runs, so every query and load method depends on open() having been
     * called.
     */
    private SQLiteDatabase mDb;
    private MyDatabaseHelper1 mDbHelper;
    private final Context mCtx;
    private MyPreferences myPreferences;

    /**
     * Only stores the context and preferences; no database connection is made here.
     */
    public ShoppingListDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }

    /**
     * Ignores both version numbers and always drops and recreates the table, so every stored row
     * is lost on any upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        onCreate(db);
    }

    /**
     * Creates a new helper on each call and returns this so callers can chain open() onto the
     * constructor.
     */
    public ShoppingListDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the database it handed out. The null check lets close() run
     * safely even when open() never did.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Returns false when the table was already empty, because only a positive deleted-row count
     * counts as success.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Returns "true" after a full read, "login" when the server reports success false, and "" when
     * an exception is caught. The stream is read once in field order, so "success" must come
     * before "shoppingList" for the old rows to be deleted. Likewise "syncDate" must come before
     * "salesDetailList" for the deleteAll flag to reach the sales detail load.
     */
    public String loadBulkData(JsonReader reader){
        // Stays empty unless the whole object is read without an exception; the catch block does
        // not change it.
        String response="";
        int recordCount=0;

        Gson gson = new Gson();
        // Set only when a zero syncDate has already been read, and then passed to the sales detail
        // loader.
        boolean deleteAll=false;
        boolean deleteShoppingList=false;

        SalesDetailListDb salesDetailListDb=new SalesDetailListDb(mCtx);
        salesDetailListDb.open();

        // The twenty placeholders follow this column order, and the bind indexes below (1 to 20)
        // must match it.
        String shoppingListUpdateSql="INSERT OR REPLACE into "+SQLITE_TABLE+"("+KEY_CMP+","+KEY_CUST+","+KEY_ITEM+","+KEY_INVDATE+","+KEY_LASTSALEPRICE+
                "," + KEY_LINEDISCOUNT + "," + KEY_LINEPRICE + ","+KEY_SOLDQTY+","+ KEY_SOLDUOM+","+KEY_EXTRA1+","+KEY_EXTRA2+","+KEY_EXTRA3+","+KEY_SHIPTO+","
                +KEY_ORDER+","+KEY_BACKORD+","+KEY_LINE+","+KEY_INVOICE+","+KEY_PRICECODE+","+KEY_RETURNQTY+","+KEY_LOTLIST+")"
                +" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Compiled once and rebound for every array element; the finally block closes it.
        SQLiteStatement shoppingListInserStatement = mDb.compileStatement(shoppingListUpdateSql);
        try {
            Log.v(LOG_TAG, "Start");
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("success")) {
                    if(reader.nextBoolean()) {
                        // Gates the delete in the shoppingList branch, so existing rows are
                        // cleared only if a true success flag was read first.
                        deleteShoppingList=true;
                    } else {
                        response="login";
                        break;
                    }
                } else if (name.equals("syncDate")) {
                    // A zero sync date means a full reload of the sales detail data
                    if(reader.nextLong() == 0){
                        salesDetailListDb.deleteAllItems();
                        deleteAll=true;
                    }
                } else if (name.equals("startTime")) {
                    String syncStartTime=reader.nextString();
                    // The server start time is saved as the next sales detail sync date only after
                    // a price sync that succeeded.
                    if(myPreferences.isPriceSyncSuccess()) {
                        myPreferences.setSalesDetailServerSyncDate(syncStartTime);
                    }
                } else if (name.equals("shoppingList")) {
                    reader.beginArray();
                    // The delete and the whole array are committed as one transaction rather than
                    // once per row.
                    mDb.beginTransaction();
                    // Because the delete runs inside the same transaction as the inserts, an
                    // exception partway through the array rolls back both, and the old rows stay.
                    if (deleteShoppingList) deleteAllItems();
                    while (reader.hasNext()) {
                        recordCount++;
                        // Gson reads exactly one array element from the shared reader, which moves
                        // the stream on to the next element.
                        ShoppingList shoppingList = gson.fromJson(reader, ShoppingList.class);


                        shoppingListInserStatement.bindString(1, shoppingList.getCompany());
                        shoppingListInserStatement.bindString(2, shoppingList.getCustomer());
                        shoppingListInserStatement.bindString(3, shoppingList.getItem());
                        shoppingListInserStatement.bindLong(4, shoppingList.getInvoiceDate());
                        shoppingListInserStatement.bindDouble(5, shoppingList.getLastSaleprice());
                        shoppingListInserStatement.bindDouble(6, shoppingList.getLineDiscount());
                        shoppingListInserStatement.bindDouble(7, shoppingList.getLinePrice());
                        shoppingListInserStatement.bindString(8, shoppingList.getSoldQty());
                        shoppingListInserStatement.bindString(9, shoppingList.getSoldUom());
                        // The three extra columns are always written as empty strings by this
                        // load.
                        shoppingListInserStatement.bindString(10, "");
                        shoppingListInserStatement.bindString(11, "");
                        shoppingListInserStatement.bindString(12, "");
                        shoppingListInserStatement.bindString(13, shoppingList.getShipTo());
                        shoppingListInserStatement.bindString(14, shoppingList.getOrder());
                        shoppingListInserStatement.bindString(15, shoppingList.getBackOrder());
                        shoppingListInserStatement.bindString(16, shoppingList.getLine());
                        shoppingListInserStatement.bindString(17, shoppingList.getInvoice());
                        shoppingListInserStatement.bindString(18, shoppingList.getPriceCode());
                        shoppingListInserStatement.bindString(19, shoppingList.getReturnQty());
                        // The lot list is stored as JSON text and parsed back in
                        // getPurchaseHistory; a null list is written as the text null.
                        String lotList = gson.toJson(shoppingList.getLotList());
                        shoppingListInserStatement.bindString(20, lotList);

                        shoppingListInserStatement.execute();

                    }
                    // The commit comes before endArray, so the transaction does not cover the
                    // array's closing token.
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    reader.endArray();
                    // Logs a sync-history entry with the number of elements read, which here
                    // equals the number of rows inserted.
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End",recordCount,false,mCtx);
                } else if (name.equals("salesDetailList")) {
                Log.v(LOG_TAG, "before sales detail");
                // The sales detail loader consumes this value from the same reader; deleteAll is
                // true only if a zero syncDate appeared earlier in the stream.
                salesDetailListDb.loadBulkData(reader,deleteAll);
                Log.v(LOG_TAG, "after sales detail");
                }else{
                    // Unknown fields are skipped whole so the reader stays aligned on the next
                    // name.
                    reader.skipValue();
                }
            }

            reader.endObject();
            reader.close();

            // Keeps the login result from the failed-success branch; any other completed read
            // returns true.
            if (!"login".equals(response)) {
                response="true";
            }
            Log.v(LOG_TAG, "Done");

        } catch (Exception e) {
            // On any failure, an Error history entry is written with the count reached so far, and
            // the sales history sync flag is cleared.
            Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", recordCount,false, mCtx);
            myPreferences.setSalesHistorySyncSuccess(false);
        } finally {
            // After an exception inside the array, the transaction is still open. Ending it here
            // without marking it successful rolls back the delete and the inserts.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
            shoppingListInserStatement.close();
            salesDetailListDb.close();
        }
        return response;
    }

    /**
     * Returns every row matching all four keys. Non-null key values are unique, so at most one
     * record comes back for them, and an empty list is returned when nothing matches.
     */
    public ArrayList<ShoppingList> getPurchaseHistory(String cmp,
                                                      String cust, String item, String shipTo) {
        ArrayList<ShoppingList> shoppingList = new ArrayList<>();
        String Query = "Select * from " + SQLITE_TABLE + " where company = ? and customer = ? and "
                + KEY_SHIPTO + "= ? and " + KEY_ITEM + " = ?;";
        Log.v(LOG_TAG, Query);

        // String.valueOf turns a null argument into the text null, so a null key is matched as
        // that text rather than as SQL NULL.
        Cursor mCursor = mDb.rawQuery(Query, new String[]{String.valueOf(cmp), String.valueOf(cust),
                String.valueOf(shipTo), String.valueOf(item)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        if (mCursor.getCount() > 0) {
            for (int i = 0; i < mCursor.getCount(); i++) {
                ShoppingList singleRecord = new ShoppingList();
                singleRecord.setOrder(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_ORDER)));
                singleRecord.setBackOrder(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_BACKORD)));
                singleRecord.setSoldQty(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_SOLDQTY)));
                singleRecord.setLastSaleprice(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow(KEY_LASTSALEPRICE)));
                singleRecord.setSoldUom(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_SOLDUOM)));
                singleRecord
                        .setLineDiscount(mCursor.getDouble(mCursor
                                .getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
                singleRecord.setLinePrice(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow(KEY_LINEPRICE)));
                singleRecord.setLine(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_LINE)));
                singleRecord.setInvoiceDate(mCursor.getInt(mCursor
                        .getColumnIndexOrThrow(KEY_INVDATE)));
                singleRecord.setInvoice(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_INVOICE)));

                singleRecord.setReturnQty(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_RETURNQTY)));

                // This text is the value written by gson.toJson in loadBulkData.
                String lotTemp = mCursor.getString(mCursor
                        .getColumnIndexOrThrow(KEY_LOTLIST));
                ArrayList<InventoryLots> inventLotsDtl = new ArrayList<InventoryLots>();

                if (!lotTemp.isEmpty()) {
                    inventLotsDtl = new Gson()
                            .fromJson(lotTemp,
                                    new TypeToken<List<InventoryLots>>() {
                                    }.getType());
                }

                // This parse decides the list stored on the record. Stored text of null parses to
                // a null list.
                inventLotsDtl = new Gson().fromJson(lotTemp,
                        new TypeToken<List<InventoryLots>>() {
                        }.getType());

                singleRecord.setLotList(inventLotsDtl);
                shoppingList.add(singleRecord);
                // The loop advances the cursor manually and uses getCount as its bound, so it
                // visits each row exactly once.
                mCursor.moveToNext();
            }

            mCursor.close();
            return shoppingList;

        }
        mCursor.close();
        return shoppingList;
    }


    /**
     * Fills only soldQty and returnQty from the first matching row. When no row matches, it
     * returns a new empty object, never null.
     */
    public ShoppingList getShoppingListObjectInfo(String cmp,String cust,String shipto, String item)
    {
        ShoppingList currentItem=new ShoppingList();
        String query ="SELECT * FROM "+SQLITE_TABLE+" WHERE company=? and customer=? and shipTo=? and item=?";
        Cursor cursor=mDb.rawQuery(query, new String[]{String.valueOf(cmp), String.valueOf(cust),
                String.valueOf(shipto), String.valueOf(item)});

        if(cursor!=null && cursor.getCount()>0) {
            cursor.moveToFirst();

            currentItem.setSoldQty(cursor.getString(cursor
                    .getColumnIndexOrThrow(KEY_SOLDQTY)));
            currentItem.setReturnQty(cursor.getString(cursor
                    .getColumnIndexOrThrow(KEY_RETURNQTY)));
        }
        if(cursor!=null) {
            cursor.close();
        }
        return currentItem;

    }


}
