/*
 * Keeps a product catalog in an SQLite full-text (fts4) table, fills it from a streamed JSON sync
 * response, answers search, category and single-item queries against it, and works out an item's
 * selling price from several price tables. Callers construct the class and call open() to put a
 * writable database into mDb; the query and pricing methods all run against that handle. The
 * static onCreate and onUpgrade take a database handle and build or migrate the table. Search
 * queries share a from/join/MATCH tail built by getQueryString, which getCategories and getItems
 * put behind their own select lists. getPrice runs a cascade of lookups that each pass table rows
 * through getCustomPrice, and it changes fields of the caller's Account for a while during that
 * cascade.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.Inventory;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.Product;
import com.talrorel.mobile.objects.ProductUOM;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Instances are independent of each other: each holds its own helper and database handle after
 * open(), plus configuration read once in the constructor. The only static mutable state is
 * DATABASE_CREATE.
 */
public class ProductDb {

    /**
     * Column names of the Product table. The string values, not the constant names, appear in SQL
     * and in MATCH column filters, so KEY_UOMCNV is the column uomCvn and KEY_CLS is the column
     * class.
     */
    public static final String KEY_ROWID = "rowid";
    public static final String KEY_DOCID = "docid";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CMP = "company";
    public static final String KEY_PBOOK = "priceBook";
    public static final String KEY_PBDESC = "priceBookDesc";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_DESC1 = "description1";
    public static final String KEY_DESC2 = "description2";
    public static final String KEY_DESC3 = "description3";
    public static final String KEY_UOM = "uom";
    public static final String KEY_UMDESC = "uomDesc";
    public static final String KEY_DEPT = "department";
    public static final String KEY_TAXABLE = "taxable";
    public static final String KEY_UOMCNV = "uomCvn";
    public static final String KEY_SEARCH = "searchData";
    public static final String KEY_SERIALIZED = "serialized";
    public static final String KEY_INNERPACK = "innerPack";
    public static final String KEY_MASTERPACK = "masterPack";

    public static final String KEY_DIV = "division";
    public static final String KEY_CLS = "class";
    public static final String KEY_UPC = "upc";
    public static final String KEY_MFGNAME = "mfgName";
    public static final String KEY_ITEMWEIGHT = "itemWeight";

    public static final String KEY_WEIGHTTYPE = "weightType";
    public static final String KEY_STDWEIGHT = "stdWeight";
    public static final String KEY_STDUOM = "stdUom";

    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";

    public static final String KEY_MULTIPLEUOM = "multipleUom";
    public static final String KEY_SMALLIMAGE = "smallImage";
    public static final String KEY_LARGEIMAGE = "largeImage";
    public static final String KEY_QUICKSCAN = "quickScan";
    public static final String KEY_RANK = "rank";
    public static final String KEY_PCTOVCERCOST = "percentageOverCost";

    public static final String KEY_COMMODITY = "commodity";

    /**
     * Used both as the table name and, in getInfo, as the left side of MATCH, where an unqualified
     * term may match any column.
     */
    public static final String FTS_VIRTUAL_TABLE = "Product";
    public static final String NEW_ITEM_EXPIRY = "newItemExpiryDate";
    /**
     * Name of the view built by CREATE_VIEW1 and read by checkReorderItemExist.
     */
    public static final String PRODUCT_BYLOC = "ProductByLoc";

    private static final String LOG_TAG = "ProductDb";

    /**
     * Rebuilt on each onCreate call: it is first reset to DATABASE_FIELDS and then extended, so
     * repeated calls from onUpgrade or deleteAllItems do not pile up clauses.
     */
    private static String DATABASE_CREATE = "";
    /**
     * The 36 table columns in declaration order, left open with a trailing comma for onCreate to
     * append. The order matters: onUpgrade copies old rows by position with SELECT
     * Product_Temp.*,'' so the newest column, commodity, must stay last, and the column count of
     * 36 checked in onUpgrade is the size of this list.
     */
    private static final String DATABASE_FIELDS = "CREATE VIRTUAL TABLE "
            + FTS_VIRTUAL_TABLE + " USING fts4(status," + KEY_CMP + ","

            + KEY_ITEM + "," + KEY_DESC1 + "," + KEY_DESC2 + "," + KEY_DESC3
            + "," + KEY_UOM + "," + KEY_UOMCNV + "," + KEY_UMDESC + ","
            + KEY_DEPT + "," + KEY_PBOOK + "," + KEY_PBDESC + ","
            + KEY_TAXABLE + "," + KEY_SEARCH + "," + KEY_EXTRA1 + ","
            + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_INNERPACK + ","
            + KEY_MASTERPACK + "," + KEY_SERIALIZED + "," + KEY_WEIGHTTYPE
            + "," + KEY_STDWEIGHT + " REAL ," + KEY_ITEMWEIGHT
            + " REAL ," + KEY_STDUOM + "," + KEY_DIV + "," + KEY_CLS + ","
            + KEY_MFGNAME + "," + KEY_MULTIPLEUOM + "," + KEY_SMALLIMAGE + ","
            + KEY_LARGEIMAGE + "," + KEY_QUICKSCAN + "," + KEY_RANK + ","
            + KEY_PCTOVCERCOST + "," + NEW_ITEM_EXPIRY + "," + KEY_UPC + ","
            + KEY_COMMODITY + ",";

    /**
     * Both are set by open(); every query method goes through mDb, so calling one before open()
     * fails with a NullPointerException. The helper owns the connection and close() releases it.
     */
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Joins each product to its Inventory rows on company and item number, giving one row per
     * product per inventory row. It refers to the Product table, so every path here that drops or
     * renames Product drops this view first and recreates it once the new table exists.
     */
    public static final String CREATE_VIEW1 = "CREATE VIEW " + PRODUCT_BYLOC
            + " AS SELECT " + KEY_STATUS + "," + "Product.company,"
            + "Product.itemNumber," + KEY_DESC1 + "," + KEY_DESC2 + ","
            + KEY_DESC3 + "," + KEY_UOM + "," + KEY_UOMCNV + "," + KEY_UMDESC
            + "," + KEY_DEPT + "," + KEY_PBOOK + "," + KEY_PBDESC + ","
            + KEY_TAXABLE + "," + KEY_SEARCH + "," + KEY_DIV + "," + KEY_CLS
            + "," + KEY_MFGNAME + "," + KEY_UPC + "," + KEY_QUICKSCAN + ","
            + "location" + "," + "onHand"
            + ",allOnHand,poQuantity," + "cost"
            + " from Product inner join Inventory on Product.company=Inventory.company and "
            + "Product.itemNumber=Inventory.itemNumber;";

    private final Context mCtx;
    /**
     * Supplies the scan mode, the price-by-location flag, the product server date and the product
     * sync success flag.
     */
    private MyPreferences myPreferences;

    /**
     * The pattern comes from the priceFormat resource; computed prices are rounded by formatting
     * them with it and parsing the text back into a Double.
     */
    private DecimalFormat priceFormat;
    /**
     * Both flags come from string resources and are true only when the trimmed text equals "true"
     * in any letter case; any other text, such as "yes", leaves them false.
     */
    private boolean foodPricing = false;
    /**
     * When true, loads write an explicit docid for each product and deleteAllItems drops and
     * recreates the table instead of deleting rows.
     */
    private boolean partialProductSync = false;

