/*
 * Keeps one SQLite row per day that adds up order counts, sync counts and money by order type and
 * by payment type. A caller constructs the class, calls open to get the writable database, and
 * then records summaries with updateOrderSummary, marks synced orders with updateOrderSyncCount,
 * and reads rows back with getDailyOrderSummary or getDailySummaryForDate before calling close.
 * The first summary for a date inserts a full row. Each later summary for that date adds one order
 * and its amounts to the existing row. The static onCreate and onUpgrade build or rebuild the
 * table on the database passed to them.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.OrderHeader;

import java.util.ArrayList;

public class DailyOrderSummaryDb {
    private static final String LOG_TAG = "DailyOrderSummaryDb";

    public static final String SQLITE_TABLE = "DailyOrderSummary";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_REGULARCOUNT = "regularCount";
    public static final String KEY_REGULARSYNCCOUNT = "regularSyncCount";
    public static final String KEY_REGULARTOTAL = "regularTotal";
    public static final String KEY_QUOTESCOUNT = "quotesCount";
    public static final String KEY_QUOTESSYNCCOUNT = "quotesSyncCount";
    public static final String KEY_QUOTESTOTAL = "quotesTotal";
    public static final String KEY_FUTURECOUNT = "futureCount";
    public static final String KEY_FUTURESYNCCOUNT = "futureSyncCount";
    public static final String KEY_FUTURETOTAL = "futureTotal";
    public static final String KEY_RETURNCOUNT = "returnCount";
    public static final String KEY_RETURNSYNCCOUNT = "returnSyncCount";
    /**
     * The column name is "returnTotal". Every statement in this class reaches the return total
     * through this constant.
     */
    public static final String KEY_RETRUNTOTAL = "returnTotal";

    public static final String KEY_ORDERCREDITTOTAL = "orderCreditTotal";
    public static final String KEY_ORDERCASHTOTAL = "orderCashTotal";
    public static final String KEY_ORDERCHECKTOTAL = "orderCheckTotal";
    public static final String KEY_ORDEROFFLINEPAYMENTTOTAL = "orderOfflinePaymentTotal";
    public static final String KEY_ORDERGIFTCARDTOTAL = "orderGiftCardTotal";

    public static final String KEY_ARCREDITTOTAL = "arCreditTotal";
    public static final String KEY_ARCASHTOTAL = "arCashTotal";
    public static final String KEY_ARCHECKTOTAL = "arCheckTotal";



    private MyDatabaseHelper mDbHelper;
    /**
     * This stays null until open runs, and every query and update method dereferences it, so open
     * must come first.
     */
    private SQLiteDatabase mDb;

    /**
     * The columns are declared without types, so SQLite keeps each value with the type it was
     * bound or computed with: integers for counts and reals for totals. UNIQUE(date) keeps at most
     * one row per day. The existence check and the date-keyed UPDATEs rely on that.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists "+ SQLITE_TABLE+ " ("+KEY_ROWID
                    + " integer PRIMARY KEY autoincrement,"
                    + KEY_DATE + ","
                    + KEY_REGULARCOUNT + ","
                    + KEY_REGULARSYNCCOUNT+","
                    + KEY_REGULARTOTAL + ","
                    + KEY_QUOTESCOUNT + ","
                    + KEY_QUOTESSYNCCOUNT + ","
                    + KEY_QUOTESTOTAL + ","
                    + KEY_FUTURECOUNT + ","
                    + KEY_FUTURESYNCCOUNT + ","
                    + KEY_FUTURETOTAL + ","
                    + KEY_RETURNCOUNT + ","
                    + KEY_RETURNSYNCCOUNT + ","
                    + KEY_RETRUNTOTAL + ","
                    + KEY_ORDERCREDITTOTAL + ","
                    + KEY_ORDERCASHTOTAL + ","
                    + KEY_ORDERCHECKTOTAL + ","
                    + KEY_ORDEROFFLINEPAYMENTTOTAL + ","
                    + KEY_ORDERGIFTCARDTOTAL + ","
                    + KEY_ARCREDITTOTAL + ","
                    + KEY_ARCASHTOTAL + ","
                    + KEY_ARCHECKTOTAL + ","
                    + " UNIQUE ("+KEY_DATE
                    + "));";

    private final Context mCtx;


    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Dropping the table discards every stored daily summary. The table is then rebuilt with the
     * current column list.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public DailyOrderSummaryDb(Context ctx) {
        this.mCtx = ctx;
    }

    public DailyOrderSummaryDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * The null check lets close run safely even when open was never called.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * The result depends on whether a row for the summary's date already exists. If none exists,
     * every count and total carried by the summary is inserted as given. If one exists, the
     * summary is treated as a single new order: one order-type counter goes up by 1 and its total,
     * plus one payment total, grow by the summary's amounts.
     */
    public void updateOrderSummary(DailyOrderSummary dailySummary){
        String date = dailySummary.getDate();
        // The existence check and the later write are separate statements. Only the insert path
        // runs inside a transaction.
        boolean recordExist = checkSummaryExist(date);


        if(!recordExist){
            try{
                mDb.beginTransaction();
                // All 18 listed columns are bound from the summary. The AR total columns are not
                // in the list, so a new row leaves them NULL. Because date is unique, OR REPLACE
                // would swap out a whole row that appeared for the same date after the existence
                // check.
                String sql = "INSERT OR REPLACE into "+ SQLITE_TABLE +"("+KEY_DATE
                        +","+KEY_REGULARCOUNT
                        +","+KEY_REGULARSYNCCOUNT
                        +","+KEY_REGULARTOTAL
                        +","+KEY_QUOTESCOUNT
                        +","+KEY_QUOTESSYNCCOUNT
                        +","+KEY_QUOTESTOTAL
                        +","+KEY_FUTURECOUNT
                        +","+KEY_FUTURESYNCCOUNT
                        +","+KEY_FUTURETOTAL
                        +","+KEY_RETURNCOUNT
                        +","+KEY_RETURNSYNCCOUNT
                        +","+KEY_RETRUNTOTAL
                        +","+KEY_ORDERCREDITTOTAL
                        +","+KEY_ORDERCASHTOTAL
                        +","+KEY_ORDERCHECKTOTAL
                        +","+KEY_ORDERGIFTCARDTOTAL
                        +","+KEY_ORDEROFFLINEPAYMENTTOTAL
                        +") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement insert = mDb.compileStatement(sql);
                insert.bindString(1, date);
                insert.bindLong(2, dailySummary.getRegularCount());
                insert.bindLong(3, dailySummary.getRegularSyncCount());
                insert.bindDouble(4,dailySummary.getRegularTotal());

                insert.bindLong(5,dailySummary.getQuoteCount());
                insert.bindLong(6,dailySummary.getQuoteSyncCount());
                insert.bindDouble(7,dailySummary.getQuoteTotal());

                insert.bindLong(8,dailySummary.getFutureCount());
                insert.bindLong(9,dailySummary.getFutureSyncCount());
                insert.bindDouble(10,dailySummary.getFutureTotal());

                insert.bindLong(11,dailySummary.getReturnCount());
                insert.bindLong(12,dailySummary.getReturnSyncCount());
                insert.bindDouble(13,dailySummary.getReturnTotal());

                insert.bindDouble(14,dailySummary.getOrderCreditTotal());
                insert.bindDouble(15,dailySummary.getOrderCashTotal());
                insert.bindDouble(16,dailySummary.getOrderCheckTotal());
                // The bind positions follow the column list, where gift card comes before offline
                // payment. Positions 17 and 18 must stay matched to that order.
                insert.bindDouble(17,dailySummary.getOrderGiftCardTotal());
                insert.bindDouble(18,dailySummary.getOrderOfflinePaymentTotal());
                insert.execute();
                insert.close();
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
				// The exception is logged and not rethrown. Because setTransactionSuccessful was
				// skipped, endTransaction rolls the insert back. No row exists for the date, so
				// the next call takes the insert path again.
				Log.w(LOG_TAG, e);
            } finally {
                mDb.endTransaction();
            }
        }
        else{
            // orderType and, further down, paymentType must be non-null, because equalsIgnoreCase
            // is called on them.
            String orderType = dailySummary.getOrderType();
            String updateOrderSql = "";

            // Both "O" and "S" count as regular orders. Example: a row with regularCount 2 and
            // regularTotal 50.0, plus an "s" summary with regularTotal 12.5, becomes count 3 and
            // total 62.5.
            if(orderType.equalsIgnoreCase("O") || orderType.equalsIgnoreCase("S")){
                // The count always rises by exactly 1, whatever getRegularCount returns. The
                // amount is placed into the SQL text as Java's string form of the double, and only
                // the date is bound as a parameter.
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_REGULARCOUNT+"="+KEY_REGULARCOUNT+"+1,"
                        +KEY_REGULARTOTAL+"="+KEY_REGULARTOTAL+"+"+dailySummary.getRegularTotal()
                        +" WHERE "+KEY_DATE+" = ?";
            }
            else if(orderType.equalsIgnoreCase("Q")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_QUOTESCOUNT+"="+KEY_QUOTESCOUNT+"+1,"
                        +KEY_QUOTESTOTAL+"="+KEY_QUOTESTOTAL+"+"+dailySummary.getQuoteTotal()
                        +" WHERE "+KEY_DATE+" = ?";
            }
            else if(orderType.equalsIgnoreCase("F")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_FUTURECOUNT+"="+KEY_FUTURECOUNT+"+1,"
                        +KEY_FUTURETOTAL+"="+KEY_FUTURETOTAL+"+"+dailySummary.getFutureTotal()
                        +" WHERE "+KEY_DATE+" = ?";
            }
            else if(orderType.equalsIgnoreCase("R")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_RETURNCOUNT+"="+KEY_RETURNCOUNT+"+1,"
                        +KEY_RETRUNTOTAL+"="+KEY_RETRUNTOTAL+"+"+dailySummary.getReturnTotal()
                        +" WHERE "+KEY_DATE+" = ?";
            }


            // An order type other than O, S, Q, F or R leaves the string empty, so no counter
            // changes. The payment step below still runs.
            if(!updateOrderSql.trim().isEmpty()) {
                mDb.execSQL(updateOrderSql, new Object[]{String.valueOf(date)});
            }


            //update order payment total
            String paymentType = dailySummary.getPaymentType();
            String updateTotalSql = "";
            // Payment names match case-insensitively. Each branch adds only the total for that
            // payment type. Any other payment name changes no total.
            if(paymentType.equalsIgnoreCase("Cash")){
                updateTotalSql = "UPDATE "
                        +SQLITE_TABLE
                        +" SET "+KEY_ORDERCASHTOTAL+"="+KEY_ORDERCASHTOTAL+"+"+dailySummary.getOrderCashTotal()
                        +" WHERE "+KEY_DATE+"=?";
            }
            else if(paymentType.equalsIgnoreCase("Check")){
                updateTotalSql = "UPDATE "
                        +SQLITE_TABLE
                        +" SET "+KEY_ORDERCHECKTOTAL+"="+KEY_ORDERCHECKTOTAL+"+"+dailySummary.getOrderCheckTotal()
                        +" WHERE "+KEY_DATE+"=?";
            }
            else if(paymentType.equalsIgnoreCase("Credit Card")){
                updateTotalSql = "UPDATE "
                        +SQLITE_TABLE
                        +" SET "+KEY_ORDERCREDITTOTAL+"="+KEY_ORDERCREDITTOTAL+"+"+dailySummary.getOrderCreditTotal()
                        +" WHERE "+KEY_DATE+"=?";
            }
            else if(paymentType.equalsIgnoreCase("Offline")){
                updateTotalSql = "UPDATE "
                        +SQLITE_TABLE
                        +" SET "+KEY_ORDEROFFLINEPAYMENTTOTAL+"="+KEY_ORDEROFFLINEPAYMENTTOTAL+"+"+dailySummary.getOrderOfflinePaymentTotal()
                        +" WHERE "+KEY_DATE+"=?";
            }
            else if(paymentType.equalsIgnoreCase("GiftCard")){
                updateTotalSql = "UPDATE "
                        +SQLITE_TABLE
                        +" SET "+KEY_ORDERGIFTCARDTOTAL+"="+KEY_ORDERGIFTCARDTOTAL+"+"+dailySummary.getOrderGiftCardTotal()
                        +" WHERE "+KEY_DATE+"=?";
            }

            if(!updateTotalSql.trim().isEmpty()) {
                mDb.execSQL(updateTotalSql, new Object[]{String.valueOf(date)});
            }
        }
    }

    /**
     * Any row for the date counts as existing. UNIQUE(date) means there is at most one. The cursor
     * is closed before the method returns.
     */
    private boolean checkSummaryExist(String date){
        boolean exist = false;
        String sql  = "SELECT * FROM "+SQLITE_TABLE+" WHERE "+KEY_DATE+"=?";
        Cursor mCursor = mDb.rawQuery(sql,new String[]{String.valueOf(date)});
        if(mCursor!=null && mCursor.getCount()>0){
            exist = true;
        }
        if(mCursor!=null){
            mCursor.close();
        }
        return exist;
    }

    public Cursor getDailyOrderSummary() {
        // Rows sort by the date text in descending order, so the newest date comes first only when
        // dates are stored in a form that sorts as text.
        String sql = "SELECT * FROM "+ SQLITE_TABLE+" order by date desc";
        Cursor mCursor = mDb.rawQuery(sql, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            // The cursor is left open and, when it has rows, positioned on the first one. The
            // caller must close it.
            mCursor.moveToFirst();
        }
        Log.v(LOG_TAG,"cursor count "+mCursor.getCount());
        return mCursor;
    }

    /**
     * Each header adds 1 to the sync counter for its order type, on the row for that header's day.
     * Headers are processed one by one outside any transaction, so each UPDATE commits by itself.
     */
    public void updateOrderSyncCount(ArrayList<OrderHeader> headerList){

        for(OrderHeader orderHeader: headerList){
            // The row key comes from the cart id through S2kUtility.convertDateWithFormat with the
            // pattern "yyyyMMdd". It only matches rows whose date was stored in that same form.
            // When no row matches, the UPDATE changes nothing.
            String date = S2kUtility.convertDateWithFormat(orderHeader.getCartId(),"yyyyMMdd");

            String updateOrderSql = "";
            String orderType = orderHeader.getOrderType();

            if(orderType.equalsIgnoreCase("O") || orderType.equalsIgnoreCase("S")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_REGULARSYNCCOUNT+"="+KEY_REGULARSYNCCOUNT+"+1"
                        +" WHERE "+KEY_DATE+" = ?";
            }
            else if(orderType.equalsIgnoreCase("Q")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_QUOTESSYNCCOUNT+"="+KEY_QUOTESSYNCCOUNT+"+1"
                        +" WHERE "+KEY_DATE+" = ?";
            }
            else if(orderType.equalsIgnoreCase("F")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_FUTURESYNCCOUNT+"="+KEY_FUTURESYNCCOUNT+"+1"
                        +" WHERE "+KEY_DATE+" = ?";
            }
            else if(orderType.equalsIgnoreCase("R")){
                updateOrderSql = "UPDATE " +SQLITE_TABLE
                        +" SET "
                        +KEY_RETURNSYNCCOUNT+"="+KEY_RETURNSYNCCOUNT+"+1"
                        +" WHERE "+KEY_DATE+" = ?";
            }


            Log.v(LOG_TAG,"query "+updateOrderSql);
            // Unrecognised order types build no statement and are skipped, while the other headers
            // in the list are still processed.
            if(!updateOrderSql.trim().isEmpty()) {
                mDb.execSQL(updateOrderSql, new Object[]{String.valueOf(date)});
            }
        }
    }

    /**
     * Only the date and eight totals are filled in. Counts, sync counts, the return total and the
     * AR totals are not read. When no row exists for the date, the DailyOrderSummary is returned
     * as its constructor left it, and its date is not set.
     */
    public DailyOrderSummary getDailySummaryForDate(String date) {
        DailyOrderSummary summary = new DailyOrderSummary();
        String sql = "SELECT "
                +KEY_REGULARTOTAL+","
                +KEY_QUOTESTOTAL+","
                +KEY_FUTURETOTAL+","
                +KEY_ORDERCASHTOTAL+","
                +KEY_ORDERCHECKTOTAL+","
                +KEY_ORDERCREDITTOTAL+","
                +KEY_ORDEROFFLINEPAYMENTTOTAL+","
                +KEY_ORDERGIFTCARDTOTAL
                + " FROM "
                +SQLITE_TABLE
                +" WHERE "+KEY_DATE+"=?";
        Log.v(LOG_TAG,"query "+sql);

        Cursor mCursor = mDb.rawQuery(sql,new String[]{String.valueOf(date)});
        if(mCursor!=null && mCursor.getCount()>0){
            mCursor.moveToFirst();
            summary.setDate(date);
            summary.setRegularTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_REGULARTOTAL)));
            summary.setQuoteTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_QUOTESTOTAL)));
            summary.setFutureTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_FUTURETOTAL)));
            summary.setOrderCashTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_ORDERCASHTOTAL)));
            summary.setOrderCheckTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_ORDERCHECKTOTAL)));
            summary.setOrderCreditTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_ORDERCREDITTOTAL)));
            summary.setOrderOfflinePaymentTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_ORDEROFFLINEPAYMENTTOTAL)));
            summary.setOrderGiftCardTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_ORDERGIFTCARDTOTAL)));
        }
        if(mCursor!=null){
            mCursor.close();
        }

        return summary;
    }
}
