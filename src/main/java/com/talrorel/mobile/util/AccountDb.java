/*
 * Keeps customer accounts in a plain SQLite table plus two fts4 indexes: AccountFTS holds account
 * search text and RouteFTS holds route stops. It serves searches, lookups and field updates
 * against them. A caller builds the helper, calls open() so mDb is set, uses the other methods,
 * then calls close(). loadBulkData streams a JSON sync response: it clears companion tables,
 * writes each account into AccountFTS, RouteFTS and Account in one transaction, hands other lists
 * to companion helpers, and finally purges status 'I' rows. The AccountFTS rowid becomes both
 * Account._id and RouteFTS.accountId, which ties search cursors back to getInfoById, while the
 * partialAccountSync and returnMode flags are fixed at construction and steer resets, docid
 * assignment and cart checks.
 */
package com.talrorel.mobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.OpenARInfo;
import com.talrorel.mobile.objects.RouteStop;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Database access helper for customer accounts, their full text search index
 * and the route search index.
 */

public class AccountDb {

  /**
   * Row id of Account and the alias every search cursor here gives its id column, the name
   * Android's CursorAdapter requires. These constants become the stored column names through
   * DATABASE_CREATE, so changing one alters the schema. Only onUpgrade's drop-and-recreate applies
   * such a change, and it loses all stored accounts.
   */
  public static final String KEY_ROWID = "_id";
  /**
   * Implicit row id of an fts4 table. loadBulkData writes it explicitly only when
   * partialAccountSync is on, taking it from the server's account docid; otherwise SQLite assigns
   * it.
   */
  public static final String KEY_DOCID = "docid";

  /**
   * Copied into both FTS indexes as well as Account. The search queries turn 'A' into an empty
   * label and 'H' into 'On Hold', and deleteInactiveAccount purges every row whose status is 'I'.
   */
  public static final String KEY_STATUS = "status";
  /**
   * company, customer and shipto form the UNIQUE key of Account and are the WHERE key of most
   * updates here; updateOpenARInfo matches company and customer only.
   */
  public static final String KEY_CMP = "company";
  public static final String KEY_CUST = "customer"; 
  public static final String KEY_SHIP = "shipto";
  /**
   * location is the column updateLocation rewrites. loadBulkData and the sync update store the
   * same incoming location in originLocation as well, so originLocation keeps the synced value
   * after a local change.
   */
  public static final String KEY_LOCATION = "location";
  public static final String KEY_ORIGINLOCATION = "originLocation";
  public static final String KEY_REP = "salesrep";

  /**
   * Both the c-prefixed and s-prefixed address blocks are stored, but only the s-prefixed name,
   * city, state and zip, with customer and shipto, feed the searchData text that the FTS indexes
   * match against.
   */
  public static final String KEY_CNAME = "cname";
  public static final String KEY_CADDR1 = "caddress1";
  public static final String KEY_CADDR2 = "caddress2";
  public static final String KEY_CADDR3 = "caddress3";
  public static final String KEY_CCITY = "ccity";
  public static final String KEY_CSTATE = "cstate";
  public static final String KEY_CZIP = "czip";
  public static final String KEY_CCOUNTRY = "ccountry";

  public static final String KEY_SNAME = "sname";
  public static final String KEY_SADDR1 = "saddress1";
  public static final String KEY_SADDR2 = "saddress2";
  public static final String KEY_SADDR3 = "saddress3";
  public static final String KEY_SCITY = "scity";
  public static final String KEY_SSTATE = "sstate";
  public static final String KEY_SZIP = "szip";
  public static final String KEY_SCOUNTRY = "scountry";

  public static final String KEY_PCLASS = "priceClass";
  public static final String KEY_PGROUP = "priceGroup";
  public static final String KEY_PMATRIX = "priceMatrix";
  public static final String KEY_TERMS = "terms";
  public static final String KEY_CURRENCY = "currenyCode";
  /**
   * Amount columns have no declared type. loadBulkData binds them as text from df, such as
   * "1234.50", while the sync update binds String.valueOf, such as "1234.5"; getAccount reads both
   * back with getDouble.
   */
  public static final String KEY_CURDUE = "currentDue";
  public static final String KEY_FUTDUE = "futureDue";
  public static final String KEY_AGE1 = "age1";
  public static final String KEY_AGE2 = "age2";
  public static final String KEY_AGE3 = "age3";
  public static final String KEY_AGE4 = "age4";
  public static final String KEY_BALDUE = "balanceDue";
  public static final String KEY_POMN = "poMandatory";
  public static final String KEY_TERMSD = "termsDescription";
  public static final String KEY_EXTERMS = "excludeTerms";
  public static final String KEY_ALLOWPROMO = "allowPromotions";
  public static final String KEY_BESTPRICE = "bestPrice";
  public static final String KEY_CHARGEFRT = "chargeFreight";
  public static final String KEY_PHONE = "phoneNumber";
  public static final String KEY_SVIA = "shipVia";
  public static final String KEY_TAXPCT = "taxPercentage";
  /**
   * extra1 holds a double; loadBulkData writes extra2 and extra3 as empty strings, and neither
   * appears in the column sets that getInfo and getInfoById read.
   */
  public static final String KEY_EXTRA1 = "extra1";
  public static final String KEY_EXTRA2 = "extra2";
  public static final String KEY_EXTRA3 = "extra3";

  /**
   * Override ship-to address columns. Only updateAddress fills them; a bulk load blanks them
   * through INSERT OR REPLACE, while updateAccountInfoFromSyncAccountSync leaves them as they are.
   */
  public static final String KEY_OVERRIDENAME = "overrideName";
  public static final String KEY_OVERRIDEADDR1 = "overrideAddr1";
  public static final String KEY_OVERRIDEADDR2 = "overrideAddr2";
  public static final String KEY_OVERRIDEADDR3 = "overrideAddr3";
  public static final String KEY_OVERRIDECITY = "overrideCity";
  public static final String KEY_OVERRIDESTATE = "overrideState";
  public static final String KEY_OVERRIDEZIPCODE = "overrideZipcode";
  public static final String KEY_OVERRIDECOUNTRY = "overrideCountry";

  /**
   * ordDiscount is the working discount and originOrdDiscount the synced one. Both get the same
   * server value at load and sync, updateDiscountPct changes only ordDiscount, and
   * updateDiscountPctWithOriginDiscountPct copies an account's origin value back into ordDiscount.
   */
  public static final String KEY_ORDDISCOUNT = "ordDiscount";
  public static final String KEY_ORIGINORDDISCOUNT = "originOrdDiscount";
  public static final String KEY_STATETAXPCT = "stateTaxPercentage";
  public static final String KEY_COUNTYTAXPCT = "countyTaxPercentage";
  public static final String KEY_LOCTAXPCT1 = "loc1taxPercent";
  public static final String KEY_LOCTAXPCT2 = "loc2taxPercent";
  public static final String KEY_ORDERGUIDE = "orderGuide";
  /**
   * creditCheck is stored as "Y" or an empty string, not as a boolean; getAccount turns "Y", in
   * any letter case, into true.
   */
  public static final String KEY_CREDITLIMIT = "creditLimit";
  public static final String KEY_CREDITCHECK = "creditCheck";
  public static final String KEY_OPENORDAMT = "openOrdAmt";

  /**
   * Override bill-to columns, with the same lifecycle as the override ship-to ones: set by
   * updateBillToAddress, blanked by a bulk load, untouched by the sync update.
   */
  public static final String KEY_OBILLTONAME = "oBillToName";
  public static final String KEY_OBILLTOADDR1 = "oBillToAddr1";
  public static final String KEY_OBILLTOADDR2 = "oBillToAddr2";
  public static final String KEY_OBILLTOADDR3 = "oBillToAddr3";
  public static final String KEY_OBILLTOCITY = "oBillToCity";
  public static final String KEY_OBILLTOSTATE = "oBillToState";
  public static final String KEY_OBILLTOZIPCODE = "oBillToZipcode";
  public static final String KEY_OBILLTOCOUNTRY = "oBillToCountry";
  public static final String KEY_OBILLTOPHONE = "oBillToPhone";
  public static final String KEY_OBILLTOEMAIL = "oBillToEmail";
  public static final String KEY_OBILLTOTAXID = "oBillToTaxId";

  /**
   * email is loaded from the server, changed locally by updateEmail, and overwritten again by the
   * sync update.
   */
  public static final String KEY_EMAIL = "email";

  //route data for route based filtering...
  public static final String KEY_ACCOUNTID = "accountId";
  /**
   * Route stop columns exist only in RouteFTS, which holds one row per stop of each account;
   * accountId there is stored as text.
   */
  public static final String KEY_ROUTE = "route";
  public static final String KEY_STOP = "stop";
  public static final String KEY_DAYROUTE = "dayRoute";

  //fts search field
  public static final String KEY_SEARCH = "searchData";

  public static final String LOG_TAG = "AccountDb";
  
  /**
   * Account holds the full record; AccountFTS and RouteFTS are the fts4 indexes the search methods
   * query.
   */
  public static final String SQLITE_TABLE = "Account";
  public static final String FTS_VIRTUAL_TABLE = "AccountFTS";
  public static final String ROUTE_FTS_VIRTUAL_TABLE = "RouteFTS";

  /**
   * Used to build the database helper in open() and the companion table helpers in loadBulkData.
   */
  public final Context mCtx;

  /**
   * Both stay null until open(). Every query and update here goes through mDb, and only
   * updateLocation(MyPreferences) tolerates a null mDb, by doing nothing.
   */
  public MyDatabaseHelper mDbHelper;
  public SQLiteDatabase mDb;
  /**
   * Two-decimal formatter for amounts bound by loadBulkData. The pattern has no grouping, so
   * 1234.5 becomes "1234.50"; its rounding mode is switched to HALF_UP in the constructor.
   */
  public DecimalFormat df = new DecimalFormat("0.00");
  private MyPreferences myPreferences = null;
  /**
   * Read once in the constructor. hasCurrentShoppingCart uses it to look either at return lines
   * ('Y') or at non-return lines, and a later preference change is not seen by an existing
   * instance.
   */
  private boolean returnMode;
  /**
   * Decided in the constructor and fixed afterwards. When on, deleteAllItems drops and recreates
   * the tables, AccountFTS docids come from the server, and the server start time is saved to
   * preferences.
   */
  private boolean partialAccountSync = false;

