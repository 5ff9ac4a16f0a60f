/*
 * Keeps payment tenders in the SQLite table Deposit, one row per tender, keyed for lookup by
 * company, customer, shipto and cart. open() must run before any instance method, because every
 * query and write goes through the mDb it sets, and close() releases the helper afterwards.
 * submitPayment adds rows under the fixed cart value '@S2kShoppingCart'. updateCart later moves
 * those rows to a given cart id. The sum, check and list methods read the rows back either by an
 * explicit cart id or by that fixed value. The static onCreate and onUpgrade build or rebuild the
 * schema on whatever database they are given.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.mobile.objects.Deposit;

import java.util.ArrayList;

public class DepositDb {
    private static final String LOG_TAG = "DepositDb";
    /**
     * Set only by open(). Every method that reads or writes rows dereferences it, so calling them
     * before open() fails.
     */
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;
    private final Context mCtx;
    public static final String SQLITE_TABLE = "Deposit";
    public static final String SQLITE_INDEX = "DepositIndex";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_SHIPTO = "shipto";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CART = "cart";
    public static final String KEY_PAYMENTTYPE = "paymentType";
    public static final String KEY_TENDERAMT = "tenderAmt";
    public static final String KEY_CHECKNUMBER = "checkNumber";
    public static final String KEY_CARDTYPE = "cardType";
    public static final String KEY_CARDNUMBER = "cardNumber";
    public static final String KEY_EXPDATE = "expDate";
    public static final String KEY_CVV = "cvv";
    public static final String KEY_LASTFOURDIGITS = "lastFourDigits";
    public static final String KEY_OFFLINEPROCESS = "offlineProcess";
    public static final String KEY_REFNO = "refernceNo";

    /**
     * tenderAmt is the only column with a declared type (REAL), so the sums in getPaidAmount and
     * getGiftCardPaidAmount read doubles. The other columns keep the bound strings as text. The
     * only unique key is _id.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_CUST + "," +
                    KEY_SHIPTO + "," +
                    KEY_STATUS + "," +
                    KEY_CART + "," +
                    KEY_PAYMENTTYPE + "," +
                    KEY_TENDERAMT + " REAL," +
                    KEY_CHECKNUMBER + "," +
                    KEY_CARDTYPE + "," +
                    KEY_CARDNUMBER + "," +
                    KEY_EXPDATE + "," +
                    KEY_CVV + "," +
                    KEY_LASTFOURDIGITS + "," +
                    KEY_OFFLINEPROCESS + "," +
                    KEY_REFNO +
                    ");";

    /**
     * The index covers the same four columns that the lookup methods filter on. It is not unique,
     * so repeated tenders for one cart are allowed.
     */
    private static final String DATABASE_INDEX =
            "CREATE INDEX " + SQLITE_INDEX + " on " + SQLITE_TABLE + " (" +
                    KEY_CMP + " ASC," +
                    KEY_CUST + " ASC," +
                    KEY_SHIPTO + " ASC," +
                    KEY_CART + " ASC" +
                    ");";

    public DepositDb(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * The table must be created before the index, because the index refers to it.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX);
    }

    /**
     * Drops the index and then the table before recreating both empty, so every stored tender is
     * lost. The version numbers are only logged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX);
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Each call builds a new helper and replaces mDb. A failure to open the database surfaces as
     * SQLException to the caller.
     */
    public DepositDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing if open() was never called.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Removes every row. Returns false when the table was already empty, because the delete count
     * is then zero.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Writes one tender inside a transaction. _id is not bound and there is no other unique
     * constraint, so OR REPLACE never finds a match and each call adds a new row. Any exception is
     * logged and not rethrown. setTransactionSuccessful is then skipped, so endTransaction rolls
     * the insert back and the caller gets no signal of the failure.
     */
    public void submitPayment(Deposit deposit) {
        try {
            mDb.beginTransaction();
            String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                    KEY_CMP + "," +
                    KEY_CUST + "," +
                    KEY_SHIPTO + "," +
                    KEY_STATUS + "," +
                    KEY_CART + "," +
                    KEY_PAYMENTTYPE + "," +
                    KEY_TENDERAMT + "," +
                    KEY_CHECKNUMBER + "," +
                    KEY_CARDTYPE + "," +
                    KEY_CARDNUMBER + "," +
                    KEY_EXPDATE + "," +
                    KEY_CVV + "," +
                    KEY_LASTFOURDIGITS + "," +
                    KEY_OFFLINEPROCESS + "," +
                    KEY_REFNO +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement insert = mDb.compileStatement(sql);
            bindStringOrEmpty(insert, 1, deposit.getCompany());
            bindStringOrEmpty(insert, 2, deposit.getCustomer());
            bindStringOrEmpty(insert, 3, deposit.getShipto());
            // Status is always stored as empty text.
            insert.bindString(4, "");
            // New tenders all share this cart value. getGiftCardPaidAmount, hasCreditCardPayment
            // and updateCart select rows by it until updateCart moves them.
            insert.bindString(5, "@S2kShoppingCart");
            bindStringOrEmpty(insert, 6, deposit.getPaymentType());
            insert.bindDouble(7, deposit.getTenderAmt());
            bindStringOrEmpty(insert, 8, deposit.getCheckNumber());
            bindStringOrEmpty(insert, 9, deposit.getCardType());
            bindStringOrEmpty(insert, 10, deposit.getCardNumber());
            bindStringOrEmpty(insert, 11, deposit.getExpDate());
            bindStringOrEmpty(insert, 12, deposit.getCvv());
            bindStringOrEmpty(insert, 13, deposit.getLast4Digits());
            bindStringOrEmpty(insert, 14, deposit.getOfflineProcess());
            bindStringOrEmpty(insert, 15, deposit.getRefNumber());
            insert.execute();
            insert.close();
            // Reached only after execute succeeded. It marks the transaction so that
            // endTransaction in the finally block commits instead of rolling back.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {

            Log.w(LOG_TAG, e);
        } finally {
            mDb.endTransaction(); //End transaction
        }
    }

    /**
     * SQLiteStatement.bindString rejects null with IllegalArgumentException, so null fields from
     * the Deposit are stored as empty text.
     */
    private static void bindStringOrEmpty(SQLiteStatement stmt, int index, String value) {
        stmt.bindString(index, value == null ? "" : value);
    }

    /**
     * Adds up tenderAmt over the rows matching all four keys and returns 0.0 when none match. For
     * example, rows of 10.0 and 2.5 give 12.5. String.valueOf turns a null argument into the text
     * "null", which matches only rows that hold that text.
     */
    public double getPaidAmount(String company, String customer, String shipto, String cartId) {
        double paidAmt = 0.0;
        String query = "SELECT " + KEY_TENDERAMT + " FROM " + SQLITE_TABLE + " WHERE "
                + KEY_CMP + " = ? and " + KEY_CUST + " = ?"
                + " and " + KEY_SHIPTO + "= ? and " + KEY_CART + "= ?";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto), String.valueOf(cartId)});
        Log.v(LOG_TAG, "query is " + query);
        // The count check ensures moveToFirst lands on a real row before the do-while reads its
        // first value.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            do {
                paidAmt += mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TENDERAMT));
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return paidAmt;
    }

    public double getGiftCardPaidAmount(String company, String customer, String shipto, String giftCardNo) {
        double paidAmt = 0.0;
        String query = "SELECT " + KEY_TENDERAMT + " FROM " + SQLITE_TABLE + " WHERE "
                + KEY_CMP + " = ? and " + KEY_CUST + " = ?"
                + " and " + KEY_SHIPTO + "= ? and " + KEY_PAYMENTTYPE
                + "='GiftCard' and " + KEY_CHECKNUMBER + "= ?"
                + " and " + KEY_CART + "= '@S2kShoppingCart'";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto), String.valueOf(giftCardNo)});
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            do {
                paidAmt += mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TENDERAMT));
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return paidAmt;
    }

    public boolean hasCreditCardPayment(String company, String customer, String shipto) {
        boolean result = false;
        String query = "SELECT * FROM " + SQLITE_TABLE + " WHERE "
                + KEY_CMP + " = ? and " + KEY_CUST + " = ?"
                + " and " + KEY_SHIPTO + "= ? and " + KEY_CART + "='@S2kShoppingCart' and "
                + KEY_PAYMENTTYPE + "='Credit Card'";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto)});
        Log.v(LOG_TAG, "query is " + query);
        if (mCursor != null && mCursor.getCount() > 0) {
            result = true;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public boolean updateCart(String company, String customerId, String shiptoId, String toCartId) {
        String updateSql = "UPDATE " + SQLITE_TABLE +
                " set " + KEY_CART + "= ? " +
                "where " + KEY_CMP + "= ? and " + KEY_CUST + "= ?"
                + " and " + KEY_SHIPTO + "= ? and " + KEY_CART + "='@S2kShoppingCart'";
        Log.v(LOG_TAG, "query " + updateSql);
        mDb.execSQL(updateSql, new Object[]{toCartId.trim(), String.valueOf(company), String.valueOf(customerId),
                String.valueOf(shiptoId)});
        return true;
    }

    /**
     * Builds one Deposit per matching row with six fields filled, then appends a "Total" entry
     * that holds the sum of the amounts. For example, rows of 20.0 and 5.5 give three entries, the
     * last being Total 25.5. When nothing matches, the list is empty and has no Total entry.
     */
    public ArrayList<Deposit> getDepositList(String company, String customer, String shipto, String cartId) {
        ArrayList<Deposit> depositList = new ArrayList<>();
        String query = "SELECT " + KEY_PAYMENTTYPE + "," +
                KEY_TENDERAMT + "," +
                KEY_CHECKNUMBER + "," +
                KEY_CARDNUMBER + "," +
                KEY_LASTFOURDIGITS + "," +
                KEY_REFNO + " FROM " + SQLITE_TABLE + " WHERE "
                + KEY_CMP + "= ? and " + KEY_CUST + "= ?"
                + " and " + KEY_SHIPTO + "= ? and " + KEY_CART + "= ?";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customer),
                String.valueOf(shipto), String.valueOf(cartId)});
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            double total = 0;
            do {
                Deposit mDeposit = new Deposit();
                mDeposit.setPaymentType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTTYPE)));
                mDeposit.setTenderAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TENDERAMT)));
                mDeposit.setCheckNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CHECKNUMBER)));
                mDeposit.setCardNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARDNUMBER)));
                mDeposit.setRefNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_REFNO)));
                mDeposit.setLast4Digits(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LASTFOURDIGITS)));
                total += mDeposit.getTenderAmt();
                depositList.add(mDeposit);
            } while (mCursor.moveToNext());

            // Summary row holding the sum of all tendered amounts
            Deposit mDeposit = new Deposit();
            mDeposit.setPaymentType("Total");
            mDeposit.setTenderAmt(total);
            depositList.add(mDeposit);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return depositList;
    }

    /**
     * Filters on cart and payment type only, not on company, customer or shipto. Rows from any
     * customer that share the cart id are therefore included. Only paymentType and tenderAmt are
     * set on each entry.
     */
    public ArrayList<Deposit> getPrintingDepositList(String cartId, String paymentType) {
        ArrayList<Deposit> depositList = new ArrayList<>();
        String query = "SELECT " + KEY_PAYMENTTYPE + "," +
                KEY_TENDERAMT + " FROM " + SQLITE_TABLE + " WHERE "
                + KEY_CART + "= ? AND "
                + KEY_PAYMENTTYPE + "= ?";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(cartId), String.valueOf(paymentType)});
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            do {
                Deposit mDeposit = new Deposit();
                mDeposit.setPaymentType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTTYPE)));
                mDeposit.setTenderAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TENDERAMT)));
                depositList.add(mDeposit);
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return depositList;
    }
}