    /**
     * Only reads configuration; no database is opened until open() is called.
     */
    public ProductDb(Context ctx) {
        this.mCtx = ctx;
        this.myPreferences = new MyPreferences(ctx);
        this.priceFormat = new DecimalFormat(
                ctx.getResources().getString(R.string.priceFormat));
        this.foodPricing = ctx
                .getResources()
                .getString(R.string.foodPricing)
                .trim()
                .equalsIgnoreCase("true");
        this.partialProductSync = ctx
                .getResources()
                .getString(R.string.partialProductSync)
                .trim()
                .equalsIgnoreCase("true");
        // HALF_UP rounds a trailing 5 away from zero: with a two-decimal pattern, 1.125 formats as
        // 1.13, where the default HALF_EVEN mode would give 1.12.
        this.priceFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Creates the Product table from the column list plus options. It does not create the
     * PRODUCT_BYLOC view; each caller that rebuilds the table runs CREATE_VIEW1 afterwards.
     */
    public static void onCreate(SQLiteDatabase db) {

        DATABASE_CREATE = DATABASE_FIELDS;

        /* The prefix index option is only added above API level 15 */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            DATABASE_CREATE += "prefix=\"1,2,3,4,5,7,9\"";

        // Closes the fts4 argument list and the statement after the optional prefix option.
        DATABASE_CREATE += " UNIQUE (" + KEY_CMP + "," + KEY_ITEM + "));";

        Log.v(LOG_TAG, DATABASE_CREATE);

        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {

        Log.v(LOG_TAG, "product db upgrade");
        // Old versions 5 and 7 are rebuilt unconditionally. The view refers to Product, so it is
        // dropped before the rename and recreated only after the new table holds the copied rows
        // and the temporary table is gone.
        if (oldVersion == 5) {
            db.execSQL("DROP VIEW IF EXISTS " + PRODUCT_BYLOC);
            db.execSQL("ALTER TABLE " + FTS_VIRTUAL_TABLE + " RENAME TO "
                    + FTS_VIRTUAL_TABLE + "_Temp");
            onCreate(db);
            // Positional copy: each old row's columns go into the new table in order and the
            // trailing '' fills commodity, so the rows line up when the old table has exactly one
            // column fewer than the new one.
            db.execSQL("INSERT INTO " + FTS_VIRTUAL_TABLE
                    + " SELECT Product_Temp.*,'' from Product_Temp");
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE + "_Temp");
            db.execSQL(CREATE_VIEW1);
        }

        if (oldVersion == 7) {
            db.execSQL("DROP VIEW IF EXISTS " + PRODUCT_BYLOC);
            db.execSQL("ALTER TABLE " + FTS_VIRTUAL_TABLE + " RENAME TO "
                    + FTS_VIRTUAL_TABLE + "_Temp");
            onCreate(db);
            db.execSQL("INSERT INTO " + FTS_VIRTUAL_TABLE
                    + " SELECT Product_Temp.*,'' from Product_Temp");
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE + "_Temp");
            db.execSQL(CREATE_VIEW1);
        }

        // Version 8 databases may already have the current layout, so the live column count
        // decides: 36, the size of DATABASE_FIELDS, or more leaves the table as it is, while fewer
        // triggers the same rebuild as the branches above.
        if (oldVersion == 8) {

            String sql = "SELECT * FROM " + FTS_VIRTUAL_TABLE;
            Cursor mCursor = db.rawQuery(sql, null);
            // getColumnCount is available even when the table is empty, so the check does not
            // depend on moveToFirst finding a row.
            mCursor.moveToFirst();
            int currentColumnCount = mCursor.getColumnCount();
            mCursor.close();

            if (currentColumnCount != 36) {
                if (currentColumnCount < 36) {
                    db.execSQL("DROP VIEW IF EXISTS " + PRODUCT_BYLOC);
                    db.execSQL("ALTER TABLE " + FTS_VIRTUAL_TABLE
                            + " RENAME TO " + FTS_VIRTUAL_TABLE + "_Temp");
                    onCreate(db);
                    db.execSQL("INSERT INTO " + FTS_VIRTUAL_TABLE
                            + " SELECT Product_Temp.*,'' from Product_Temp");
                    db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE
                            + "_Temp");
                    db.execSQL(CREATE_VIEW1);
                }
            }

        }
    }

    /**
     * Creates a fresh helper on each call and stores its writable database in mDb. Returning this
     * lets construction and opening be chained, as in new ProductDb(ctx).open().
     */
    public ProductDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Attaches a second database file, located by name in the app's database directory, under the
     * alias myDb1 on the same connection; the path is passed as a bound argument. Requires open()
     * first.
     */
    public void attachDatabase() throws SQLException {
        mDb.execSQL("attach database ? as myDb1", new String[] { mCtx
                .getDatabasePath("S2kMobileDatabase1").getPath() });
    }

    /**
     * Closes through the helper when one exists; mDb keeps its reference, so the object should be
     * reopened with open() before further use.
     */
    public void close() {
        if (mDbHelper != null)
            mDbHelper.close();
    }

    /**
     * Reports whether Product has at least one row, read through the distinct status values; the
     * cursor is closed before returning.
     */
    public boolean dataExists() throws SQLException {
        boolean dataexist = false;
        Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE,
                new String[] { KEY_STATUS }, null, null, null, null, null,
                null);
        if (mCursor != null) {
            if (mCursor.getCount() > 0)
                dataexist = true;
            mCursor.close();
        }
        return dataexist;
    }

    /**
     * Empties the Product table and leaves the PRODUCT_BYLOC view recreated in both branches. The
     * view is dropped first because the partial-sync branch drops the table it refers to.
     */
    public boolean deleteAllItems() {

        int deleteresult;
        mDb.execSQL("DROP VIEW IF EXISTS " + PRODUCT_BYLOC);

        // In partial-sync mode the table is dropped and rebuilt through onCreate rather than
        // emptied, and the method returns true without counting anything.
        if (partialProductSync) {
            mDb.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(mDb);
            mDb.execSQL(CREATE_VIEW1);
            return true;
        } else {

            // Row delete: the result is true only when at least one row was removed, so calling it
            // on an already empty table returns false.
            deleteresult = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
            Log.v(LOG_TAG, Integer.toString(deleteresult));
            mDb.execSQL(CREATE_VIEW1);
            return (deleteresult > 0);

        }
    }

    /**
     * Streams one sync response object and acts on its property names: success, syncDate,
     * startTime, productList and the three lists owned by the message, restriction and UPC stores;
     * anything else is skipped. Returns "login" when success is false, "true" when the object is
     * read to its end, and "" when an exception is caught. Inactive products are removed after the
     * try block on both the success and the failure path.
     */
    public String loadBulkData(JsonReader reader) {
        String success = "";
        Gson gson = new Gson();
        long syncDate;
        Product product;
        String name;
        Double uomCNV;
        // Counts products taken from productList, including one whose parse or insert fails; the
        // count goes into both the end and the error entries of the sync history.
        int loadedRecordCount = 0;
        String searchData;
        String quickScanString, strsegment1;
        // The three companion stores are opened here so syncDate can clear them and their own
        // lists can be loaded from the same reader; the finally block closes them whether or not
        // the load succeeds.
        ItemMessageDb itemMessageDb = new ItemMessageDb(mCtx);
        itemMessageDb.open();

        ProductRestrictionDb productRestrictionDb = new ProductRestrictionDb(
                mCtx);
        productRestrictionDb.open();

        ProductUPCListDb productUPCListDb = new ProductUPCListDb(mCtx);
        productUPCListDb.open();

        // Parameter positions follow this column list, not the table declaration order, so
        // division is parameter 14 here but the 25th declared column. There are 36 placeholders,
        // plus a 37th for docid in partial-sync mode; the column list, the VALUES text and the
        // bind calls below must change together. INSERT OR REPLACE lets a row with an existing
        // docid be overwritten rather than rejected.
        String sql = "INSERT OR REPLACE into "
                + FTS_VIRTUAL_TABLE
                + "("
                + KEY_STATUS
                + ","
                + KEY_CMP
                + ","
                + KEY_ITEM
                + ","
                + KEY_DESC1
                + ","
                + KEY_DESC2
                + ","
                + KEY_DESC3
                + ","
                + KEY_UOM
                + ","
                + KEY_UOMCNV
                + ","
                + KEY_UMDESC
                + ","
                + KEY_DEPT
                + ","
                + KEY_PBOOK
                + ","
                + KEY_PBDESC
                + ","
                + KEY_TAXABLE
                + ","
                + KEY_DIV
                + ","
                + KEY_CLS
                + ","
                + KEY_SEARCH
                + ","
                + KEY_EXTRA1
                + ","
                + KEY_EXTRA2
                + ","
                + KEY_EXTRA3
                + ","
                + KEY_INNERPACK
                + ","
                + KEY_MASTERPACK
                + ","
                + KEY_SERIALIZED
                + ","
                + KEY_WEIGHTTYPE
                + ","
                + KEY_STDWEIGHT
                + ","
                + KEY_ITEMWEIGHT
                + ","
                + KEY_STDUOM
                + ","
                + KEY_MFGNAME
                + ","
                + KEY_MULTIPLEUOM
                + ","
                + KEY_SMALLIMAGE
                + ","
                + KEY_LARGEIMAGE
                + ","
                + KEY_UPC
                + ","
                + KEY_RANK
                + ","
                + KEY_PCTOVCERCOST
                + ","
                + KEY_QUICKSCAN
                + ","
                + NEW_ITEM_EXPIRY
                + ","
                + KEY_COMMODITY
                + (partialProductSync ? "," + KEY_DOCID : "")
                + ") "
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + (partialProductSync ? ",?" : "") + ")";

        // Compiled once and re-bound for every product. Bound values persist between executions,
        // so every row rebinds every parameter.
        SQLiteStatement statement = mDb.compileStatement(sql);

        try {
            Log.v(LOG_TAG, "Start");
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                Log.v(LOG_TAG, "name is " + name);

                // A false success stops reading further properties. The result then stays "login"
                // even if later steps throw, because the catch block never changes it and the
                // check after the loop only replaces a result that is not "login".
                if (name.equals("success")) {
                    if (!reader.nextBoolean()) {
                        success = "login";
                        break;
                    }
                } else if (name.equals("syncDate")) {
                    // A syncDate of 0 clears the product table when this property is reached, so
                    // the clear precedes the inserts only when syncDate comes before productList
                    // in the stream. The message, restriction and UPC stores are cleared for every
                    // syncDate value.
                    syncDate = reader.nextLong();

                    if (syncDate == 0)
                        deleteAllItems();

                    itemMessageDb.deleteAllItem();
                    productRestrictionDb.deleteAllItem();
                    productUPCListDb.deleteAllItem();
                } else if (name.equals("startTime")) {
                    // The value is read here in every case so the reader advances, but it is
                    // stored as the product server date only in partial-sync mode and only when
                    // the preference says the previous product sync succeeded.
                    String startTime = reader.nextString();
                    if (partialProductSync) {
                        if (myPreferences.isProductSyncSuccess()) {
                            myPreferences.setProductServerDate(startTime);
                        }
                    }
                } else if (name.equals("productList")) {
                    // The whole product list is written in one transaction. It is committed only
                    // after every element has been inserted; an exception mid-list leaves it
                    // uncommitted, and the catch block ends it, rolling back every product of this
                    // list.
                    reader.beginArray();
                    mDb.beginTransaction();

                    while (reader.hasNext()) {
                        loadedRecordCount = loadedRecordCount + 1;
                        // Gson reads one array element at a time straight from the stream, so the
                        // list is never held in memory as a whole.
                        product = gson.fromJson(reader, Product.class);

                        // searchData feeds the full-text search in getQueryString: item number,
                        // index string, two descriptions, manufacturer and package description
                        // joined by spaces, trimmed when bound below.
                        searchData = product.getItem()
                                + " "
                                + product.getIndexString()
                                + " "
                                + product.getDesc1()
                                + " "
                                + product.getDesc2()
                                + " "
                                + product.getMfgName()
                                + " "
                                + product.getPkgdesc();

                        // Holds item number and UPC together so a quick scan in Both mode can
                        // match either through the single quickScan column.
                        quickScanString = product.getItem() + " "
                                + product.getUpc();

                        uomCNV = product.getUomCnv();

                        // Android's bindString rejects null with an IllegalArgumentException, so a
                        // product missing any string field bound this way ends the whole load
                        // through the catch block.
                        statement.bindString(1, product.getStatus());
                        statement.bindString(2, product.getCompany());
                        statement.bindString(3, product.getItem());

                        statement.bindString(4, product.getDesc1());
                        statement.bindString(5, product.getDesc2());
                        // description3 and the three extra columns are stored empty for every
                        // product.
                        statement.bindString(6, "");
                        statement.bindString(7, product.getUom());

                        // Stored as a number; getDetail later divides on-hand quantities by it.
                        statement.bindDouble(8, uomCNV);

                        statement.bindString(9, product.getPkgdesc());
                        statement.bindString(10, product.getDept());
                        statement.bindString(11, product.getpBook());

                        statement.bindString(12, product.getpBookDesc());
                        statement.bindString(13, product.getTaxItem());
                        statement.bindString(14, product.getDiv());
                        statement.bindString(15, product.getCls());
                        statement.bindString(16, searchData.trim());
                        statement.bindString(17, "");
                        statement.bindString(18, "");
                        statement.bindString(19, "");
                        statement.bindString(20, product.getInnerPack());
                        statement.bindString(21, product.getMasterPack());
                        // Stored as "Y" or empty; getProduct turns it back into a boolean by
                        // comparing the trimmed value with Y, ignoring case.
                        statement.bindString(22, product.isSerialized() ? "Y"
                                : "");
                        statement.bindString(23, product.getWeightType());
                        statement.bindDouble(24, product.getStdWeight());

                        statement.bindDouble(25, product.getItemWeight());
                        statement.bindString(26, product.getStdUom());
                        statement.bindString(27, product.getMfgName());
                        // The unit-of-measure list is kept as JSON text in multipleUom; getProduct
                        // parses it back into a list of ProductUOM.
                        String uomlist = gson.toJson(product.getUomList());
                        statement.bindString(28, uomlist);

                        statement.bindString(29, product.getSmallImage());
                        statement.bindString(30, product.getLargeImage());
                        statement.bindString(31, product.getUpc());
                        statement.bindString(32, product.getRank());
                        statement.bindDouble(33, product.getPercentageOverCost());
                        statement.bindString(34, quickScanString);
                        statement.bindString(35, product.getNewItemExp());
                        strsegment1 = product.getCommodity();
                        statement.bindString(36, strsegment1);
                        // In partial-sync mode the server's document id becomes the row's docid,
                        // so a later load carrying the same id replaces that row instead of adding
                        // another.
                        if (partialProductSync) {
                            statement.bindLong(37, Long.valueOf(product.getDocid()));
                        }

                        statement.execute();
                    }
                    // Committed before endArray, so an error while closing the array no longer
                    // undoes the inserted products.
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();

                    reader.endArray();
                    // Records the number of products read by this load.
                    S2kUtility.startWriteSyncHistoryService(
                            "Product", "End",
                            loadedRecordCount, false, mCtx);

                } else if (name.equals("productMessages")) {
                    // Each companion store consumes its own value from the shared reader, leaving
                    // it positioned at the next property name.
                    itemMessageDb.loadBulkData(reader);

                } else if (name.equals("productRestrictions")) {
                    productRestrictionDb.loadBulkData(reader);

                } else if (name.equals("productUPCList")) {
                    productUPCListDb.loadBulkData(reader);

                } else {
                    // Unknown properties are skipped as a whole so the loop stays aligned on
                    // property names.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            // Only a read that reaches the end of the object turns the result into "true"; an
            // earlier "login" is kept.
            if (!success.equals("login")) {
                success = "true";
            }
            Log.v(LOG_TAG, "Done");

        } catch (Exception e) {

            // On any exception: log it, record an error entry with the count reached, mark the
            // product sync as failed, which also stops the next startTime from being saved, and
            // end an open transaction without marking it successful so its inserts roll back. The
            // method then returns whatever the result held, "" unless a false success was already
            // seen.
            Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService(
                    "Product", "Error", loadedRecordCount,
                    false, mCtx);
            myPreferences.setProductSyncSuccess(false);
            if (mDb.inTransaction())
                mDb.endTransaction();

        } finally {
            // Runs on success and failure alike, releasing the compiled statement and the
            // companion stores opened above.
            statement.close();
            itemMessageDb.close();
            productRestrictionDb.close();
            productUPCListDb.close();
        }

        // Removes every product whose status is not A, after both successful and failed loads.
        deleteInactiveItems();

        return success;
    }

    /**
     * Lists the distinct price books among products that pass the department and search filters,
     * ordered by book description and then code. The _id column, which Android cursor adapters
     * expect, is the constant 0 on every row. The cursor comes back moved to its first row and the
     * caller must close it.
     */
    public Cursor getCategories(Account account, String department,
            String searchText, boolean showInStockOnly) throws SQLException {

        // selectAll is false here, though getQueryString still forces it for the list-style
        // departments; no category and no quick scan apply.
        String newQuery = getQueryString(account, department, searchText, false, "", false, showInStockOnly);

        String sql = "SELECT  distinct 0 as _id," + KEY_PBOOK + ","
                + KEY_PBDESC + newQuery + " order by " + KEY_PBDESC + ","
                + KEY_PBOOK;

        Cursor mCursor = mDb.rawQuery(sql, null);
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;

    }

    /**
     * Returns a cursor of matching products, optionally interleaved with one header row per price
     * book. Every row carries _id, itemNumber, priceBook, priceBookDesc and sortSeq; the cursor
     * comes back moved to its first row and the caller must close it.
     */
    public Cursor getItems(Account account, String department,
            String searchText, boolean selectAll, boolean useGrouping,
            String category, boolean quickScan, boolean showInStockOnly)
            throws SQLException {

        String newQuery;
        String sortKey = "sortSeq";

        // no grouping for a category or quick scan
        if (!category.trim().isEmpty() || quickScan) {
            useGrouping = false;
        }

        newQuery = getQueryString(account, department, searchText, selectAll,
                category, quickScan, showInStockOnly);

        // Header rows: one per price book, with an empty item number, the book description shown,
        // and sortSeq set to that description.
        String sql1 = "SELECT distinct 0 as _id,'' as " + KEY_ITEM + ","
                + KEY_PBOOK + "," + KEY_PBDESC + "," + KEY_PBDESC + " as "
                + sortKey + newQuery;

        // Item rows: docid as _id identifies the product for getItem, and priceBookDesc is blanked
        // while sortSeq still carries the book description so items sort under their header.
        String sql2 = "SELECT distinct docid as _id," + FTS_VIRTUAL_TABLE + "."
                + KEY_ITEM + "," + KEY_PBOOK + "," + "'' as " + KEY_PBDESC
                + "," + KEY_PBDESC + " as " + sortKey + newQuery;

        String sql;
        // Ordering by sortSeq, then book, then item number places each header directly before its
        // items, because the header's empty item number sorts first. For book B1 described as
        // Bakery, header ('', B1, Bakery) precedes item (X1, B1, '') since both have sortSeq
        // Bakery and '' sorts before X1. The union also drops duplicate rows.
        if (useGrouping) {
            sql = sql1 + " union " + sql2 + " order by " + sortKey + ","
                    + KEY_PBOOK + "," + KEY_ITEM;
        } else {
            // Ungrouped: plain item rows ordered by company and item number.
            sql = sql2 + " order by " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + ","
                    + FTS_VIRTUAL_TABLE + "." + KEY_ITEM;
        }

        Log.v(LOG_TAG, sql);
        Cursor mCursor = mDb.rawQuery(sql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Loads the product with the given docid together with its inventory data. The join yields one
     * row per inventory row of the product, and the loop takes the first whose trimmed location
     * equals the account's trimmed location. When no row matches, or the docid is unknown, a new
     * empty OrderDetail is returned.
     */
    public OrderDetail getItem(Account account, String docid)
            throws SQLException {
        OrderDetail orderDetail = new OrderDetail();
        // The select list must hold every column getDetail reads, including location, onHand,
        // cost, timeStamp and lastCost from Inventory. The docid test sits in the join condition;
        // with an inner join it restricts the result the same way a WHERE clause would.
        String sql = "SELECT "
                + "docid as _id,"
                + "status,"
                + FTS_VIRTUAL_TABLE
                + "."
                + "company,"
                + "location"
                + ","
                + KEY_DEPT
                + ","
                + FTS_VIRTUAL_TABLE
                + "."
                + KEY_ITEM
                + ","
                + KEY_UOM
                + ","
                + KEY_UOMCNV
                + ","
                + KEY_UMDESC
                + ","
                + KEY_TAXABLE
                + ","
                + "onHand"
                + ","
                + "cost"
                + ","
                + "timeStamp"
                + ","
                + "lastCost"
                + ","
                + KEY_DESC1
                + ","
                + KEY_DESC2
                + ","
                + KEY_DESC3
                + ","
                + KEY_DIV
                + ","
                + KEY_CLS
                + ","
                + KEY_WEIGHTTYPE
                + ","
                + KEY_STDWEIGHT
                + ","
                + KEY_STDUOM
                + ","
                + KEY_MFGNAME
                + ","
                + KEY_UPC
                + ","
                + KEY_PBOOK
                + ","
                + KEY_MULTIPLEUOM
                + ","
                + KEY_SMALLIMAGE
                + ","
                + KEY_LARGEIMAGE
                + ","
                + NEW_ITEM_EXPIRY
                + ","
                + KEY_COMMODITY
                + ","
                + "'' as "
                + KEY_PBDESC
                + ","
                + KEY_PBDESC
                + " as sortSeq"
                + " from "
                + FTS_VIRTUAL_TABLE
                + " inner join Inventory on "
                + FTS_VIRTUAL_TABLE
                + "."
                + KEY_CMP
                + "=Inventory.company and "
                + FTS_VIRTUAL_TABLE
                + "."
                + KEY_ITEM
                + "=Inventory.itemNumber"
                + " and "
                + FTS_VIRTUAL_TABLE
                + ".docid=?";

        Cursor mCursor = mDb.rawQuery(sql, new String[] { docid });
        if ((mCursor != null && mCursor.getCount() > 0)) {
            if (mCursor.moveToFirst()) {
                do {
                    String location = mCursor.getString(
                            mCursor.getColumnIndexOrThrow("location"))
                            .trim();
                    if (account.getLocation().trim().equals(location)) {
                        orderDetail = getDetail(mCursor);
                        break;
                    }
                } while (mCursor.moveToNext());
            }
        }
        if (mCursor != null)
            mCursor.close();

        return orderDetail;
    }

    /**
     * Builds an OrderDetail from the cursor's current row. The cursor must carry the joined
     * Product and Inventory columns named below; getColumnIndexOrThrow throws
     * IllegalArgumentException for any that is missing.
     */
    public OrderDetail getDetail(Cursor mCursor) {
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setCompany(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_CMP)));
        orderDetail.setLocation(mCursor.getString(mCursor
                .getColumnIndexOrThrow("location")));
        orderDetail.setItemNumber(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_ITEM)));
        orderDetail.setUom(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_UOM)));
        orderDetail.setUomCnv(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_UOMCNV)));
        orderDetail.setOnHand(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow("onHand")));
        // Negative on-hand is shown as 0, then converted into the product's unit by dividing by
        // uomCnv; a zero conversion leaves the figure as stored. For example onHand 30 with uomCnv
        // 12 gives 2.5, and onHand -4 gives 0.
        orderDetail
                .setOnHand(orderDetail.getOnHand() < 0 ? 0 : orderDetail
                        .getOnHand());
        if (orderDetail.getUomCnv() != 0.0) {
            orderDetail.setOnHand(orderDetail.getOnHand()
                    / orderDetail.getUomCnv());
        }

        orderDetail.setDepartment(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DEPT)));
        orderDetail.setDesc1(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DESC1)));
        orderDetail.setDesc2(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DESC2)));
        orderDetail.setDesc3(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DESC3)));
        orderDetail.setCost(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow("cost")));
        orderDetail.setpBook(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_PBOOK)));
        orderDetail.setpBookDesc(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_PBDESC)));
        // The package description is read from the uomDesc column, where loadBulkData stored
        // getPkgdesc.
        orderDetail.setPkgdesc(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_UMDESC)));
        orderDetail.setTaxable(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_TAXABLE)));
        orderDetail.setDiv(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DIV)));
        orderDetail.setCls(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_CLS)));

        orderDetail.setWeightType(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_WEIGHTTYPE)));
        orderDetail.setStdWeight(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_STDWEIGHT)));
        orderDetail.setStdUom(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_STDUOM)));
        orderDetail.setSmallImage(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_SMALLIMAGE)));
        orderDetail.setLargeImage(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_LARGEIMAGE)));
        orderDetail.setQtyUpdateTimeStamp(mCursor.getString(mCursor
                .getColumnIndexOrThrow("timeStamp")));
        orderDetail.setLcost(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow("lastCost")));
        orderDetail.setNewItemExp(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.NEW_ITEM_EXPIRY)));
        orderDetail.setCommodity(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_COMMODITY)));

        return orderDetail;

    }

    /**
     * Finds one product by company and exact item number and returns it filled by getProduct, or a
     * new empty Product when nothing matches.
     */
    public Product getInfo(String company, String itemNumber)
            throws SQLException {
        Product orderHeader = new Product();

        // Hyphens and double quotes become spaces in the MATCH text only, since full-text query
        // syntax treats them specially; the exact comparison still uses the original trimmed item
        // number.
        String item = itemNumber.trim().replaceAll("-", " ").trim()
                .replaceAll("\"", " ");

        String sql = "SELECT "
                + KEY_ITEM
                + ","
                + KEY_TAXABLE
                + ","
                + KEY_WEIGHTTYPE
                + ","
                + KEY_STDWEIGHT
                + ","
                + KEY_STDUOM
                + ","
                + KEY_UOM
                + ","
                + KEY_MULTIPLEUOM
                + ","
                + KEY_UOMCNV
                + ","
                + KEY_DIV
                + ","
                + KEY_CLS
                + ","
                + KEY_UPC
                + ","
                + KEY_MFGNAME
                + ","
                + KEY_ITEMWEIGHT
                + ","
                + KEY_PBDESC
                + ","
                + KEY_INNERPACK
                + ","
                + KEY_MASTERPACK
                + ","
                + KEY_DEPT
                + ","
                + KEY_CMP
                + ","
                + KEY_SERIALIZED
                + ","
                + KEY_SMALLIMAGE
                + ","
                + KEY_DESC1
                + ","
                + KEY_DESC2
                + ","
                + KEY_RANK
                + ","
                + KEY_PCTOVCERCOST
                + ","
                + NEW_ITEM_EXPIRY
                + " from "
                + FTS_VIRTUAL_TABLE
                + " where " + FTS_VIRTUAL_TABLE + " MATCH ? and "
                + KEY_ITEM + "=?";

        // The MATCH text narrows rows through the index and the equality keeps only the exact
        // item. For company 01 and item AB-12 the MATCH text is company:01 itemNumber:AB 12, where
        // 12 carries no column filter and may match any column; itemNumber=AB-12 then drops rows
        // that merely share those tokens.
        Cursor mCursor = mDb.rawQuery(sql, new String[] {
                "company:" + company.trim() + " itemNumber:" + item.trim(),
                itemNumber.trim() });
        // Only the first matching row is used.
        if ((mCursor != null) && (mCursor.getCount() > 0)) {
            mCursor.moveToFirst();
            orderHeader = getProduct(mCursor);

        }
        if (mCursor != null)
            mCursor.close();

        return orderHeader;
    }

    /**
     * Fills a Product from the cursor's current row; the cursor must carry the columns selected in
     * getInfo, and reading one that is absent throws IllegalArgumentException.
     */
    public Product getProduct(Cursor mCursor) {
        Product orderHeader = new Product();

        orderHeader
                .setTaxItem(mCursor.getString(mCursor
                        .getColumnIndexOrThrow(ProductDb.KEY_TAXABLE)));

        String isSerialized = mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_SERIALIZED));

        // Serialized only when the stored value is Y after trimming, in any letter case, matching
        // the Y or empty value loadBulkData writes.
        orderHeader.setSerialized(false);
        if (isSerialized.trim().equalsIgnoreCase("Y")) {
            orderHeader.setSerialized(true);
        }

        orderHeader.setWeightType(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_WEIGHTTYPE)));
        orderHeader.setStdWeight(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_STDWEIGHT)));
        orderHeader.setStdUom(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_STDUOM)));
        orderHeader.setUomCnv(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_UOMCNV)));

        orderHeader.setDiv(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DIV)));
        orderHeader.setCls(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_CLS)));
        orderHeader.setUpc(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_UPC)));
        orderHeader.setMfgName(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_MFGNAME)));
        orderHeader.setItemWeight(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_ITEMWEIGHT)));

        orderHeader.setpBookDesc(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_PBDESC)));
        orderHeader.setInnerPack(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_INNERPACK)));
        orderHeader.setMasterPack(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_MASTERPACK)));

        orderHeader.setCompany(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_CMP)));
        orderHeader.setDept(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DEPT)));
        orderHeader.setUom(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_UOM)));

        // multipleUom holds the JSON written by loadBulkData; the TypeToken tells Gson to build a
        // list of ProductUOM elements rather than generic maps.
        String uomJson = mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_MULTIPLEUOM));
        Gson gson = new Gson();
        ArrayList<ProductUOM> productUOM = gson.fromJson(uomJson,
                new TypeToken<List<ProductUOM>>() {
                }.getType());

        orderHeader.setUomList(productUOM);
        orderHeader.setSmallImage(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_SMALLIMAGE)));
        orderHeader.setDesc1(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DESC1)));
        orderHeader.setDesc2(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_DESC2)));
        orderHeader.setRank(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_RANK)));
        orderHeader.setPercentageOverCost(mCursor.getDouble(mCursor
                .getColumnIndexOrThrow(ProductDb.KEY_PCTOVCERCOST)));
        orderHeader.setNewItemExp(mCursor.getString(mCursor
                .getColumnIndexOrThrow(ProductDb.NEW_ITEM_EXPIRY)));

        return orderHeader;
    }

    /**
     * Prices one line without division quantity overrides: an empty map leaves the start-quantity
     * bound as passed and the division quantity at 0.
     */
    public ItemPrice getPrice(Account account, OrderDetail orderDetail,
            String customerShipToOverage, boolean reorderBylocation) {
        ItemPrice itemPrice;
		LinkedHashMap<String, Double> qtyMap = new LinkedHashMap<String, Double>();
		itemPrice = getPrice(account, orderDetail,
				customerShipToOverage, reorderBylocation,qtyMap);

		return itemPrice;

    }

    /**
     * Walks price sources in a fixed order: item promo when the account allows promos, each
     * bid-list price group, the account's own customer price, division promo, customer division
     * price, then list price. A step runs only while no price has been found or when best price is
     * allowed. Without best price the first non-zero price wins; with it, a later price replaces
     * the current one only when positive and lower. For example promo 10.00 then customer 9.50:
     * with best price the result is 9.50, without it 10.00 and no later step runs.
     */
    public ItemPrice getPrice(Account account, OrderDetail orderDetail,
            String customerShipToOverage, boolean reorderBylocation,LinkedHashMap<String, Double> qtyMap) {

        // itemPrice ends up as the object returned by the winning step; the list-price step
        // instead writes into whatever object itemPrice holds at that point.
        ItemPrice itemPrice = new ItemPrice();
		ItemPrice prevItemPrice = new ItemPrice();
		Double promoPrice = 0.0;
		Double custDivPrice = 0.0;
		Double divPromoPrice = 0.0;
		Double listPrice = 0.0;
		Double customPrice = 0.0;
		String divisionCode = "";
		String classCode = "";
	
        String item = orderDetail.getItemNumber().trim();
        String uom = orderDetail.getUom().trim();

        divisionCode = orderDetail.getDiv().trim();
        classCode = orderDetail.getCls().trim();

        // getCustomPrice may change the account's price class for the steps below; it is put back
        // before returning, so the caller's next line is priced at the account's own level.
        String accountPriceclass = account.getPriceclass();

        // Only the exact value Y enables each option.
        Boolean allowPromoPrice = account.getPromoFlag().equals("Y");
        Boolean allowBestPrice = account.getBestPrice().equals("Y");

        if (allowPromoPrice) {
            itemPrice = getPromoPrice(account, item, reorderBylocation, uom,
                    customerShipToOverage);
            promoPrice = itemPrice.getPrice();
        }

        // look up bid list prices only if there is no price yet or best price is allowed
        if ((promoPrice == 0.0) || allowBestPrice) {
            // Each bid-list price group is tried as if it were the account's own group.
            ArrayList<String> prcgrouplist = account.getBidList();

            // setPrcgroup changes the caller's Account while the loop runs; its own price group is
            // put back afterwards for the customer price step below.
            String accountPrcgroup = account.getPrcgroup();
            for (String SubLi : prcgrouplist) {
                account.setPrcgroup(SubLi);
                prevItemPrice = getCustomerPrice(account, item,
                        reorderBylocation, uom, customerShipToOverage);
                customPrice = prevItemPrice.getPrice();

                if ((promoPrice == 0.0)
                        || (allowBestPrice && customPrice < promoPrice && customPrice > 0)) {
                    promoPrice = customPrice;
                    itemPrice = prevItemPrice;
                }

                // Without best price the loop stops at the first group that produced a non-zero
                // price.
                if (!((promoPrice == 0.0) || allowBestPrice)) {
                    break;
                }
            }
            account.setPrcgroup(accountPrcgroup);
        }

        // Customer price for the account's own price group, which was restored just above.
        if ((promoPrice == 0.0) || allowBestPrice) {
            prevItemPrice = getCustomerPrice(account, item, reorderBylocation,
                    uom, customerShipToOverage);
            customPrice = prevItemPrice.getPrice();

            if ((promoPrice == 0.0)
                    || (allowBestPrice && customPrice < promoPrice && customPrice > 0)) {
                promoPrice = customPrice;
                itemPrice = prevItemPrice;
            }
        }

        if ((promoPrice == 0.0) || allowBestPrice) {
            // When the order line carries no division, division and class come from the product
            // record so the division-level tables can still match.
            if (divisionCode.trim().equals("")) {
                Product product = getInfo(account.getCompany().trim(),
                        item.trim());
                divisionCode = product.getDiv().trim();
                classCode = product.getCls().trim();
            }
			// qtyMap overrides quantities per division: a div/cls key replaces the start-quantity
			// bound, and a bare division key supplies the division total used for class-wide rows.
			// With entries 10/5 = 24.0 and 10 = 60.0, an item in division 10, class 5 is priced
			// with bound "24.0" and division quantity 60.0. The keys are built from the order
			// line's own division and class, not from values looked up from the product.
			String dc=orderDetail.getDiv()+"/"+orderDetail.getCls();
			Double val = qtyMap.get(dc);
			if(val!=null){
				customerShipToOverage=String.valueOf(val);
			}
			String divcl=orderDetail.getDiv();
			Double clqt=0.0;
			Double val1 = qtyMap.get(divcl);
			if(val1!=null){
				clqt=val1;
			}
			
            // A positive division quantity widens the match to class-wide rows reached by the
            // division total; see the quantity clause in getDivPromoPrice.
            prevItemPrice = getDivPromoPrice(account, item, reorderBylocation,
                    uom, customerShipToOverage, divisionCode, classCode,
                    clqt);
            divPromoPrice = prevItemPrice.getPrice();

            if ((promoPrice == 0.0)
                    || (allowBestPrice && divPromoPrice < promoPrice && divPromoPrice > 0)) {
                promoPrice = divPromoPrice;
                itemPrice = prevItemPrice;

            }
        }

        // Repeats the division lookup and quantity overrides, since this step can run when the one
        // above did; either way they yield the same values.
        if ((promoPrice == 0.0) || allowBestPrice) {
            if (divisionCode.trim().equals("")) {
                Product product = getInfo(account.getCompany().trim(),
                        item.trim());
                divisionCode = product.getDiv().trim();
                classCode = product.getCls().trim();
            }
			String dc=orderDetail.getDiv()+"/"+orderDetail.getCls();
			Double val = qtyMap.get(dc);
			if(val!=null){
				customerShipToOverage=String.valueOf(val);
			}
			String divcl=orderDetail.getDiv();
			Double clqt=0.0;
			Double val1 = qtyMap.get(divcl);
			if(val1!=null){	
				clqt=val1;
			}
            prevItemPrice = getCustomerDivPrice(account, item,
                    reorderBylocation, uom, customerShipToOverage,
                    divisionCode, classCode,clqt);
            custDivPrice = prevItemPrice.getPrice();

            if ((promoPrice == 0.0)
                    || (allowBestPrice && custDivPrice < promoPrice && custDivPrice > 0)) {
                promoPrice = custDivPrice;
                itemPrice = prevItemPrice;
            }
        }

        // Reads the PriceList column for the account's current price class, which an earlier
        // getCustomPrice call may have changed.
        if ((promoPrice == 0.0) || allowBestPrice) {
            listPrice = getListPrice(account, item, reorderBylocation, false);

            if ((promoPrice == 0.0)
                    || (allowBestPrice && listPrice < promoPrice && listPrice > 0)) {
                // The list price is written into the current itemPrice object, which may be one
                // returned by an earlier step or the initial empty one; line price equals price
                // and the line discount is cleared.
                promoPrice = listPrice;
                itemPrice.setLinePrice(promoPrice);
                itemPrice.setPrice(promoPrice);
				itemPrice.setLineDiscount(0.0);
                itemPrice.setPriceSource("Price Level "
                        + account.getPriceclass().trim());
                itemPrice.setPriceCode(account.getPriceclass());
            }
        }

        // Food pricing for items with a non-empty weight type: unitPrice keeps the price before
        // weighting, while price and line price are multiplied by the standard weight and rounded
        // through priceFormat. A standard weight of 0 or less counts as 1. For example 2.50 with
        // standard weight 4 gives price 10.00 and unitPrice 2.50.
        if (foodPricing) {
            Product product = getInfo(account.getCompany(), item.trim());
            if (!product.getWeightType().trim().equals("")) {
                itemPrice.setUnitPrice(itemPrice.getPrice());
                if (product.getStdWeight() <= 0.0) {
                    product.setStdWeight(1.0);
                }
                itemPrice
                        .setLinePrice((Double
                                .valueOf(priceFormat.format(itemPrice
                                        .getLinePrice()
                                        * product.getStdWeight()))));
                itemPrice
                        .setPrice((Double.valueOf(priceFormat
                                .format(itemPrice.getPrice()
                                        * product.getStdWeight()))));
            }
        }
        account.setPriceclass(accountPriceclass);

        return itemPrice;
    }

    /**
     * Builds the shared tail of the item and category queries: from Product, an optional join to a
     * list table chosen by department, a join to Inventory limited to the account's company and
     * location, and a full-text MATCH on searchData. Column-qualified terms such as company:,
     * department: or upc: restrict their word to that column, while unqualified words search
     * searchData. Account values placed straight into the join SQL are quoted with
     * DatabaseUtils.sqlEscapeString.
     */
    private String getQueryString(Account account, String department,
            String searchText, boolean selectAll, String category,
            boolean quickScan, boolean showInStockOnly) {

        // Hyphens, double quotes and apostrophes become spaces, so a search for AB-12 becomes the
        // separate terms AB and 12, each of which must appear.
        String searchString = searchText.trim().replaceAll("-", " ").trim()
                .replaceAll("\"", " ").trim().replaceAll("'", " ");
        String whereString = "";
        String masterTableJoinString = "";
        String subTableJoinString = "";

        String matchString;

        // Every query is limited to the account's company through the company column of the index.
        matchString = "company:" + account.getCompany().trim() + " ";

        // These list-style departments ignore the department column; their list join or filter
        // decides which products appear.
        if (department.trim().equals("SHOPLIST")
                || department.trim().equals("ORDERGUIDE")
                || department.trim().equals("PROMO")
                || department.trim().equals("NEWITEM"))
            selectAll = true;

        if (!selectAll)
            matchString += KEY_DEPT + ":" + department.trim() + " ";

        // A category restricts results to one price book.
        if (!category.trim().isEmpty())
            matchString += KEY_PBOOK + ":" + category.trim() + " ";

        // Becomes part of the Inventory join condition, so only items with positive stock at the
        // account's location remain.
        if (showInStockOnly)
            whereString = "and Inventory.onHand > 0";

        // Shopping list: OfflineReturn set to true in any letter case takes items from
        // SalesDetailList, otherwise from ShoppingList, in both cases for this customer and
        // ship-to.
        if (department.trim().equals("SHOPLIST")) {
            Boolean offlineReturn;
            String ofr = mCtx.getResources().getString(R.string.OfflineReturn)
                    .trim();
            if (ofr.equalsIgnoreCase("True"))
                offlineReturn = true;
            else
                offlineReturn = false;

            if (offlineReturn) {

                masterTableJoinString = " inner join SalesDetailList on "
                        + FTS_VIRTUAL_TABLE
                        + "."
                        + KEY_CMP
                        + "=SalesDetailList.company and "
                        + FTS_VIRTUAL_TABLE
                        + "."
                        + KEY_ITEM
                        + "=SalesDetailList.item and "
                        + "SalesDetailList."
                        + "shipTo"
                        + "="
                        + DatabaseUtils.sqlEscapeString(account.getShipto())
                        + " and "
                        + "SalesDetailList."
                        + "customer"
                        + "="
                        + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + " ";
            } else {

                masterTableJoinString = " inner join ShoppingList on "
                        + FTS_VIRTUAL_TABLE
                        + "."
                        + KEY_CMP
                        + "=ShoppingList.company and "
                        + FTS_VIRTUAL_TABLE
                        + "."
                        + KEY_ITEM
                        + "=ShoppingList.item and "
                        + "ShoppingList."
                        + "shipTo"
                        + "="
                        + DatabaseUtils.sqlEscapeString(account.getShipto())
                        + " and "
                        + "ShoppingList."
                        + "customer"
                        + "="
                        + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + " ";
            }
        } else if (department.trim().equals("PROMO")) {
            String todaysDate;
            todaysDate = getTodaysDate();

            // Promo items: joined to PromoPriceList rows for the account's company, price matrix
            // and currency, with a non-empty start quantity, a date range covering today, a
            // location that is blank or, when the company prices by location, the account's
            // location, and a scope of this customer, this price group, or both blank. The
            // yyyyMMdd dates are compared as numbers, which follows calendar order.
            masterTableJoinString = " inner join PromoPriceList on "
                    + FTS_VIRTUAL_TABLE
                    + "."
                    + KEY_CMP
                    + "=PromoPriceList.company and "
                    + FTS_VIRTUAL_TABLE
                    + "."
                    + KEY_ITEM
                    + "=PromoPriceList.itemNumber and "
                    + "PromoPriceList."
                    + KEY_CMP
                    + "="
                    + DatabaseUtils.sqlEscapeString(account.getCompany().trim())
                    + " and "

                    + "PromoPriceList."
                    + "priceMatrix"
                    + "="
                    + DatabaseUtils.sqlEscapeString(account.getPrcmatix().trim())
                    + " and "

                    + "PromoPriceList."
                    + "currenyCode"
                    + "="
                    + DatabaseUtils.sqlEscapeString(account.getCrcd().trim())
                    + " and "

                    + "startQuantity"
                    + "<> ''"
                    + " and "

                    + "PromoPriceList."
                    + "fromDate"
                    + "<="
                    + todaysDate
                    + " and "
                    + "PromoPriceList."
                    + "toDate"
                    + ">="
                    + todaysDate
                    + " and "

                    + "("
                    + "PromoPriceList."
                    + "location"
                    + "="
                    + DatabaseUtils.sqlEscapeString(myPreferences.getCompanyInfo().isPriceByLoc() ? account
                            .getLocation() : "")
                    + " or "
                    + "PromoPriceList."
                    + "location"
                    + "=''"
                    + ")"
                    + " and "

                    + "("
                    + "PromoPriceList."
                    + "customer"
                    + "="
                    + DatabaseUtils.sqlEscapeString(account.getCustomer().trim())
                    + " or "
                    + "PromoPriceList."
                    + "priceGroup"
                    + "="
                    + DatabaseUtils.sqlEscapeString(account.getPrcgroup().trim())
                    + " or (PromoPriceList."
                    + "customer"
                    + "='"
                    + ""
                    + "'"
                    + " and "

                    + "PromoPriceList."
                    + "priceGroup"
                    + "='"
                    + "'"
                    + " ))";

        } else if (department.trim().equals("ORDERGUIDE")) {

            // Order guide items: joined to the OrderGuide rows of the account's guide.
            masterTableJoinString = " inner join OrderGuide on "
                    + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=OrderGuide."
                    + KEY_CMP + " and " + FTS_VIRTUAL_TABLE + "." + KEY_ITEM
                    + "=OrderGuide.item" + " and " + "OrderGuide."
                    + "guide" + "="
                    + DatabaseUtils.sqlEscapeString(account.getOrderGuide().trim()) + " ";
        } else if (department.trim().equals("NEWITEM")) {
            // New items: adds a 20* prefix term naming the new-item expiry column, followed later
            // by a date check against today.
            matchString += NEW_ITEM_EXPIRY + ": 20*";
        } else if (quickScan && searchString.trim().length() < 1
                || selectAll && searchString.trim().length() < 4 && !quickScan) {
            // Reached only for departments other than the four list-style ones: an empty quick
            // scan, or a select-all search shorter than four characters such as ab, has its text
            // replaced by fixed words, so matching uses those words rather than the short or empty
            // text.
            searchString = "do not display items";
        }

        if (quickScan) {
            // the last character of the scanned value is dropped
            searchString = searchString.trim().substring(0,
                    searchString.trim().length() - 1);
            // Scan mode from preferences: UPC matches the upc column, Item the itemNumber column,
            // Both the quickScan column holding item number and UPC; any other setting adds no
            // scan term. Scanning 0123456789012 in UPC mode, for example, adds upc:012345678901.
            String scanType = myPreferences.getScanProduct().trim();

            if (scanType.equalsIgnoreCase("UPC")) {
                matchString += KEY_UPC + ":" + searchString.trim() + " ";
            } else if (scanType.equalsIgnoreCase("Item")) {
                matchString += KEY_ITEM + ":" + searchString.trim() + " ";
            } else if (scanType.equalsIgnoreCase("Both")) {
                matchString += KEY_QUICKSCAN + ":" + searchString.trim() + " ";
            }

        } else {
            // Ordinary search text goes into the searchData column; empty text adds no term.
            if (!searchString.trim().equalsIgnoreCase(""))
                matchString += KEY_SEARCH + ":" + searchString.trim() + " ";
        }

        // Only products with an Inventory row at the account's company and location come back, and
        // the in-stock condition, when set, is part of this join.
        subTableJoinString = " inner join Inventory on "
                + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=Inventory.company"
                + " and " + FTS_VIRTUAL_TABLE + "." + KEY_ITEM
                + "=Inventory.itemNumber and "
                + "Inventory.company=" + DatabaseUtils.sqlEscapeString(account.getCompany().trim()) + " and "
                + "Inventory.location=" + DatabaseUtils.sqlEscapeString(account.getLocation().trim()) + " "
                + whereString;
        // The match text is quoted as one SQL string literal. For company 01, department 5 and
        // search bolt the tail ends in where searchData MATCH 'company:01 department:5
        // searchData:bolt '.
        String queryString = " from " + FTS_VIRTUAL_TABLE
                + masterTableJoinString + subTableJoinString + " where "
                + KEY_SEARCH + " MATCH " + DatabaseUtils.sqlEscapeString(matchString);

        // New items also need an expiry date on or after today's value from
        // S2kUtility.generateDailySummaryDate, compared as text.
        if (department.trim().equals("NEWITEM")) {
            String todaysDate = S2kUtility.generateDailySummaryDate();
            queryString += " and newItemExpiryDate>= '" + todaysDate + "'";
        }
        
        Log.v(LOG_TAG, quickScan + queryString);
        return queryString;

    }

    /**
     * Reads one item's PriceList row for the account's company, price matrix, currency and, when
     * pricing by location, location, and returns the column chosen by the account's price class: 0
     * takes listprice, 1 to 10 take listprice1 to listprice10, any other number takes listprice1.
     * A missing row gives 0.0; a price class that is not an integer makes parseInt throw, which is
     * logged and also gives 0.0.
     */
    private Double getListPrice(Account account, String item,
            boolean reorderBylocation, boolean isSugPrice) throws SQLException {
        Double price = 0.0;

        Cursor mCursor = null;
        try {
            String sql = "SELECT "
                    + "listprice,listprice1,listprice2,listprice3,listprice4,listprice5,listprice6,"
                    + "listprice7,listprice8,listprice9,listprice10 " + "from "
                    + "PriceList" + " where " + "company"
                    + "=?" + " and "
                    + "priceMatrix" + "=?" + " and "
                    + "location" + "=?"
                    + " and " + "itemNumber" + "=?"
                    + " and " + "currenyCode" + "=?";

            // Without location pricing the location parameter is empty, so only rows with a blank
            // location match.
            mCursor = mDb.rawQuery(sql, new String[] {
                    account.getCompany().trim(),
                    account.getPrcmatix().trim(),
                    reorderBylocation ? account.getLocation() : "",
                    item.trim(),
                    account.getCrcd().trim() });

            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                // A price class of 3, for example, reads listprice3; suggested-price lookups use
                // the plain listprice column whatever the class.
                int listPrice = Integer.parseInt(account.getPriceclass());
                if (isSugPrice) {
                    listPrice = 0;
                }
                switch (listPrice) {
                case 0:
                    price = mCursor.getDouble(mCursor
                            .getColumnIndexOrThrow("listprice"));
                    break;
                case 1:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice1"));
                    break;
                case 2:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice2"));
                    break;
                case 3:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice3"));
                    break;
                case 4:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice4"));
                    break;
                case 5:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice5"));
                    break;
                case 6:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice6"));
                    break;
                case 7:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice7"));
                    break;
                case 8:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice8"));
                    break;
                case 9:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice9"));
                    break;
                case 10:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice10"));
                    break;
                default:
                    price = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("listprice1"));
                    break;

                }
            }

        }

        catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return price;
    }

    /**
     * Finds item-level customer prices in CustomerPriceList valid today for the account's company,
     * price matrix and currency and the line's item and unit, with startQuantity not above the
     * passed bound, the account's location or blank, and the account's customer, price group, or
     * both blank. Each row becomes a price through getCustomPrice and is labelled by which key
     * matched. Returns the chosen ItemPrice, or a new empty one when no row qualifies.
     */
    private ItemPrice getCustomerPrice(Account account, String item,
            boolean reorderBylocation, String uom, String customerShipToOverage)
            throws SQLException {
		ItemPrice itemResponsePrice = new ItemPrice();
        ItemPrice itemPrice = new ItemPrice();
        Double custompricedouble = 0.0;
        Double custompricedouble1;

        String todaysDate;
        todaysDate = getTodaysDate();

        boolean bestPrice = account.getBestPrice().equals("Y");
        Cursor mCursor = null;

        try {

            String sql =

            "SELECT " + "customer," + "priceGroup," + "price,"
                    + "priceClass," + "discountRate,discountBase,"
                    + "markup,markupOn,markupType "

                    + "from " + "CustomerPriceList"
                    + " where "

                    + "company" + "=?"

                    + " and "

                    + "priceMatrix" + "=?"

                    + " and "

                    + "currenyCode" + "=?"

                    + " and "

                    + "itemNumber" + "=?"

                    + " and " + "uom" + "=?"

                    + " and " + "startQuantity" + "<=?"

                    + " and " + "fromDate" + "<="
                    + todaysDate + " and " + "toDate"
                    + ">=" + todaysDate

                    + " and " + "(" + "location" + "=?"

                    + " or " + "location" + "='')" +

                    " and " + "(" + "customer" + "=?"

                    + " or " + "priceGroup" + "=?"

                    + " or (" + "customer" + "='" + "'"

                    + " and " + "priceGroup" + "='" + "'"

                    + " ))"

                    + " order by " + "customer"
                    + " desc, "

                    + "priceGroup" + " desc, "

                    + "location" + " desc, "

                    + "startQuantity" + " desc";

            // Descending order puts the most specific row first: a named customer before a group,
            // a group before the blank scope, a specific location before blank, and the highest
            // quantity tier reached before lower ones. Without best price only that row is read;
            // with it every qualifying row is compared. For tiers at 1 and 10 and a bound of 12,
            // the 10 tier comes first.
            if (!bestPrice)
                sql += " LIMIT 1";

            // customerShipToOverage is the bound for startQuantity; the order of these nine values
            // must match the placeholders in the SQL.
            mCursor = mDb.rawQuery(sql, new String[] {
                    account.getCompany().trim(),
                    account.getPrcmatix().trim(),
                    account.getCrcd().trim(),
                    item.trim(),
                    uom.trim(),
                    customerShipToOverage,
                    reorderBylocation ? account.getLocation() : "",
                    account.getCustomer().trim(),
                    account.getPrcgroup().trim() });

            if (mCursor.moveToFirst()) {
                do {
                    custompricedouble1 = 0.0;

                    Double cusprice = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("discountBase"));
                    Double markup = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("customer"));
                    String priceGroup = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceGroup"));
                    String priceClass = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceClass"));
                    String markupType = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupType"));

					// getCustomPrice may change the account's price class, so the price code set
					// below reads the account after that change.
					itemPrice = getCustomPrice(account, item,
                            reorderBylocation, cusprice, discountRate,
                            discountBase, markup, markupBase, priceClass,
                            markupType);

                    if (!customer.trim().isEmpty())
						itemPrice.setPriceSource("Customer & Item");
                    else if (!priceGroup.trim().isEmpty())
						itemPrice.setPriceSource("Group and Item");
                    else
						itemPrice.setPriceSource("Company & Item");

                    itemPrice.setPriceCode(account.getPriceclass());

                    custompricedouble1 = itemPrice.getPrice();

                    // While the best price so far is 0, each row replaces it, so a zero-priced row
                    // is overwritten by the next one; with best price a later row wins only when
                    // positive and lower.
                    if ((custompricedouble == 0.0)
                            || (bestPrice && custompricedouble1 < custompricedouble && custompricedouble1 > 0)) {
                        custompricedouble = custompricedouble1;
						itemResponsePrice = itemPrice;
                    }

                } while (mCursor.moveToNext());
            }

        }

        catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return itemResponsePrice;
    }

    /**
     * Like getCustomerPrice but on CustomerDivPriceList, matching the line's division and class or
     * the wildcard '0' for either, with no unit-of-measure condition. Labels tell whether the row
     * was for a customer, group or company and for division and class, division only, or all
     * divisions.
     */
    private ItemPrice getCustomerDivPrice(Account account, String itemNumber,
            boolean priceByLoc, String uom, String customerShipToOverage,
            String divisionCode, String classCode, Double divQty) throws SQLException {
		ItemPrice itemResponsePrice = new ItemPrice();
        ItemPrice itemPrice = new ItemPrice();
        Double custompricedouble = 0.0;
		Double custompricedouble1 = 0.0;

        String todaysDate = getTodaysDate();
		// With a positive division quantity, a row also qualifies when it is class-wide (cls '0')
		// and its start quantity is within that division total; divQty is written into the SQL as
		// a number. With divQty 60.0 the clause reads (startQuantity<=? or (startQuantity<=60.0
		// and cls='0')) and .
		String qty = "startQuantity" + "<=?";
		if(divQty > 0.0){
			qty = "(" + qty + " or " + "(" + "startQuantity" + "<=" + divQty + " and " + "cls" + "='0'))" + " and ";
		}else{
			qty += " and ";
		}
		boolean bestPrice = account.getBestPrice().equals("Y");

        Cursor mCursor = null;
        try {

            // Ordering adds div and cls after customer and group, so rows for a specific positive
            // division or class come ahead of '0' wildcard rows of the same scope.
            String sql =

            "SELECT " + "customer," + "priceGroup," + "cls," + "div," + "price,"
                    + "priceClass," + "discountRate,discountBase,"
                    + "markup,markupOn,markupType "

                    + "from " + "CustomerDivPriceList"
                    + " where "

                    + "company" + "=?"

                    + " and "

                    + "priceMatrix" + "=?"

                    + " and "

                    + "currenyCode" + "=?"

                    + " and "

                    + "div" + " in " + "(?," + "'0'" + ")"

                    + " and "

                    + "cls" + " in " + "(?," + "'0'" + ")"

                    + " and "

                    + qty
					
                    + "fromDate" + "<="
                    + todaysDate + " and " + "toDate"
                    + ">=" + todaysDate

                    + " and " + "location" + " in "
                    + "(?,'')" +

                    " and " + "(" + "customer" + "=?"

                    + " or " + "priceGroup" + "=?"

                    + " or (" + "customer" + "='"
                    + "'"

                    + " and " + "priceGroup" + "='"
                    + "'" + " ))" + " order by "

                    + "customer" + " desc, "

                    + "priceGroup" + " desc, "

                    + "div" + " desc, "

                    + "cls" + " desc, "

                    + "location" + " desc, "

                    + "startQuantity" + " desc";

            if (!bestPrice)
                sql += " LIMIT 1";

            // The same account and line values as getCustomerPrice, with division and class in
            // place of item and unit.
            mCursor = mDb.rawQuery(sql, new String[] {
                    account.getCompany().trim(),
                    account.getPrcmatix().trim(),
                    account.getCrcd().trim(),
                    divisionCode.trim(),
                    classCode.trim(),
                    customerShipToOverage,
                    priceByLoc ? account.getLocation() : "",
                    account.getCustomer().trim(),
                    account.getPrcgroup().trim() });

            if (mCursor.moveToFirst()) {
                do {
                    custompricedouble1 = 0.0;
                    Double cusprice = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("discountBase"));
                    Double markup = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("customer"));
                    String priceGroup = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceGroup"));
                    String division = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("div"));
                    String cls = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("cls"));
                    // Division and class must be numeric; a value that is not makes parseInt
                    // throw, ending the scan with whatever row had been chosen before.
                    int divCode = Integer.parseInt(division);
                    int clsCode = Integer.parseInt(cls);
                    String priceClass = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceClass"));
                    String markupType = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupType"));

                    itemPrice = this.getCustomPrice(account, itemNumber,
                            priceByLoc, cusprice, discountRate, discountBase,
                            markup, markupBase, priceClass, markupType);

                    custompricedouble1 = itemPrice.getPrice();

                    // Both codes non-zero means division and class, a non-zero division with class
                    // 0 means division only, and both 0 means all divisions; a row with division 0
                    // and a non-zero class gets none of these labels.
                    if (!customer.trim().isEmpty()) {
                        if (!((divCode == 0) || (clsCode == 0))) {
                            itemPrice.setPriceSource("Cust/Div & Cls");
                        } else if (!(divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Customer Div");
                        } else if ((divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Cust/Div-*ALL");
                        }
                    } else if (!priceGroup.trim().isEmpty()) {
                        if (!((divCode == 0) || (clsCode == 0))) {
                            itemPrice.setPriceSource("Group/Div/Cls");
                        } else if (!(divCode == 0) && (clsCode == 0)) {

                            itemPrice.setPriceSource("Group/Division");

                        } else if ((divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Group/Div-*ALL");
                        }
                    } else {
                        if (!((divCode == 0) || (clsCode == 0))) {
                            itemPrice.setPriceSource("Comp/Div/Cls");
                        } else if (!(divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Company/Div");
                        } else if ((divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Cmp/Div-*ALL");

                        }
                    }

                    itemPrice.setPriceCode(account.getPriceclass());

                    if ((custompricedouble == 0.0)
                            || (bestPrice && custompricedouble1 < custompricedouble && custompricedouble1 > 0)) {
                        custompricedouble = custompricedouble1;
						itemResponsePrice = itemPrice;
                    }

                } while (mCursor.moveToNext());
            }

        }

        catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return itemResponsePrice;
    }

    /**
     * Division-level promotions from DivPromoPrice, following getCustomerDivPrice but with this
     * table's own column names (prcMatrix, currencyCode, prcGroup, sqty, discountBased) and
     * recording the row's end date as the promo expiry.
     */
    private ItemPrice getDivPromoPrice(Account account, String itemNumber,
            boolean priceByLoc, String uom, String customerShipToOverage,
            String divisionCode, String classCode, Double divQty) throws SQLException {
		ItemPrice itemResponsePrice = new ItemPrice();
        ItemPrice itemPrice = new ItemPrice();
        Double custompricedouble = 0.0;
		Double custompricedouble1 = 0.0;
        String todaysDate = getTodaysDate();
		// Same quantity clause as in getCustomerDivPrice, on the sqty column.
		String qty = "sqty" + "<=?";
		if(divQty > 0.0){
			qty = "(" + qty + " or " + "(" + "sqty" + "<=" + divQty + " and " + "cls" + "='0'))" + " and ";
		}else{
			qty += " and ";
		}
        boolean bestPrice = account.getBestPrice().equals("Y");

        Cursor mCursor = null;
        try {

            String sql =

            "SELECT " + "customer," + "prcGroup," + "div," + "cls," + "toDate,"
                    + "price," + "priceClass," + "discountRate,discountBased,"
                    + "markup,markupOn,markupType "

                    + "from " + "DivPromoPrice" + " where "

                    + "company" + "=?"

                    + " and "

                    + "prcMatrix" + "=?"

                    + " and "

                    + "currencyCode" + "=?"

                    + " and "

                    + "div" + " in " + "(?," + "'0'" + ")"

                    + " and "

                    + "cls" + " in " + "(?," + "'0'" + ")"

                    + " and "

                    + qty
					
                    + "fromDate" + "<="
                    + todaysDate + " and " + "toDate"
                    + ">=" + todaysDate

                    + " and " + "location" + " in "
                    + "(?,'')" +

                    " and " + "(" + "customer" + "=?"

                    + " or " + "prcGroup" + "=?"

                    + " or (" + "customer" + "=" + "'" + "'"

                    + " and " + "prcGroup" + "=" + "'" + "'"

                    + " ))"

                    + " order by "

                    + "customer" + " desc, "

                    + "prcGroup" + " desc, "

                    + "div" + " desc, "

                    + "cls" + " desc, "

                    + "location" + " desc, "

                    + "sqty" + " desc";

            if (!bestPrice)
                sql += " LIMIT 1";

            mCursor = mDb.rawQuery(sql, new String[] {
                    account.getCompany().trim(),
                    account.getPrcmatix().trim(),
                    account.getCrcd().trim(),
                    divisionCode.trim(),
                    classCode.trim(),
                    customerShipToOverage,
                    priceByLoc ? account.getLocation() : "",
                    account.getCustomer().trim(),
                    account.getPrcgroup().trim() });

            if (mCursor.moveToFirst()) {
                do {
                    custompricedouble1 = 0.0;

                    Double cusprice = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("discountBased"));
                    Double markup = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("customer"));
                    String priceGroup = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("prcGroup"));

                    String cls = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("cls"));
                    String division = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("div"));
                    // Read as an int; an eight-digit yyyyMMdd value fits.
                    int toDate = mCursor
                            .getInt(mCursor
                                    .getColumnIndexOrThrow("toDate"));
                    int clsCode = Integer.parseInt(cls);
                    int divCode = Integer.parseInt(division);

                    String priceClass = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceClass"));
                    String markupType = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupType"));

                    itemPrice = this.getCustomPrice(account, itemNumber,
                            priceByLoc, cusprice, discountRate, discountBase,
                            markup, markupBase, priceClass, markupType);

                    custompricedouble1 = itemPrice.getPrice();

                    if (!customer.trim().isEmpty()) {
                        if (!((divCode == 0) || (clsCode == 0))) {
                            itemPrice.setPriceSource("Pro/Cust/DivCls");
                        } else if (!(divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Pro/Cust/Div");
                        } else if ((divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Pro/Cust/Div*AL");
                        }
                    } else if (!priceGroup.trim().isEmpty()) {
                        if (!((divCode == 0) || (clsCode == 0))) {
                            itemPrice.setPriceSource("Pro/Grp/Div/Cls");
                        } else if (!(divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Pro/Group/Div");
                        } else if ((divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Pro/Grp/Div*ALL");
                        }
                    } else {
                        if (!((divCode == 0) || (clsCode == 0))) {
                            itemPrice.setPriceSource("Pro/Comp/DivCls");
                        } else if (!(divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Pro/Company/Div");
                        } else if ((divCode == 0) && (clsCode == 0)) {
                            itemPrice.setPriceSource("Pro/Cmp/Div*ALL");
                        }
                    }

                    itemPrice.setPriceCode(account.getPriceclass());
                    itemPrice.setPromoExpireDate(toDate);

                    if ((custompricedouble == 0.0)
                            || (bestPrice && custompricedouble1 < custompricedouble && custompricedouble1 > 0)) {
                        custompricedouble = custompricedouble1;
						itemResponsePrice = itemPrice;

                    }

                } while (mCursor.moveToNext());
            }


        }

        catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return itemResponsePrice;
    }

    /**
     * Item-level promotions from PromoPriceList, with the same filters, ordering and best-price
     * rule as getCustomerPrice, labelled as promo sources and carrying the row's end date as the
     * promo expiry.
     */
    private ItemPrice getPromoPrice(Account account, String item,
            boolean reorderBylocation, String uom, String customerShipToOverage)
            throws SQLException {
		ItemPrice itemResponsePrice = new ItemPrice();
        ItemPrice itemPrice = new ItemPrice();
        Double custompricedouble = 0.0;
		Double custompricedouble1 = 0.0;
        String todaysDate = getTodaysDate();
        boolean bestPrice = account.getBestPrice().equals("Y");

        Cursor mCursor = null;
        try {

            String sql =

            "SELECT " + "customer," + "priceGroup," + "price,"
                    + "priceClass," + "toDate," + "discountRate,discountBase,"
                    + "markup,markupOn,markupType "

                    + "from " + "PromoPriceList" + " where ";

            sql += "company" + "=?" + " and ";

            sql += "priceMatrix" + "=?" + " and ";

            sql += "currenyCode" + "=?" + " and ";

            sql += "itemNumber" + "=?" + " and ";

            sql += "uom" + "=?" + " and ";

            sql += "startQuantity" + "<=?" + " and ";

            sql += "fromDate" + "<=" + todaysDate + " and "
                    + "toDate" + ">=" + todaysDate + " and ";

            sql += "(" + "location" + "=?"
                    + " or " + "location" + "='') and ";

            sql += "(" + "customer" + "=?" + " or "
                    + "priceGroup" + "=?" + " or ("
                    + "customer" + "='" + "'" + " and "
                    + "priceGroup" + "='" + "'" + " )) order by ";

            sql += "customer" + " desc, "
                    + "priceGroup" + " desc, "
                    + "location" + " desc, "
                    + "startQuantity" + " desc";

            if (!bestPrice)
                sql += " LIMIT 1";

            mCursor = mDb.rawQuery(sql, new String[] {
                    account.getCompany().trim(),
                    account.getPrcmatix().trim(),
                    account.getCrcd().trim(),
                    item.trim(),
                    uom.trim(),
                    customerShipToOverage,
                    reorderBylocation ? account.getLocation() : "",
                    account.getCustomer().trim(),
                    account.getPrcgroup().trim() });
            if (mCursor.moveToFirst()) {
                do {
                    custompricedouble1 = 0.0;

                    Double promoprice = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("discountBase"));
                    Double markup = mCursor
                            .getDouble(mCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupBase = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("customer"));
                    String priceGroup = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceGroup"));
                    int toDate = mCursor
                            .getInt(mCursor
                                    .getColumnIndexOrThrow("toDate"));

                    String priceClass = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("priceClass"));
                    String markupType = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow("markupType"));

					itemPrice = this.getCustomPrice(account, item,
                            reorderBylocation, promoprice, discountRate,
                            discountBase, markup, markupBase, priceClass,
                            markupType);

                    custompricedouble1 = itemPrice.getPrice();

                    if (!customer.trim().isEmpty())
						itemPrice.setPriceSource("Pro/Cust & Item");
                    else if (!priceGroup.trim().isEmpty())
						itemPrice.setPriceSource("Pro/Group&Item");
                    else
						itemPrice.setPriceSource("Pro/Comp & Item");

                    itemPrice.setPromoExpireDate(toDate);
                    itemPrice.setPriceCode(account.getPriceclass());

                    if ((custompricedouble == 0.0)
                            || (bestPrice && custompricedouble1 < custompricedouble && custompricedouble1 > 0)) {
                        custompricedouble = custompricedouble1;
						itemResponsePrice = itemPrice;
                    }

                } while (mCursor.moveToNext());
            }

        }

        catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return itemResponsePrice;
    }

    /**
     * Turns one price row into prices using the first rule that applies: a positive fixed price;
     * else a positive discount rate off a list price; else a positive markup over an inventory
     * cost; else a price class other than "0" read from the list. Line price is the base before
     * discount, price the result and line discount the rate, all rounded through priceFormat. When
     * no rule applies all three are 0.
     */
    private ItemPrice getCustomPrice(Account account, String item,
            boolean reorderBylocation, Double cusprice, Double discountRate,
            String discountBase, Double markup, String markupBase,
            String priceClass, String markupType) {
		Double discount = 0.0;
        Double price = 0.0;
        Double unitprice = 0.0;

        if (cusprice > 0.0) {
            price = cusprice;
			unitprice = price;
		} else if (discountRate > 0.0) {
            // Base S takes the plain listprice column, L the column for the account's price class;
            // any other base leaves the price at 0 while the rate is still recorded. With list
            // 20.00 and rate 0.10, price is 18.00, line price 20.00 and line discount 0.10.
            discount = discountRate;

            if (discountBase.trim().equals("S")) {
				unitprice = getListPrice(account, item, reorderBylocation, true);
                price = unitprice * (1 - discountRate);
            } else if (discountBase.trim().equals("L")) {
				unitprice = getListPrice(account, item, reorderBylocation, false);
                price = unitprice * (1 - discountRate);
            }

        } else if (markup > 0.0) {
            // Markup starts from one cost of the item's Inventory row at the account's location,
            // chosen by base letter: L last cost, A the cost column, O other cost, S standard, M
            // market, X sales-rep. An unknown letter leaves the starting value at 0.
            Inventory inventory = getInventory(account.getCompany().trim(),
                    account.getLocation().trim(), item);

            if (markupBase.trim().equals("L")) {
                price = inventory.getLcost();
            } else if (markupBase.trim().equals("A")) {
                price = inventory.getCost();
            } else if (markupBase.trim().equals("O")) {
                price = inventory.getOcost();
            } else if (markupBase.trim().equals("S")) {
                price = inventory.getStdcost();
            } else if (markupBase.trim().equals("M")) {
                price = inventory.getMarketCost();
            } else if (markupBase.trim().equals("X")) {
                price = inventory.getSalesRepCost();
            }

            // Type % adds a share of cost, M divides so the markup becomes a share of the final
            // price, D adds markup times 100. From cost 8.00 with markup 0.25: % gives 10.00, M
            // gives 8 / 0.75, rounded to 10.67 with a two-decimal pattern, and D gives 33.00.
            if (markupType.trim().equals("%")) {
                price = price * (1 + markup);
            } else if (markupType.trim().equals("M")) {
                price = price / (1 - markup);
            } else if (markupType.trim().equals("D")) {
                price = price + (markup * 100);
            }

			unitprice = price; 
        } else if (!priceClass.trim().equals("0")) {
            // Changes the caller's Account, so later list price lookups in the same getPrice call
            // use this price class; getPrice puts the account's own back before it returns.
            account.setPriceclass(priceClass);
            price = getListPrice(account, item, reorderBylocation, false);
			unitprice = price;
        }

		// Formatting and parsing back with Double.valueOf rounds each value HALF_UP to the
		// priceFormat pattern; the pattern must yield a plain number for the parse to succeed.
		ItemPrice itemResponsePrice = new ItemPrice();
				itemResponsePrice.setLinePrice(Double.valueOf(priceFormat
                .format(unitprice)));
		itemResponsePrice.setLineDiscount(Double.valueOf(priceFormat
				.format(discount)));
		itemResponsePrice.setPrice(Double.valueOf(priceFormat
				.format(price)));
		return itemResponsePrice;
    }

    /**
     * Reads the cost columns of one item's Inventory row for a company and location, taking extra1
     * and extra2 as market and sales-rep cost. Only the first row is read; with no row the reads
     * throw, and the exception reaches the catch of the price lookup that called getCustomPrice.
     */
    private Inventory getInventory(String company, String location, String item)
            throws SQLException {
        Inventory inventory = new Inventory();
        Cursor mCursor = mDb
                .query(true,
                        "Inventory",
                        new String[] { "cost",
                                "lastCost", "otherCost",
                                "stdCost",
                                "extra1",
                                "extra2", },
                        "company" + " = ? and "
                                + "location" + " = ? and "
                                + "itemNumber" + " = ?",
                        new String[] { company.trim(), location.trim(),
                                item.trim() }, null, null, null, null);
        if (mCursor != null) {
            try {
                mCursor.moveToFirst();

                inventory.setCost(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow("cost")));
                inventory.setLcost(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow("lastCost")));
                inventory.setOcost(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow("otherCost")));
                inventory.setStdcost(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow("stdCost")));
                inventory.setMarketCost(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow("extra1")));
                inventory.setSalesRepCost(mCursor.getDouble(mCursor
                        .getColumnIndexOrThrow("extra2")));
            } finally {
                mCursor.close();
            }
        }
        return inventory;
    }

    /**
     * Today as yyyyMMdd digits; the US locale keeps plain ASCII digits. The price queries place
     * this value unquoted next to fromDate and toDate.
     */
    private String getTodaysDate() {
        String todaysDate;
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        todaysDate = df.format(System.currentTimeMillis());
        return todaysDate;
    }

    /**
     * Removes rows whose status is anything but exactly A, letter case included; a NULL status
     * compares as unknown and is kept.
     */
    private void deleteInactiveItems() {

        int deleteresult = mDb.delete(FTS_VIRTUAL_TABLE, KEY_STATUS + "<>?",
                new String[] { "A" });
        Log.v(LOG_TAG,
                "Inactive Products Deleted " + Integer.toString(deleteresult));

    }

    /**
     * Tells whether the view has a row for the company, the exact item number and the trimmed
     * location.
     */
    public boolean checkReorderItemExist(String company, String itemNumber,
            String location) {
        boolean isExist = false;
        String search = itemNumber.trim().replaceAll("-", " ").trim()
                .replaceAll("\"", " ");

        // MATCH is applied to the company column, so the bare company value is searched there
        // while the itemNumber: term searches the item column; the two equality tests then require
        // the exact item and location. For company 01 and item AB-12 the match text is 01
        // itemNumber:AB 12.
        String sql = "SELECT * FROM " + PRODUCT_BYLOC + " WHERE " + KEY_CMP
                + " Match ? and itemNumber=? and location=?";

        Cursor mCursor = mDb.rawQuery(sql, new String[] {
                company.trim() + " itemNumber:" + search.trim(), itemNumber,
                location.trim() });
        Log.v(LOG_TAG, "query is " + sql);
        if (mCursor != null && mCursor.getCount() > 0)
            isExist = true;
        if (mCursor != null)
            mCursor.close();

        return isExist;
    }
}