  /**
   * Database creation sql statement
   */
  public static final String DATABASE_CREATE =
      "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
          + KEY_ROWID + " integer PRIMARY KEY ,"
          + KEY_STATUS + ","
          + KEY_CMP + ","
          + KEY_CUST + ","
          + KEY_SHIP + ","
          + KEY_REP + ","

          + KEY_CNAME + ","
          + KEY_CADDR1 + ","
          + KEY_CADDR2 + ","
          + KEY_CADDR3 + ","
          + KEY_CCITY + ","
          + KEY_CSTATE + ","
          + KEY_CZIP + ","
          + KEY_CCOUNTRY + ","

          + KEY_SNAME + ","
          + KEY_SADDR1 + ","
          + KEY_SADDR2 + ","
          + KEY_SADDR3 + ","
          + KEY_SCITY + ","
          + KEY_SSTATE + ","
          + KEY_SZIP + ","
          + KEY_SCOUNTRY + ","

          + KEY_OVERRIDENAME + ","
          + KEY_OVERRIDEADDR1 + ","
          + KEY_OVERRIDEADDR2 + ","
          + KEY_OVERRIDEADDR3 + ","
          + KEY_OVERRIDECITY + ","
          + KEY_OVERRIDESTATE + ","
          + KEY_OVERRIDEZIPCODE + ","
          + KEY_OVERRIDECOUNTRY + ","

          + KEY_OBILLTONAME + ","
          + KEY_OBILLTOADDR1 + ","
          + KEY_OBILLTOADDR2 + ","
          + KEY_OBILLTOADDR3 + ","
          + KEY_OBILLTOCITY + ","
          + KEY_OBILLTOSTATE + ","
          + KEY_OBILLTOZIPCODE + ","
          + KEY_OBILLTOCOUNTRY + ","
          + KEY_OBILLTOPHONE + ","
          + KEY_OBILLTOEMAIL + ","
          + KEY_OBILLTOTAXID + ","

          + KEY_PCLASS + ","
          + KEY_PGROUP + ","
          + KEY_PMATRIX + ","
          + KEY_TERMS + ","
          + KEY_LOCATION + ","
          + KEY_ORIGINLOCATION + ","
          + KEY_CURRENCY + ","
          + KEY_CURDUE + ","
          + KEY_FUTDUE + ","
          + KEY_AGE1 + ","
          + KEY_AGE2 + ","
          + KEY_AGE3 + ","
          + KEY_AGE4 + ","
          + KEY_BALDUE + ","
          + KEY_POMN + ","
          + KEY_TERMSD + ","
          + KEY_EXTERMS + ","
          + KEY_ALLOWPROMO + ","
          + KEY_BESTPRICE + ","
          + KEY_CHARGEFRT + ","
          + KEY_PHONE + ","
          + KEY_SVIA + ","
          + KEY_TAXPCT + " REAL ,"

          + KEY_ORDDISCOUNT + " REAL ,"
          + KEY_ORIGINORDDISCOUNT + " REAL ,"
          + KEY_STATETAXPCT + " REAL ,"
          + KEY_COUNTYTAXPCT + " REAL ,"
          + KEY_LOCTAXPCT1 + " REAL ,"
          + KEY_LOCTAXPCT2 + " REAL ,"
          + KEY_ORDERGUIDE + ","
          + KEY_CREDITLIMIT + " REAL ,"

          + KEY_CREDITCHECK + ","
          + KEY_OPENORDAMT + " REAL ,"

          + KEY_EMAIL + ","
          + KEY_EXTRA1 + ","
          + KEY_EXTRA2 + ","
          + KEY_EXTRA3 + ","

          + " UNIQUE (" + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "));";

  /**
   * fts4 columns are untyped text. The MATCH queries use column-qualified terms such as company:01
   * or searchData:word, which depend on these exact column names.
   */
  public static final String DATABASE_CREATE_FTS =
      "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE
          + " USING fts4(" + KEY_STATUS + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_SNAME + "," + KEY_REP + "," + KEY_SEARCH + ");";

  /**
   * Route index. accountRouteSearch matches its route, dayRoute and searchData columns in one
   * expression and returns accountId as the cursor's _id.
   */
  public static final String DATABASE_CREATE_ROUTE_FTS =
      "CREATE VIRTUAL TABLE " + ROUTE_FTS_VIRTUAL_TABLE
          + " USING fts4(" + KEY_STATUS + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_ACCOUNTID + "," + KEY_ROUTE + "," + KEY_STOP + ","
          + KEY_DAYROUTE + "," + KEY_SEARCH + ");";

  /**
   * Constructor - takes the context to allow the database to be
   * opened/created
   * 
   * @param ctx the Context within which to work
   */
  public AccountDb(Context ctx) {
    this.mCtx = ctx;
    // DecimalFormat defaults to HALF_EVEN. With HALF_UP, 0.125 formats as "0.13" instead of
    // "0.12".
    df.setRoundingMode(RoundingMode.HALF_UP);
    // The preferences are read here, so the flags below are computed once per instance.
    myPreferences = new MyPreferences(ctx);
    returnMode = myPreferences.isReturnMode();
    // The resource flag counts as on only when it reads "true", in any letter case, after
    // trimming; any other text turns it off.
    partialAccountSync = ctx.getResources().getString(R.string.partialAccountSync).trim().equalsIgnoreCase("True");
    // Only user types "O" and "A" may keep partial sync on. getUserType must return non-null, or
    // this comparison throws.
    if (!myPreferences.getUserType().equals("O") && !myPreferences.getUserType().equals("A")) {
      partialAccountSync = false;
    }
  }

  /**
   * Runs the three CREATE statements. Only the plain table uses if not exists, so the virtual
   * tables must be absent beforehand; that is why onUpgrade and deleteAllItems drop all three
   * before calling it.
   */
  public static void onCreate(SQLiteDatabase db) {
    Log.v(LOG_TAG, DATABASE_CREATE);
    db.execSQL(DATABASE_CREATE);
    Log.v(LOG_TAG, DATABASE_CREATE_FTS);
    db.execSQL(DATABASE_CREATE_FTS);
    Log.v(LOG_TAG, DATABASE_CREATE_ROUTE_FTS);
    db.execSQL(DATABASE_CREATE_ROUTE_FTS);
  }

  /**
   * Ignores both version numbers. Every upgrade drops the account table and both FTS indexes and
   * recreates them empty, so accounts must be loaded again by a sync.
   */
  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
        + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + ROUTE_FTS_VIRTUAL_TABLE);
    onCreate(db);
  }

  /**
   * Open the accounts database. If it cannot be opened, try to create a new
   * instance of the database. If it cannot be created, throw an exception to
   * signal the failure
   * 
   * @return this (self reference, allowing this to be chained in an
   *         initialisation call)
   * @throws SQLException if the database could be neither opened or created
   */
  public AccountDb open() throws SQLException {
    // Each call builds a new helper. getWritableDatabase opens or creates the database and throws
    // SQLException when it cannot.
    mDbHelper = new MyDatabaseHelper(mCtx);
    mDb = mDbHelper.getWritableDatabase();
    return this;
  }

  /**
   * Closes through the helper but leaves the mDb reference set, so open() must be called again
   * before further use.
   */
  public void close() {
    if (mDbHelper != null) {
      mDbHelper.close();
    }
  }

  /**
   * Selects distinct status values rather than counting rows. Any non-empty Account table yields
   * at least one value, so the result is true exactly when an account row exists.
   */
  public boolean dataExists() throws SQLException {
    boolean dataExists = false;
    Cursor mCursor =
        mDb.query(true, SQLITE_TABLE, new String[] { KEY_STATUS }, null, null,
            null, null, null, null);
    if (mCursor != null) {
      if (mCursor.getCount() > 0) {
        dataExists = true;
      }
      mCursor.close();
    }

    return dataExists;
  }

  /**
   * Collects the route of every SaleRepRoute row for the company whose window strictly contains
   * the date; a row starting or ending on that very date is left out. Dates are compared as text,
   * which orders correctly only when both sides use the same fixed-width digit format. Duplicates
   * are kept, and the UNION in accountRouteSearch removes repeated result rows.
   */
  private ArrayList<String> getRouteList(String company, String calenderDate) {
    ArrayList<String> routeList = new ArrayList<String>();
    String query = "SELECT * FROM SaleRepRoute WHERE company=? AND fromDate<? AND toDate>?";
    Cursor mCursor = mDb.rawQuery(query, new String[] { company, calenderDate, calenderDate });
    Log.v(LOG_TAG, query);
    if (mCursor != null) {
      if (mCursor.getCount() > 0) {
        mCursor.moveToFirst();
        do {
          String route = mCursor.getString(mCursor
              .getColumnIndexOrThrow(KEY_ROUTE));
          routeList.add(route);
        }while (mCursor.moveToNext());
      }
    }
    return routeList;
  }

  /**
   * Returns the dayRoute of the first RouteCalendar row for the company on that exact date, or ""
   * when there is none.
   */
  public String getDayRouteBasedOndate(String calenderDate, String company) {
    String query = "SELECT * FROM RouteCalendar WHERE company=? AND routeDate=?";
    Cursor mCursor = mDb.rawQuery(query, new String[] { company, calenderDate });
    String dayRoute = "";
    Log.v(LOG_TAG, query);
    if (mCursor != null) {
      if (mCursor.getCount() > 0) {
        mCursor.moveToFirst();
        dayRoute = mCursor.getString(mCursor
            .getColumnIndexOrThrow(KEY_DAYROUTE));
      }
    }
    return dayRoute;
  }

  /**
   * Return a Cursor over the accounts on the sales rep routes active on the
   * given date, or null when no route is active
   * 
   * @param inputText
   * @return Cursor over the matching route stops
   */
  public Cursor accountRouteSearch(String inputText, boolean openShoppingCartOnly, String calenderDate, String company) {
    // Hyphens, double quotes and apostrophes become spaces before the text goes into an FTS
    // expression, so "12-4" searches for the tokens 12 and 4. search() cleans its input the same
    // way.
    String wordFilter = inputText.replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("'", " ");
    ArrayList<String> shoppingCartList = new ArrayList<String>();
    // No active route means no SELECT is built, and the method returns null rather than an empty
    // cursor.
    ArrayList<String> routeList = getRouteList(company, calenderDate);
    String dayRoute = getDayRouteBasedOndate(calenderDate, company);
    String query = "";
    ArrayList<String> queryArgs = new ArrayList<String>();
    // Builds one SELECT per route, each with its own bound MATCH argument, and joins them with
    // UNION so that identical rows from different routes appear once.
    for (int i = 0; i < routeList.size(); i++) {
      String route = routeList.get(i);
      String partialQuery = "";
      String searchQuery = "";
      // A bare "*" means no text filter, so only the route and day route are matched.
      if (!wordFilter.trim().equalsIgnoreCase("*")) {
        searchQuery = " " + KEY_SEARCH + ":" + wordFilter;
      }

      String unionQuery = "SELECT distinct RouteFTS." + KEY_ACCOUNTID + " as " + KEY_ROWID + ",";
      // Status label: 'A' becomes '', 'H' becomes 'On Hold', and anything else, NULL included,
      // becomes 'On Past Due ' with its trailing space.
      unionQuery = unionQuery + KEY_ROUTE + "," + KEY_STOP +  ",(case when RouteFTS." + KEY_STATUS + " = 'A' then ''when RouteFTS."+ KEY_STATUS + "= 'H' then 'On Hold' else 'On Past Due ' end) as " + KEY_STATUS ;
      // partialQuery is always empty here, so FROM names RouteFTS alone.
      unionQuery = unionQuery + " from " + ROUTE_FTS_VIRTUAL_TABLE + partialQuery;
      // MATCH on the route column makes unqualified terms in the argument search only that column,
      // while dayRoute: and searchData: terms target their own columns, and every term must match.
      // Route "12", day route "3" and filter "smith" give the argument "12 dayRoute:3
      // searchData:smith".
      unionQuery = unionQuery + " WHERE " + KEY_ROUTE + " MATCH ?";
      queryArgs.add(route + " " + KEY_DAYROUTE + ":" + dayRoute + searchQuery);
      if (i == 0) {
        query = query + unionQuery;
      } else {
        query = query + " UNION " + unionQuery;
      }
    }
    Cursor mCursor = null;
    // The cursor stays null when routeList was empty, so callers must check for null before use.
    if (!query.trim().equals("")) {
      // The ORDER BY applies to the whole UNION. route and stop are FTS text, so "10" sorts before
      // "9".
      query = query + " order by route,stop";
      mCursor = mDb.rawQuery(query, queryArgs.toArray(new String[0]));
      if (mCursor != null) {
        // On an empty result moveToFirst just returns false and the cursor is still returned.
        mCursor.moveToFirst();
      }
    }
    return mCursor;
  }
  
  /**
   * Return a Cursor over the accounts matching the search text, or over all
   * accounts for "*"
   * 
   * @param inputText
   * @return Cursor over the matching accounts, at most 1000
   */
  public Cursor search(String inputText, boolean openShoppingCartOnly) throws SQLException {
    String wordFilter = inputText.replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("'", " ");
    // Only the docid and a status label are selected; callers load full details through
    // getInfoById. The status CASE is the same as in accountRouteSearch.
    String query = "SELECT distinct " + FTS_VIRTUAL_TABLE + ".docid as " + KEY_ROWID + ",(case when AccountFTS."+ KEY_STATUS + " = 'A' then ''when AccountFTS."+ KEY_STATUS + "= 'H' then 'On Hold' else 'On Past Due ' end) as " + KEY_STATUS + " from " + FTS_VIRTUAL_TABLE;
    if (!wordFilter.trim().equalsIgnoreCase("*")) {
      // The cleaned filter is placed inside single quotes in the SQL text. Apostrophes were
      // already turned into spaces, so the literal cannot end early.
      query = query + " where " + FTS_VIRTUAL_TABLE + "." + KEY_SEARCH + " MATCH '" + wordFilter + "'";
    }
    // Results come in company, customer, shipto order and stop at 1000 rows; the rest of a larger
    // match set is not reachable through this cursor.
    query = query + " order by " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "," + FTS_VIRTUAL_TABLE + "." + KEY_CUST + "," + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " limit 1000";
    Log.v("AccountDb", query);
    Cursor mCursor = mDb.rawQuery(query, null);
    if (mCursor != null) {
      mCursor.moveToFirst();
    }
    return mCursor;
  }

  /**
   * Return the account stored under the given row id
   * 
   * @param accountDocId
   * @return the account, or an empty account on failure
   */
  public Account getInfoById(String accountDocId) throws SQLException {
    Account item;
    item = new Account();
    Cursor mCursor = null;
    try{
      // The trimmed id is concatenated into the WHERE clause, so it must be a numeric row id.
      // Anything else is an SQL error, which the catch below absorbs.
      mCursor =
          mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID, KEY_CMP,
                  KEY_CUST, KEY_SHIP, KEY_LOCATION, KEY_ORIGINLOCATION, KEY_REP,
                  KEY_CNAME, KEY_CADDR1, KEY_CADDR2, KEY_CADDR3, KEY_CCITY,
                  KEY_CSTATE, KEY_CZIP, KEY_CCOUNTRY, KEY_SNAME, KEY_SADDR1,
                  KEY_SADDR2, KEY_SADDR3, KEY_SCITY, KEY_SSTATE, KEY_SZIP,
                  KEY_SCOUNTRY, KEY_OVERRIDENAME, KEY_OVERRIDEADDR1,
                  KEY_OVERRIDEADDR2, KEY_OVERRIDEADDR3, KEY_OVERRIDECITY,
                  KEY_OVERRIDESTATE, KEY_OVERRIDEZIPCODE,
                  KEY_OVERRIDECOUNTRY, KEY_OBILLTONAME, KEY_OBILLTOADDR1,
                  KEY_OBILLTOADDR2, KEY_OBILLTOADDR3, KEY_OBILLTOCITY, KEY_OBILLTOSTATE,
                  KEY_OBILLTOZIPCODE, KEY_OBILLTOCOUNTRY, KEY_OBILLTOPHONE, KEY_OBILLTOEMAIL,
                  KEY_PCLASS, KEY_PGROUP, KEY_PMATRIX,
                  KEY_TERMS, KEY_CURRENCY, KEY_CURDUE, KEY_FUTDUE, KEY_AGE1, KEY_AGE2,
                  KEY_AGE3, KEY_AGE4, KEY_BALDUE, KEY_POMN, KEY_TERMSD, KEY_EXTERMS,
                  KEY_ALLOWPROMO, KEY_BESTPRICE, KEY_CHARGEFRT, KEY_PHONE, KEY_SVIA, KEY_TAXPCT,
                  KEY_ORDDISCOUNT, KEY_ORIGINORDDISCOUNT, KEY_STATETAXPCT, KEY_COUNTYTAXPCT,
                  KEY_LOCTAXPCT1, KEY_LOCTAXPCT2, KEY_ORDERGUIDE, KEY_CREDITLIMIT, KEY_CREDITCHECK,
                  KEY_OPENORDAMT, KEY_EMAIL, KEY_OBILLTOTAXID, KEY_EXTRA1, KEY_STATUS},

              KEY_ROWID + " = " + accountDocId.trim(), null, null, null,
              null, null);
      // When no row matches, moveToFirst leaves the cursor before the first row and getAccount's
      // first column read throws, which also lands in the catch.
      if (mCursor != null) {
        mCursor.moveToFirst();
        item = getAccount(mCursor);
      }
    }catch(Exception e){
      e.printStackTrace();
      // Any failure yields a fresh, empty Account, so callers never get null but must recognise an
      // empty result.
      item = new Account();
    }finally {
      // The finally block closes the cursor on both paths; getAccount has already copied every
      // value out.
      if (mCursor != null && !mCursor.isClosed()) {
        mCursor.close();
      }
    }
    return item;
  }

  /**
   * Return the account for the given company, customer and ship-to
   * 
   * @param company
   * @param customerId
   * @param shiptoId
   * @return the account
   */
  public Account getInfo(String company, String customerId,
                         String shiptoId) throws SQLException {
    // Uses the same column set as getInfoById but is keyed by the trimmed, bound company, customer
    // and shipto. There is no catch, so a missing account makes getAccount throw to the caller,
    // and null arguments fail at trim().
    Account item;
    item = new Account();

    Cursor mCursor =
        mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID, KEY_CMP,
                KEY_CUST, KEY_SHIP, KEY_LOCATION, KEY_ORIGINLOCATION, KEY_REP,
                KEY_CNAME, KEY_CADDR1, KEY_CADDR2, KEY_CADDR3, KEY_CCITY,
                KEY_CSTATE, KEY_CZIP, KEY_CCOUNTRY, KEY_SNAME, KEY_SADDR1,
                KEY_SADDR2, KEY_SADDR3, KEY_SCITY, KEY_SSTATE, KEY_SZIP,
                KEY_SCOUNTRY, KEY_OVERRIDENAME, KEY_OVERRIDEADDR1, KEY_OVERRIDEADDR2,
                KEY_OVERRIDEADDR3, KEY_OVERRIDECITY, KEY_OVERRIDESTATE,
                KEY_OVERRIDEZIPCODE, KEY_OVERRIDECOUNTRY, KEY_OBILLTONAME, KEY_OBILLTOADDR1,
                KEY_OBILLTOADDR2, KEY_OBILLTOADDR3, KEY_OBILLTOCITY, KEY_OBILLTOSTATE,
                KEY_OBILLTOZIPCODE, KEY_OBILLTOCOUNTRY, KEY_OBILLTOPHONE, KEY_OBILLTOEMAIL,
                KEY_PCLASS, KEY_PGROUP, KEY_PMATRIX,
                KEY_TERMS, KEY_CURRENCY, KEY_CURDUE, KEY_FUTDUE, KEY_AGE1, KEY_AGE2,
                KEY_AGE3, KEY_AGE4, KEY_BALDUE, KEY_POMN, KEY_TERMSD, KEY_EXTERMS,
                KEY_ALLOWPROMO, KEY_BESTPRICE, KEY_CHARGEFRT, KEY_PHONE, KEY_SVIA, KEY_TAXPCT,
                KEY_ORDDISCOUNT, KEY_ORIGINORDDISCOUNT, KEY_STATETAXPCT, KEY_COUNTYTAXPCT,
                KEY_LOCTAXPCT1, KEY_LOCTAXPCT2, KEY_ORDERGUIDE, KEY_CREDITLIMIT, KEY_CREDITCHECK,
                KEY_OPENORDAMT, KEY_EMAIL, KEY_OBILLTOTAXID, KEY_EXTRA1, KEY_STATUS},

            KEY_CMP + " = ? and " + KEY_CUST + " = ? and " + KEY_SHIP + " = ?",
            new String[] { company.trim(), customerId.trim(), shiptoId.trim() },
            null, null, null, null);
    if (mCursor != null) {
      mCursor.moveToFirst();
      item = getAccount(mCursor);
    }
    return item;
  }

  /**
   * Copies the cursor's current row into a new Account. The cursor must be on a row and contain
   * every column read here, as the projections in getInfo and getInfoById do; a missing column
   * throws from getColumnIndexOrThrow. The method also runs a Bid query, so mDb must be open.
   */
  public Account getAccount(Cursor mCursor) {
    Account item = new Account();
    item.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
    item.setDocid(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_ROWID)));
    item.setCompany(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CMP)));
    item.setCustomer(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CUST)));
    item.setShipto(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SHIP)));
    item.setLocation(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_LOCATION)));
    item.setOriginLocation(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_ORIGINLOCATION)));
    item.setSalesrep(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_REP)));

    item.setCname(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CNAME)));
    item.setCaddress1(mCursor
        .getString(mCursor.getColumnIndexOrThrow(KEY_CADDR1)));
    item.setCaddress2(mCursor
        .getString(mCursor.getColumnIndexOrThrow(KEY_CADDR2)));
    item.setCaddress3(mCursor
        .getString(mCursor.getColumnIndexOrThrow(KEY_CADDR3)));
    item.setCcity(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CCITY)));
    item.setCstate(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CSTATE)));
    item.setCzip(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CZIP)));
    item.setCcountry(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CCOUNTRY)));

    item.setSname(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SNAME)));
    item.setSaddress1(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SADDR1)));
    item.setSaddress2(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SADDR2)));
    item.setSaddress3(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SADDR3)));
    item.setScity(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SCITY)));
    item.setSstate(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SSTATE)));
    item.setSzip(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SZIP)));
    item.setScountry(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_SCOUNTRY)));

    item.setPriceclass(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_PCLASS)));
    item.setPrcmatix(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_PMATRIX)));
    item.setPrcgroup(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_PGROUP)));

    item.setTerms(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_TERMS)));
    item.setCrcd(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CURRENCY)));
    // Amounts stored as text, such as "12.35", are converted by getDouble, and an empty string
    // reads as 0.0.
    item.setCurr(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_CURDUE)));
    item.setFuture(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_FUTDUE)));
    item.setAge1(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_AGE1)));
    item.setAge2(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_AGE2)));
    item.setAge3(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_AGE3)));
    item.setAge4(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_AGE4)));

    item.setBaldue(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_BALDUE)));
    item.setPomn(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_POMN)));

    item.setTermsDesc(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_TERMSD)));
    item.setExclTerms(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_EXTERMS)));

    item.setPhone(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_PHONE)));

    item.setOverrideName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDENAME)));
    item.setOverrideAddr1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDEADDR1)));
    item.setOverrideAddr2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDEADDR2)));
    item.setOverrideAddr3(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDEADDR3)));
    item.setOverrideCity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDECITY)));
    item.setOverrideState(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDESTATE)));
    item.setOverrideZipcode(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDEZIPCODE)));
    item.setOverrideCountry(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OVERRIDECOUNTRY)));

    item.setoBillToName(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTONAME)));
    item.setoBillToAddr1(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOADDR1)));
    item.setoBillToAddr2(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOADDR2)));
    item.setoBillToAddr3(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOADDR3)));
    item.setoBillToCity(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOCITY)));
    item.setoBillToState(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOSTATE)));
    item.setoBillToZipcode(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOZIPCODE)));
    item.setoBillToCountry(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOCOUNTRY)));
    item.setoBillToPhone(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOPHONE)));
    item.setoBillToEmail(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_OBILLTOEMAIL)));

    item.setTaxPercent(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_TAXPCT)));
    item.setOrdDiscount(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_ORDDISCOUNT)));
    item.setOrginOrdDiscount(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_ORIGINORDDISCOUNT)));
    item.setStateTaxPercent(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_STATETAXPCT)));
    item.setCountyTaxPercent(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_COUNTYTAXPCT)));
    item.setLoc1taxPercent(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_LOCTAXPCT1)));
    item.setLoc2taxPercent(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_LOCTAXPCT2)));
    item.setOrderGuide(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_ORDERGUIDE)));
    item.setCreditLimit(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_CREDITLIMIT)));
    // A NULL creditCheck would throw here; loadBulkData and the sync update always store "Y" or
    // "".
    if (mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_CREDITCHECK)).equalsIgnoreCase("Y")) {
      item.setCreditCheck(true);
    } else {
      item.setCreditCheck(false);
    }
    item.setOpenOrdAmt(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_OPENORDAMT)));
    item.setPromoFlag(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_ALLOWPROMO)));

    item.setBestPrice(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_BESTPRICE)));
    item.setEmail(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_EMAIL)));
    item.setoBillToTaxId(mCursor.getString(mCursor
        .getColumnIndexOrThrow(KEY_OBILLTOTAXID)));

    // extra1 is read back as the past-due amount bound at position 45 in loadBulkData.
    item.setPastDueAmount(mCursor.getDouble(mCursor
        .getColumnIndexOrThrow(KEY_EXTRA1)));

    // The bid list holds the Bid price groups for the company and customer in seq order, with the
    // account's own price group appended last.
    item.setBidList(getBidList(item.getCompany(),item.getCustomer(),item.getPrcgroup()));
    return item;
  }

  /**
   * Clears the account table and both FTS indexes. Partial mode drops and recreates them and
   * always returns true. The other mode deletes rows, and its result reflects only the RouteFTS
   * count, so it is false when RouteFTS was already empty even if Account had rows.
   */
  public boolean deleteAllItems() {
    boolean result = true;

    if (partialAccountSync) {

      mDb.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
      mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
      mDb.execSQL("DROP TABLE IF EXISTS " + ROUTE_FTS_VIRTUAL_TABLE);
      onCreate(mDb);

    } else {
      int doneDelete = 0;
      doneDelete = mDb.delete(SQLITE_TABLE, null, null);
      Log.v(LOG_TAG, Integer.toString(doneDelete));

      doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
      Log.v(LOG_TAG, Integer.toString(doneDelete));

      doneDelete = mDb.delete(ROUTE_FTS_VIRTUAL_TABLE, null, null);
      Log.v(LOG_TAG, Integer.toString(doneDelete));

      if (doneDelete <= 0) {
        result = false;
      }
    }
    return result;
  }

  /**
   * Streams one sync response, with the reader sitting at the start of a JSON object. Each key is
   * handled as it arrives: companion lists go to their own helpers, and accounts go into all three
   * account tables. Returns "true" after the whole object is read, "login" when the server reports
   * success false, and "" after any exception.
   */
  public String loadBulkData(JsonReader reader) {
    String responseString = "";
    Gson gson = new Gson();
    // Eleven companion helpers are opened up front because their tables are cleared on syncDate
    // and filled from later keys. The finally block closes each of them whatever happens.
    PaymentTypeDb paymentTypeDbHelper = new PaymentTypeDb(mCtx);
    paymentTypeDbHelper.open();

    CountryDb countryDbHelper = new CountryDb(mCtx);
    countryDbHelper.open();

    StateDb stateDbHelper = new StateDb(mCtx);
    stateDbHelper.open();

    CreditReasonDb creditReasonDbHelper = new CreditReasonDb(mCtx);
    creditReasonDbHelper.open();

    AccountLicenceDb accountLicenceDbHelper = new AccountLicenceDb(mCtx);
    accountLicenceDbHelper.open();

    TaxRateDb taxRateDbHelper = new TaxRateDb(mCtx);
    taxRateDbHelper.open();

    SaleRepRouteDb saleRepRouteDbHelper = new SaleRepRouteDb(mCtx);
    saleRepRouteDbHelper.open();

    RouteCalendarDb routeCalendarDbHelper = new RouteCalendarDb(mCtx);
    routeCalendarDbHelper.open();

    TruckDb truckDbHelper = new TruckDb(mCtx);
    truckDbHelper.open();

    DriverRouteDb driverRouteDbHelper = new DriverRouteDb(mCtx);
    driverRouteDbHelper.open();

    BidDb bidDbHelper = new BidDb(mCtx);
    bidDbHelper.open();

    // The column list and placeholders must line up: there are 78 of each, bound by position
    // below. Account has UNIQUE(company, customer, shipto) and _id is supplied, so INSERT OR
    // REPLACE removes any existing row that clashes on either. A reloaded account therefore
    // replaces its old row, including locally edited columns.
    String sqliteInsert = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_STATUS + ","
        + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_REP + ","
        + KEY_CNAME + "," + KEY_CADDR1 + "," + KEY_CADDR2 + "," + KEY_CADDR3 + ","
        + KEY_CCITY + "," + KEY_CSTATE + "," + KEY_CZIP + "," + KEY_CCOUNTRY + ","
        + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + ","
        + KEY_SCITY + "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY + ","
        + KEY_PCLASS + "," + KEY_PGROUP + "," + KEY_PMATRIX + "," + KEY_TERMS + ","
        + KEY_LOCATION + "," + KEY_ORIGINLOCATION + "," + KEY_CURRENCY + "," + KEY_CURDUE + ","
        + KEY_FUTDUE + "," + KEY_AGE1 + "," + KEY_AGE2 + "," + KEY_AGE3 + ","
        + KEY_AGE4 + "," + KEY_BALDUE + "," + KEY_POMN + "," + KEY_TERMSD + ","
        + KEY_EXTERMS + ","+ KEY_ALLOWPROMO + "," + KEY_BESTPRICE + "," + KEY_CHARGEFRT + ","
        + KEY_PHONE + "," + KEY_SVIA + "," + KEY_TAXPCT + ","
        + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ","
        + KEY_OVERRIDENAME + "," + KEY_OVERRIDEADDR1 + ","
        + KEY_OVERRIDEADDR2 + "," + KEY_OVERRIDEADDR3 + ","
        + KEY_OVERRIDECITY + "," + KEY_OVERRIDESTATE + ","
        + KEY_OVERRIDEZIPCODE + "," + KEY_OVERRIDECOUNTRY + ","
        + KEY_ORDDISCOUNT + ","
        + KEY_STATETAXPCT + "," + KEY_COUNTYTAXPCT + ","
        + KEY_LOCTAXPCT1 + "," + KEY_LOCTAXPCT2 + ","
        + KEY_ORDERGUIDE + "," + KEY_CREDITLIMIT + ","+KEY_CREDITCHECK + ","+KEY_OPENORDAMT + ","

        + KEY_OBILLTONAME + "," + KEY_OBILLTOADDR1 + ","
        + KEY_OBILLTOADDR2 + "," + KEY_OBILLTOADDR3 + ","
        + KEY_OBILLTOCITY + "," + KEY_OBILLTOSTATE + ","
        + KEY_OBILLTOZIPCODE + "," + KEY_OBILLTOCOUNTRY + ","
        + KEY_OBILLTOPHONE + "," + KEY_OBILLTOEMAIL + ","
        + KEY_OBILLTOTAXID + ","

        + KEY_EMAIL+ "," + KEY_ORIGINORDDISCOUNT + "," + KEY_ROWID+ ")"
        + " VALUES("
        + "?,?,?,?,?,"
        + "?,?,?,?," + "?,?,?,?,"
        + "?,?,?,?," + "?,?,?,?,"
        + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,"
        + "?,?,?,"
        + "?,?,?,?," + "?,?,?,?,"
        + "?,?,?,?,?," + "?,?,?,?,"
        + "?,?,?,?,?," + "?,?,?,?,?," + "?,"
        + "?,?,?)";
    SQLiteStatement insertStmt = mDb.compileStatement(sqliteInsert);

    // docid is appended to the column list, with one extra placeholder, only in partial mode, so
    // bind position 8 exists only then.
    String ftsSqlQuery = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "("+
        KEY_STATUS+","+KEY_CMP+","+KEY_CUST+","+KEY_SHIP+","+KEY_REP+","+KEY_SNAME+","+KEY_SEARCH+(partialAccountSync ? "," + KEY_DOCID : "")+
        ") VALUES(?,?,?,?,?,?,?" + (partialAccountSync ? ",?" : "") + ")";
    SQLiteStatement ftsInsert = mDb.compileStatement(ftsSqlQuery);

    String routeFtsSqlQuery = "INSERT OR REPLACE into "+ROUTE_FTS_VIRTUAL_TABLE+"("+
        KEY_STATUS+","+KEY_CMP+","+KEY_CUST+","+KEY_SHIP+","+KEY_ACCOUNTID+","+
        KEY_ROUTE+","+KEY_STOP+","+KEY_DAYROUTE+","+KEY_SEARCH+
        ") VALUES(?,?,?,?,?,?,?,?,?)";
    // Prepared once and rebound for every stop of every account.
    SQLiteStatement routeFtsInsert = mDb.compileStatement(routeFtsSqlQuery);

    // Number of accounts read from accountsList, reported to the sync history on success and on
    // error.
    int count = 0;
    try {
      Log.v(LOG_TAG, "Start");
      // Keys are handled in the order the stream delivers them. A syncDate key arriving after
      // accountsList or a companion list would therefore clear what had just been loaded.
      reader.beginObject();
      String key = "";
      while (reader.hasNext()) {
        key = reader.nextName();
        if (key.equals("success")) {
          // A false success stops reading: the method skips endObject, still closes the helpers,
          // purges inactive accounts and returns "login".
          if (reader.nextBoolean() == false) {
            responseString = "login";
            break;
          }
        } else if (key.equals("syncDate")) {
          long syncDate = reader.nextLong();
          // syncDate 0 clears every account before loading. Any other value keeps the stored
          // accounts, and incoming rows are merged into them by INSERT OR REPLACE. The companion
          // tables below are cleared either way.
          if (syncDate == 0) {
            deleteAllItems();
          }

          paymentTypeDbHelper.deleteAllItems();
          countryDbHelper.deleteAllItem();
          stateDbHelper.deleteAllItem();
          creditReasonDbHelper.deleteAllItems();
          truckDbHelper.deleteAllItem();
          driverRouteDbHelper.deleteAllItems();
          taxRateDbHelper.deleteAllItems();
          saleRepRouteDbHelper.deleteAllItem();
          routeCalendarDbHelper.deleteAllItem();
          accountLicenceDbHelper.deleteAllItem();
          bidDbHelper.deleteAllItem();


        } else if (key.equals("startTime")) {
          String startDate = reader.nextString();
          // The server start time is stored only in partial mode.
          if (partialAccountSync) {
            myPreferences.setAccountServerDate(startDate);
          }
        }else if (key.equals("accountsList")) {
          reader.beginArray();
          // All accounts of the list are written inside one transaction.
          mDb.beginTransaction();

          while (reader.hasNext()) {
            count++;

            // Gson reads exactly one array element from the shared reader and leaves it on the
            // next element.
            Account item = gson.fromJson(reader, Account.class);

            // Customer "100", shipto "2", sname "North", scity "East", sstate "AB" and szip "123"
            // give "100-2 North East AB 123". fts4's default tokenizer splits "100-2" into 100 and
            // 2, matching the cleaned search text.
            String searchField = item.getCustomer() + "-" + item.getShipto() + " " + item.getSname() + " " + item.getScity() + " " + item.getSstate() + " " + item.getSzip();

            // bindString throws IllegalArgumentException for null, so every string field bound
            // here must be present in the JSON; a missing one aborts the load through the catch.
            ftsInsert.bindString(1, item.getStatus());
            ftsInsert.bindString(2, item.getCompany());
            ftsInsert.bindString(3, item.getCustomer());
            ftsInsert.bindString(4, item.getShipto());
            ftsInsert.bindString(5, item.getSalesrep());
            ftsInsert.bindString(6, item.getSname());
            ftsInsert.bindString(7, searchField.trim());

            if (partialAccountSync) {
              // The server docid must parse as a long. It becomes the FTS rowid and so the
              // account's _id.
              ftsInsert.bindLong(8, Long.valueOf(item.getDocid()));
            }

            // The FTS row is inserted first because its rowid is the key written into
            // RouteFTS.accountId and Account._id.
            long rowId = ftsInsert.executeInsert();

            // When the account has no route list, no RouteFTS rows are written for it.
            if (item.getRouteList() != null) {
              for (RouteStop route : item.getRouteList()) {
                routeFtsInsert.bindString(1, item.getStatus());
                routeFtsInsert.bindString(2, item.getCompany());
                routeFtsInsert.bindString(3, item.getCustomer());
                routeFtsInsert.bindString(4, item.getShipto());
                routeFtsInsert.bindString(5, String.valueOf(rowId));
                routeFtsInsert.bindString(6, route.getRoute());
                routeFtsInsert.bindString(7, route.getStop());
                routeFtsInsert.bindString(8, route.getDayRoute());
                routeFtsInsert.bindString(9, searchField.trim());
                routeFtsInsert.executeInsert();
              }
            }

            insertStmt.bindString(1, item.getStatus());
            insertStmt.bindString(2, item.getCompany());
            insertStmt.bindString(3, item.getCustomer());
            insertStmt.bindString(4, item.getShipto());
            insertStmt.bindString(5, item.getSalesrep());

            insertStmt.bindString(6, item.getCname());
            insertStmt.bindString(7, item.getCaddress1());
            insertStmt.bindString(8, item.getCaddress2());
            insertStmt.bindString(9, item.getCaddress3());
            insertStmt.bindString(10, item.getCcity());
            insertStmt.bindString(11, item.getCstate());
            insertStmt.bindString(12, item.getCzip());
            insertStmt.bindString(13, item.getCcountry());

            insertStmt.bindString(14, item.getSname());
            insertStmt.bindString(15, item.getSaddress1());
            insertStmt.bindString(16, item.getSaddress2());
            insertStmt.bindString(17, item.getSaddress3());
            insertStmt.bindString(18, item.getScity());
            insertStmt.bindString(19, item.getSstate());
            insertStmt.bindString(20, item.getSzip());
            insertStmt.bindString(21, item.getScountry());

            insertStmt.bindString(22, item.getPriceclass());
            insertStmt.bindString(23, item.getPrcgroup());
            insertStmt.bindString(24, item.getPrcmatix());
            insertStmt.bindString(25, item.getTerms());
            insertStmt.bindString(26, item.getLocation());
            // Position 26 is location and position 27 is originLocation, and both receive the
            // incoming location.
            insertStmt.bindString(27, item.getLocation());
            insertStmt.bindString(28, item.getCrcd());
            // Amounts are bound as text formatted by df, so 3.14159 becomes "3.14".
            insertStmt.bindString(29, df.format(item.getCurr()));
            insertStmt.bindString(30, df.format(item.getFuture()));
            insertStmt.bindString(31, df.format(item.getAge1()));
            insertStmt.bindString(32, df.format(item.getAge2()));
            insertStmt.bindString(33, df.format(item.getAge3()));
            insertStmt.bindString(34, df.format(item.getAge4()));
            insertStmt.bindString(35, df.format(item.getBaldue()));
            insertStmt.bindString(36, item.getPomn());
            insertStmt.bindString(37, item.getTermsDesc());
            insertStmt.bindString(38, item.getExclTerms());
            insertStmt.bindString(39, item.getPromoFlag());
            insertStmt.bindString(40, item.getBestPrice());
            insertStmt.bindString(41, item.getChrgFrt());
            insertStmt.bindString(42, item.getPhone());
            // shipVia is written as an empty string.
            insertStmt.bindString(43, "");
            insertStmt.bindDouble(44, item.getTaxPercent());

            //EXTRA VARIABLE USAGE: Past due amount for invoice list
            insertStmt.bindDouble(45, item.getPastDueAmount());
            insertStmt.bindString(46, "");
            insertStmt.bindString(47, "");

            // Positions 48 to 55 blank the override ship-to columns, discarding any address saved
            // by updateAddress for this account.
            insertStmt.bindString(48, "");
            insertStmt.bindString(49, "");
            insertStmt.bindString(50, "");
            insertStmt.bindString(51, "");
            insertStmt.bindString(52, "");
            insertStmt.bindString(53, "");
            insertStmt.bindString(54, "");
            insertStmt.bindString(55, "");

            insertStmt.bindDouble(56, item.getOrdDiscount());
            insertStmt.bindDouble(57, item.getStateTaxPercent());
            insertStmt.bindDouble(58, item.getCountyTaxPercent());
            insertStmt.bindDouble(59, item.getLoc1taxPercent());
            insertStmt.bindDouble(60, item.getLoc2taxPercent());
            insertStmt.bindString(61, item.getOrderGuide());
            insertStmt.bindDouble(62, item.getCreditLimit());
            // Stored as "Y" or "" to match getAccount's check.
            insertStmt.bindString(63, item.isCreditCheck() ? "Y" : "");
            insertStmt.bindDouble(64, item.getOpenOrdAmt());


            // Positions 65 to 75 blank the override bill-to columns in the same way.
            insertStmt.bindString(65, "");
            insertStmt.bindString(66, "");
            insertStmt.bindString(67, "");
            insertStmt.bindString(68, "");
            insertStmt.bindString(69, "");
            insertStmt.bindString(70, "");
            insertStmt.bindString(71, "");
            insertStmt.bindString(72, "");
            insertStmt.bindString(73, "");
            insertStmt.bindString(74, "");
            insertStmt.bindString(75, "");

            insertStmt.bindString(76, item.getEmail());
            // originOrdDiscount gets the same incoming discount as ordDiscount at position 56.
            insertStmt.bindDouble(77, item.getOrdDiscount());
            // Bound last because _id is the last column in the insert list.
            insertStmt.bindString(78, String.valueOf(rowId));

            insertStmt.executeInsert();
          }

          // The transaction is marked successful and ended only after the last element was
          // written.
          mDb.setTransactionSuccessful();
          mDb.endTransaction();

          reader.endArray();
          // Reports the end of the account load with the number of accounts read.
          S2kUtility.startWriteSyncHistoryService("Account","End",count,false, mCtx);
        } else if (key.equals("payTypeList")) {
          // Each companion helper consumes its own value from the shared reader and must leave it
          // on the next key. licenceList alone is matched without regard to letter case.
          paymentTypeDbHelper.loadBulkData(reader);
        } else if (key.equals("countryList")) {
          countryDbHelper.loadBulkData(reader);
        } else if (key.equals("stateList")) {
          stateDbHelper.loadBulkData(reader);
        } else if (key.equals("creditReasonList")) {
          creditReasonDbHelper.loadBulkData(reader);
        } else if (key.equalsIgnoreCase("licenceList")) {
          accountLicenceDbHelper.loadBulkData(reader);
        } else if (key.equals("taxRateList")) {
          taxRateDbHelper.loadBulkData(reader);
        } else if (key.equals("driverTruckList")) {
          truckDbHelper.loadBulkData(reader);
        } else if (key.equals("driverRouteList")) {
          driverRouteDbHelper.loadBulkData(reader);
        } else if (key.equals("salesRepRouteList")) {
          saleRepRouteDbHelper.loadBulkData(reader);
        } else if (key.equals("routeCalendar")) {
          routeCalendarDbHelper.loadBulkData(reader);
        } else if (key.equals("bidList")) {
          bidDbHelper.loadBulkData(reader);
        }else {
          // Unknown keys are skipped whole so the reader stays aligned on the next key.
          reader.skipValue();
        }
      }
      reader.endObject();
      reader.close();
      // Reached only when the whole object was read without a false success.
      responseString = "true";
      Log.v(LOG_TAG, "Done");
    } catch (Exception e) {
      // On any exception the method logs it, writes an error entry with the count so far and marks
      // the master sync failed. It then returns "".
      Log.w(LOG_TAG, e);
      S2kUtility.startWriteSyncHistoryService("Account","Error",count,false, mCtx);
      myPreferences.setMasterSyncSuccess(false);
    } finally {

      paymentTypeDbHelper.close();
      countryDbHelper.close();
      stateDbHelper.close();
      creditReasonDbHelper.close();
      truckDbHelper.close();
      driverRouteDbHelper.close();
      taxRateDbHelper.close();
      saleRepRouteDbHelper.close();
      routeCalendarDbHelper.close();
      accountLicenceDbHelper.close();
      bidDbHelper.close();
    }

    // Runs after every outcome, whether success, "login" or error, and removes accounts whose
    // status is 'I' from all three tables.
    deleteInactiveAccount();

    return responseString;
  }

  /**
   * Saves the override ship-to address on the row matching the account's key; every override
   * getter must return non-null because each value is trimmed. Returns true when at least one row
   * changed, and false for a null item or no match. The FTS indexes are not touched.
   */
  public boolean updateAddress(Account item) {
    int updateAddrStatus = 0;

    if (item != null) {
      ContentValues args = new ContentValues();
      args.put(KEY_OVERRIDENAME, item.getOverrideName().trim());
      args.put(KEY_OVERRIDEADDR1, item.getOverrideAddr1().trim());
      args.put(KEY_OVERRIDEADDR2, item.getOverrideAddr2().trim());
      args.put(KEY_OVERRIDEADDR3, item.getOverrideAddr3().trim());
      args.put(KEY_OVERRIDECITY, item.getOverrideCity().trim());
      args.put(KEY_OVERRIDESTATE, item.getOverrideState().trim());
      args.put(KEY_OVERRIDEZIPCODE, item.getOverrideZipcode().trim());
      args.put(KEY_OVERRIDECOUNTRY, item.getOverrideCountry().trim());

      int doneUpdate = mDb.update(SQLITE_TABLE, args, KEY_CMP + "=?"
          + " and " + KEY_CUST + "=?" + " and " + KEY_SHIP + "=?",
          new String[] { item.getCompany(), item.getCustomer(),
              item.getShipto() });
      Log.v(LOG_TAG, Integer.toString(doneUpdate));
      if (doneUpdate > 0) {
        updateAddrStatus = 1;
      }
    }

    return updateAddrStatus == 1;
  }

  /**
   * Follows the same pattern for the override bill-to fields, including the tax id.
   */
  public boolean updateBillToAddress(Account item) {
    int updateAddrStatus = 0;

    if (item != null) {
      ContentValues args = new ContentValues();

      args.put(KEY_OBILLTONAME, item.getoBillToName().trim());
      args.put(KEY_OBILLTOADDR1, item.getoBillToAddr1().trim());
      args.put(KEY_OBILLTOADDR2, item.getoBillToAddr2().trim());
      args.put(KEY_OBILLTOADDR3, item.getoBillToAddr3().trim());
      args.put(KEY_OBILLTOCITY, item.getoBillToCity().trim());
      args.put(KEY_OBILLTOSTATE, item.getoBillToState().trim());
      args.put(KEY_OBILLTOZIPCODE, item.getoBillToZipcode().trim());
      args.put(KEY_OBILLTOCOUNTRY, item.getoBillToCountry().trim());
      args.put(KEY_OBILLTOPHONE, item.getoBillToPhone().trim());
      args.put(KEY_OBILLTOEMAIL, item.getoBillToEmail().trim());
      args.put(KEY_OBILLTOTAXID, item.getoBillToTaxId().trim());

      int doneUpdate = mDb.update(SQLITE_TABLE, args, KEY_CMP + "=?"
              + " and " + KEY_CUST + "=?" + " and " + KEY_SHIP + "=?",
          new String[] { item.getCompany(), item.getCustomer(),
              item.getShipto() });
      Log.v(LOG_TAG, Integer.toString(doneUpdate));
      if (doneUpdate > 0) {
        updateAddrStatus = 1;
      }
    }

    return updateAddrStatus == 1;
  }

  /**
   * Makes two checks in turn. First it runs an OrderDetail FTS match built by S2kUtility for this
   * account, limited to non-return lines with a quantity. Only if that finds nothing does it query
   * the ShoppingCart table by exact key. Errors in either query are printed and treated as no
   * cart.
   */
  public boolean hasShoppingCart(Account item) {
    boolean hasShoppingCart = false;

    String queryItem = S2kUtility.getCartQueryString(item.getCompany().trim(), item.getCustomer().trim(), item.getShipto().trim(), "", "@S2kShoppingCart", "");
    String cartCondition = S2kUtility.getShiptoQueryString(item.getShipto().trim());
    // The match expression is inserted between single quotes, and LIMIT 1 is enough because only
    // existence matters.
    String orderDetailQuery = "SELECT docid as _id from OrderDetail where OrderDetail MATCH '" + queryItem + "'" + cartCondition + " and return<> 'Y' and quantity<>''";
    orderDetailQuery = orderDetailQuery + " LIMIT 1" ;
    Cursor mCursor = null;
    try{
      mCursor = mDb.rawQuery(orderDetailQuery, null);
      if (mCursor != null && mCursor.getCount() > 0) {
        hasShoppingCart = true;
      } else {
        //checking in shopping cart data
        String shoppingCartQuery = "SELECT * FROM ShoppingCart WHERE company=? and customer=? and shipto=?";

        Cursor cursor = null;
        try{
          cursor = mDb.rawQuery(shoppingCartQuery, new String[] { item.getCompany(), item.getCustomer(), item.getShipto() });
          if (cursor != null ) {
            if (cursor.getCount() > 0) {
              hasShoppingCart = true;
            }
          }
        }catch(Exception e){
          e.printStackTrace();
        }finally {
          if (cursor != null && !cursor.isClosed()) {
            cursor.close();
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }finally {
      if (mCursor != null && !mCursor.isClosed()) {
        mCursor.close();
      }
    }
    return hasShoppingCart;
  }
  /**
   * Checks only OrderDetail, and the return filter follows returnMode: return lines only when it
   * was on at construction, non-return lines otherwise.
   */
  public boolean hasCurrentShoppingCart(Account item) {
    boolean hasShoppingCart = false;
    String queryItem = S2kUtility.getCartQueryString(item.getCompany().trim(), item.getCustomer().trim(), item.getShipto().trim(), "",
        "@S2kShoppingCart", "");
    String cartCondition = S2kUtility.getShiptoQueryString(item.getShipto().trim());
    String isReturnQuery = "";
    if(returnMode){
      isReturnQuery = " and return = 'Y'";
    }else{
      isReturnQuery = " and return <> 'Y'";
    }
    String orderDetailQuery = "SELECT docid as _id from OrderDetail where OrderDetail MATCH '" + queryItem + "'" + cartCondition + isReturnQuery + " and quantity<>''";
    orderDetailQuery = orderDetailQuery + " LIMIT 1" ;
    Cursor mCursor =  mDb.rawQuery(orderDetailQuery, null);
    if (mCursor != null ) {
      if (mCursor.getCount() > 0) {
        hasShoppingCart = true;
      }
    }
    return hasShoppingCart;
  }

  /**
   * Return a Cursor over the driver route stops for the given delivery date
   * that match the search text
   * 
   * @param inputText
   * @param date
   * @return Cursor over the matching route stops
   */
  public Cursor routeSearch(String inputText, String date) throws SQLException {

    // Only hyphens are replaced here; the text is bound as a parameter rather than placed in the
    // SQL.
    Log.v("AccountDb", inputText);

    String wordFilter = inputText.replaceAll("-", " ");
    Log.v("AccountDb", wordFilter);
    String query = "";

    // itemNumber comes from the left-joined OrderDetail. With GROUP BY and no aggregate, SQLite
    // takes it from one arbitrary row of the group, or NULL when the account has no matching
    // lines.
    query = "SELECT AccountFTS.docid as _id,itemNumber,";
    // storeId is '' for an empty shipto and '-' plus shipto otherwise, so "2" gives "-2".
    // routeNumber for route 5 and stop 3 is "Route# 5 - 3".
    query=query+ KEY_ROUTE+","+ KEY_STOP+",(case when "+ FTS_VIRTUAL_TABLE+"."+ KEY_SHIP+" = '' then '' else '-' || "+ FTS_VIRTUAL_TABLE+"."+ KEY_SHIP+" end) as storeId,'Route# ' || "+ KEY_ROUTE+"||' - '||"+ KEY_STOP+" as routeNumber ";
    query=query+" from AccountFTS inner join DriverRoute on AccountFTS.company=DriverRoute.company and ";
    query=query+" AccountFTS.customer=DriverRoute.customer and AccountFTS.shipto=DriverRoute.shipto ";
    // The outer join keeps accounts that have no OrderDetail lines with an empty cartId and a
    // quantity.
    query=query+" left outer join OrderDetail on AccountFTS.company=OrderDetail.company and AccountFTS.customer=OrderDetail.customer and AccountFTS.shipto=OrderDetail.shipto and cartId='' and quantity<>'' ";
    // delvDate must equal the given date exactly.
    query=query+" where delvDate=? ";
    ArrayList<String> queryArgs = new ArrayList<String>();
    queryArgs.add(date);

    if (!wordFilter.trim().equalsIgnoreCase("*")) {
      query = query + " and " + FTS_VIRTUAL_TABLE + "." + KEY_SEARCH + " MATCH ?";
      queryArgs.add(wordFilter);
    }

    // Grouping by the account key returns one row per account even when it has several order
    // lines.
    query=query+" group by AccountFTS.company,AccountFTS.customer,AccountFTS.shipto order by DriverRoute.route,DriverRoute.stop";

    Cursor mCursor = mDb.rawQuery(query, queryArgs.toArray(new String[0]));

    if (mCursor != null) {
      mCursor.moveToFirst();
    }

    return mCursor;
  }

  /**
   * Sets the location of the account currently selected in preferences to the preference truck
   * code. Does nothing while mDb is null.
   */
  public void updateLocation(MyPreferences myPreferences) {
    String updateLoc = myPreferences.getTruckCode();
    if (mDb != null) {
      ContentValues args = new ContentValues();
      args.put(KEY_LOCATION, updateLoc);
      int doneUpdate = mDb.update(SQLITE_TABLE, args, KEY_CMP+"=? and "+KEY_CUST+"=? and "+ KEY_SHIP+"=?", new String[]{myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId()});
      Log.v(LOG_TAG, Integer.toString(doneUpdate));
    }
  }

  /**
   * Returns the location of the first OrderDetail line matching this account's cart query that has
   * a quantity, whether it is a return line or not; returns "" when there is none.
   */
  public String shoppingCartLocation(Account accountInfo ) {
    String defaultLocation = "";
    String queryItem = S2kUtility.getCartQueryString(accountInfo.getCompany().trim(), accountInfo.getCustomer().trim(), accountInfo.getShipto().trim(), "",
        "@S2kShoppingCart", "");
    String cartCondition = S2kUtility.getShiptoQueryString(accountInfo.getShipto().trim());
    String orderDetailQuery = "SELECT location from OrderDetail where OrderDetail MATCH '" + queryItem + "'" + cartCondition + " and quantity<>''";
    orderDetailQuery = orderDetailQuery + " LIMIT 1" ;
    Cursor mCursor = mDb.rawQuery(orderDetailQuery, null);
    if (mCursor != null ) {
      if (mCursor.getCount() > 0) {
        Log.v(LOG_TAG, "cursor count" + mCursor.getCount() + " get defaut loc query " + orderDetailQuery);
        mCursor.moveToFirst();
        defaultLocation = mCursor.getString(mCursor
            .getColumnIndexOrThrow(KEY_LOCATION));
      }
    }
    Log.v(LOG_TAG, "location is" + defaultLocation);
    return defaultLocation;
  }

  /**
   * Overwrites only location, so originLocation keeps the synced value.
   */
  public void updateLocation(String updateLoc, String company,
                             String customer, String shipTo) {
    ContentValues args = new ContentValues();
    args.put(KEY_LOCATION, updateLoc);
    int doneUpdate = mDb.update(SQLITE_TABLE, args, KEY_CMP+"=? and "+KEY_CUST+"=? and "+ KEY_SHIP+"=?", new String[]{company, customer, shipTo});
    Log.v(LOG_TAG, Integer.toString(doneUpdate));
  }

  public void updateEmail(String updateEmail, String company,
                          String customer, String shipTo) {
    String query = "UPDATE Account SET email=? WHERE company=? AND customer=? AND shipto=?";
    mDb.execSQL(query, new Object[]{updateEmail, company, customer, shipTo});
  }

  /**
   * company and customer are matched as FTS terms in their own columns, while shipto is compared
   * exactly. Company "01", customer "100" and shipto "" bind "company:01 customer:100" and "".
   * Returns the first row's docid, or "" when there is none.
   */
  public String getDocId(String company,
                         String customer, String shipTo) {
    String docIdString = "";
    String queryString = "SELECT docid as _id FROM AccountFTS WHERE AccountFTS MATCH ? and shipto=?";
    Log.v("AccountDb", queryString);
    Cursor mCursor = mDb.rawQuery(queryString, new String[] { "company:" + company + " customer:" + customer, shipTo });

    if (mCursor != null) {
      if (mCursor.getCount() > 0) {
        mCursor.moveToFirst();
        docIdString = mCursor.getString(mCursor
            .getColumnIndexOrThrow(KEY_ROWID));
      }
    }
    return docIdString;
  }

  /**
   * Changes only the working discount; originOrdDiscount stays as synced.
   */
  public void updateDiscountPct(String company,
                                String customer, String shipTo, double discountPct) {
    String queryString = "UPDATE Account SET ordDiscount=? WHERE company=? AND customer=? AND shipto=?";
    Log.v("AccountDb", "update discount query " + queryString);
    mDb.execSQL(queryString, new Object[]{discountPct, company, customer, shipTo});
  }

  /**
   * Restores the working discount from the account object's origin discount value.
   */
  public void updateDiscountPctWithOriginDiscountPct(Account accountInfo) {
    String queryString = "UPDATE Account SET ordDiscount=? WHERE company=? AND customer=? AND shipto=?";
    Log.v("AccountDb", "update discount to origin query " + queryString);
    mDb.execSQL(queryString, new Object[]{accountInfo.getOrginOrdDiscount(), accountInfo.getCompany(), accountInfo.getCustomer(), accountInfo.getShipto()});
  }

  /**
   * Updates existing accounts in place from a sync list: the Account columns, plus the AccountFTS
   * status, ship-to name, search text and sales rep. An account with no existing row is not added,
   * and RouteFTS is not changed. Override, bill-to override, extra and shipVia columns keep their
   * current values. No transaction is opened here, so each statement commits on its own unless the
   * caller holds one.
   */
  public void updateAccountInfoFromSyncAccountSync(ArrayList<Account> accountList) {
    for(Account item:accountList){
      String sname = item.getSname();
      String query = "UPDATE " + SQLITE_TABLE + " SET ";
      query=query+" "+ KEY_STATUS+"=?,";
      query=query+ KEY_REP+"=?,";

      query=query+ KEY_CNAME+"=?,";

      query=query+ KEY_CADDR1+"=?,";
      query=query+ KEY_CADDR2+"=?,";
      query=query+ KEY_CADDR3+"=?,";
      query=query+ KEY_CCITY+"=?,";
      query=query+ KEY_CSTATE+"=?,";
      query=query+ KEY_CZIP+"=?,";
      query=query+ KEY_CCOUNTRY+"=?,";

      query=query+ KEY_SNAME+"=?,";

      query=query+ KEY_SADDR1+"=?,";
      query=query+ KEY_SADDR2+"=?,";
      query=query+ KEY_SADDR3+"=?,";
      query=query+ KEY_SCITY+"=?,";
      query=query+ KEY_SSTATE+"=?,";
      query=query+ KEY_SZIP+"=?,";
      query=query+ KEY_SCOUNTRY+"=?,";

      query=query+ KEY_PCLASS+"=?,";
      query=query+ KEY_PGROUP+"=?,";
      query=query+ KEY_PMATRIX+"=?,";

      query=query+ KEY_TERMS+"=?,";
      query=query+ KEY_LOCATION+"=?,";
      query=query+ KEY_ORIGINLOCATION+"=?,";
      query=query+ KEY_CURRENCY +"=?,";
      query=query+ KEY_CURDUE+"=?,";
      query=query+ KEY_FUTDUE+"=?,";

      query=query+ KEY_AGE1+"=?,";
      query=query+ KEY_AGE2+"=?,";
      query=query+ KEY_AGE3+"=?,";
      query=query+ KEY_AGE4+"=?,";

      query=query+ KEY_BALDUE+"=?,";

      query=query+ KEY_POMN+"=?,";

      query=query+ KEY_TERMSD+"=?,";
      query=query+ KEY_EXTERMS+"=?,";
      query=query+ KEY_ALLOWPROMO+"=?,";
      query=query+ KEY_BESTPRICE+"=?,";
      query=query+ KEY_CHARGEFRT+"=?,";

      query=query+ KEY_PHONE+"=?,";
      query=query+ KEY_TAXPCT+"=?,";

      query=query+ KEY_ORDDISCOUNT+"=?,";
      query=query+ KEY_ORIGINORDDISCOUNT+"=?,";
      query=query+ KEY_STATETAXPCT+"=?,";
      query=query+ KEY_COUNTYTAXPCT+"=?,";
      query=query+ KEY_LOCTAXPCT1+"=?,";
      query=query+ KEY_LOCTAXPCT2+"=?,";
      query=query+ KEY_ORDERGUIDE+"=?,";

      query=query+ KEY_CREDITLIMIT+"=?,";
      query=query+ KEY_CREDITCHECK+"=?,";
      query=query+ KEY_OPENORDAMT+"=?,";

      query=query+ KEY_EMAIL+"=?";


      // Key values go last, matching the final three entries of the argument array; the SET
      // placeholders must stay in the same order as the array.
      query=query+ " WHERE "+ KEY_CMP+"=?"+" AND "+ KEY_CUST+"=?"+" AND "+ KEY_SHIP+"=?";

      // execSQL binds null entries as NULL rather than throwing. Amounts use String.valueOf, so
      // 12.5 is stored as "12.5", not "12.50" as the bulk load writes it. ordDiscount is written
      // to both discount columns.
      mDb.execSQL(query, new Object[] {
          item.getStatus(), item.getSalesrep(),
          item.getCname(),
          item.getCaddress1(), item.getCaddress2(), item.getCaddress3(),
          item.getCcity(), item.getCstate(), item.getCzip(), item.getCcountry(),
          sname,
          item.getSaddress1(), item.getSaddress2(), item.getSaddress3(),
          item.getScity(), item.getSstate(), item.getSzip(), item.getScountry(),
          item.getPriceclass(), item.getPrcgroup(), item.getPrcmatix(),
          item.getTerms(), item.getLocation(), item.getLocation(), item.getCrcd(),
          String.valueOf(item.getCurr()), String.valueOf(item.getFuture()),
          String.valueOf(item.getAge1()), String.valueOf(item.getAge2()),
          String.valueOf(item.getAge3()), String.valueOf(item.getAge4()),
          String.valueOf(item.getBaldue()),
          item.getPomn(),
          item.getTermsDesc(), item.getExclTerms(), item.getPromoFlag(),
          item.getBestPrice(), item.getChrgFrt(),
          item.getPhone(), String.valueOf(item.getTaxPercent()),
          String.valueOf(item.getOrdDiscount()), String.valueOf(item.getOrdDiscount()),
          String.valueOf(item.getStateTaxPercent()), String.valueOf(item.getCountyTaxPercent()),
          String.valueOf(item.getLoc1taxPercent()), String.valueOf(item.getLoc2taxPercent()),
          item.getOrderGuide(),
          String.valueOf(item.getCreditLimit()), item.isCreditCheck() ? "Y" : "",
          String.valueOf(item.getOpenOrdAmt()),
          item.getEmail(),
          item.getCompany(), item.getCustomer(), item.getShipto() });

      // Rebuilt with the same layout as in loadBulkData, so search results match after a sync.
      String searchField = item.getCustomer()+"-"+item.getShipto()+" "+sname+" "+item.getScity()+" "+item.getSstate()+" "+item.getSzip();
      String ftsQuery ="UPDATE "+FTS_VIRTUAL_TABLE+" SET ";
      ftsQuery=ftsQuery+" "+ KEY_STATUS+"=?,";
      ftsQuery=ftsQuery+ KEY_SNAME+"=?,";
      ftsQuery=ftsQuery+ KEY_SEARCH+"=?,";
      ftsQuery=ftsQuery+ KEY_REP+"=?";
      // The FTS row is found by equality on its key columns, not by docid.
      ftsQuery=ftsQuery+ " WHERE "+ KEY_CMP+"=?"+" AND "+ KEY_CUST+"=?"+" AND "+ KEY_SHIP+"=?";
      mDb.execSQL(ftsQuery, new Object[] { item.getStatus(), sname, searchField, item.getSalesrep(),
          item.getCompany(), item.getCustomer(), item.getShipto() });
    }
  }

  /**
   * Writes the open AR amounts to every ship-to of the company and customer, since shipto is not
   * in the WHERE clause. Returns true when at least one row changed.
   */
  public boolean updateOpenARInfo(OpenARInfo item) {
    int updateAddrStatus = 0;

    if (item != null) {
      ContentValues args = new ContentValues();
      args.put(KEY_FUTDUE, item.getFuture());
      args.put(KEY_CURDUE, item.getCurrent());
      args.put(KEY_AGE1, item.getAge1());
      args.put(KEY_AGE2, item.getAge2());
      args.put(KEY_AGE3, item.getAge3());
      args.put(KEY_AGE4, item.getAge4());
      args.put(KEY_BALDUE, item.getBaldue());

      int doneUpdate = mDb.update(SQLITE_TABLE, args, KEY_CMP + "=?" + " and " + KEY_CUST + "=?",
          new String[] { item.getCompany(), item.getCustomer() });
      if (doneUpdate > 0) {
        updateAddrStatus = 1;
      }
    }
    return updateAddrStatus == 1;
  }

  /**
   * Removes 'I' status rows from the account table and both indexes, so all three stay consistent.
   */
  private void deleteInactiveAccount() {
    String deleteValue = "DELETE FROM Account WHERE status = 'I'";
    mDb.execSQL(deleteValue);
    deleteValue = "DELETE FROM AccountFTS WHERE status = 'I'";
    mDb.execSQL(deleteValue);
    deleteValue = "DELETE FROM RouteFTS WHERE status = 'I'";
    mDb.execSQL(deleteValue);
  }

  /**
   * Return the most recently started sales rep route active on the given date
   * 
   * @param company
   * @param calenderDate
   * @return the route, or an empty string if none
   */
  public String getRouteForInvoice(String company, String calenderDate) {
    // Uses the same strict date window as getRouteList. Sorting by fromDate descending returns the
    // route whose window started latest, or "" when there is none.
    String  route = "";
    String query = "SELECT route FROM SaleRepRoute WHERE company=? AND fromDate<? AND toDate>? order by fromDate DESC ";
    Cursor mCursor = mDb.rawQuery(query, new String[] { company, calenderDate, calenderDate });
    if(mCursor!=null){
      if(mCursor.getCount()>0){
        mCursor.moveToFirst();
        route = mCursor.getString(mCursor
            .getColumnIndexOrThrow(KEY_ROUTE));
      }
    }
    return route;
  }

  /**
   * A licence is valid when its expiry, compared as text with today's yyyyMMdd date, is on or
   * after today, so one expiring today still passes. A CIGARS request falls back to a valid
   * TOBACCO licence for the same account.
   */
  public boolean licenceValidationCheck(String licenceType, String company, String customer, String shipTo) {
    boolean validLic = false;
    String todayDate = S2kUtility.generateTimeWithInputFormat("yyyyMMdd");
    String query = "SELECT * FROM AccountLicence WHERE AccountLicence.company=? and AccountLicence.customer=? and AccountLicence.shipto=? and AccountLicence.commodity=? and AccountLicence.licExpiry>=?";
    Log.v(LOG_TAG, "query is " + query);
    Cursor cursor = mDb.rawQuery(query, new String[] { company, customer, shipTo, licenceType, todayDate });
    if (cursor != null  &&  cursor.getCount() > 0) {
      validLic = true;
    }

    // The fallback runs only when the first query found nothing.
    if(!validLic && licenceType.trim().equalsIgnoreCase("CIGARS")){

      query = "SELECT * FROM AccountLicence WHERE AccountLicence.company=? and AccountLicence.customer=? and AccountLicence.shipto=? and AccountLicence.commodity=? and AccountLicence.licExpiry>=?";
      Log.v(LOG_TAG, "query is " + query);
      cursor = mDb.rawQuery(query, new String[] { company, customer, shipTo, "TOBACCO", todayDate });
      if (cursor != null  &&  cursor.getCount() > 0) {
        validLic = true;
      }
    }
    return validLic;
  }

  /**
   * Returns the Bid price groups for the company and customer in seq order, then priceGroup
   * itself, which is added even when it already appears. If reading fails, the list gathered so
   * far is returned without priceGroup. The cursor is closed either way.
   */
  private ArrayList<String> getBidList(String company, String customer,String priceGroup) {
    ArrayList<String> bidList = new ArrayList<String>();
    String bidQuery = "SELECT prcgroup FROM Bid WHERE company = ? and customer = ? order by seq ASC";
    Cursor mCursor = mDb.rawQuery(bidQuery, new String[] { company, customer });
    try {
      if (mCursor != null) {
        if (mCursor.getCount() > 0) {

          mCursor.moveToFirst();
          do {
            String prcgroup = mCursor.getString(mCursor
                .getColumnIndexOrThrow("prcgroup"));
            bidList.add(prcgroup);
          }while (mCursor.moveToNext());
        }
      }
      bidList.add(priceGroup);
    }catch (Exception e){
      return bidList;
    }finally {
      mCursor.close();
    }

    return bidList;

  }

}
