/*
 * Checks the data layer below the screens. Opening EmptyDb must leave a known table in each of the
 * four databases. A bulk load from JSON must either replace the whole table or leave it as it was
 * when the server refuses the session or a row is incomplete. JSON is written with single quotes
 * for readability and turned into a lenient Gson reader.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.talrorel.mobile.util.CustomerPriceListDb;
import com.talrorel.mobile.util.DepartmentDb;
import com.talrorel.mobile.util.EmptyDb;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer's first rules: the databases are created at start, and tables load in bulk from JSON. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void startCreatesEveryDatabaseWithItsTables() {
        // Opening and closing once is enough, as each SQLiteOpenHelper creates its database on its
        // first writable open.
        new EmptyDb(ctx).open().close();
        String[][] expected = {{"S2kMobileDatabase", "Department"}, {"S2kMobileDatabase1", "PriceList"},
                {"S2kMobileDatabase2", "SyncHistory"}, {"S2kInquiryDatabase", "UserSync"}};
        for (String[] db : expected) {
            SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(ctx.getDatabasePath(db[0]).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor c = sqlite.rawQuery("select name from sqlite_master where type='table' and name=?",
                    new String[]{db[1]});
            // The database name is the failure message, so a missing table names its database.
            assertEquals(db[0], 1, c.getCount());
            c.close();
            sqlite.close();
        }
    }

    @Test
    public void bulkLoadReplacesTheTableAndKeepsItOnFailure() {
        DepartmentDb departments = new DepartmentDb(ctx).open();
        assertEquals("true", load(departments, "{'success':true,'departmentList':["
                + "{'company':'1','id':'10','name':'Dairy','divText':'D'},"
                + "{'company':'1','id':'20','name':'Bakery','divText':'B'}]}"));
        assertEquals("Dairy", departments.getDepartmentName("1", "10"));
        assertEquals("true", load(departments,
                "{'success':true,'departmentList':[{'company':'1','id':'20','name':'Breads','divText':'B'}]}"));
        // The second load replaces the table: department 10 is gone, and an unknown department's
        // name reads as an empty string.
        assertEquals("", departments.getDepartmentName("1", "10"));
        assertEquals("Breads", departments.getDepartmentName("1", "20"));

        // A session the server refuses leaves the rows; so does a list with a row missing a field.
        assertEquals("login", load(departments, "{'success':false,'message':'Invalid session'}"));
        assertEquals("", load(departments, "{'departmentList':[{'company':'1','id':'30','name':'Deli'},"
                + "{'company':'1','id':'40','name':'Meat','divText':null}]}"));
        // No row of the failed list was kept, and the earlier row is still there.
        assertEquals("", departments.getDepartmentName("1", "30"));
        assertEquals("Breads", departments.getDepartmentName("1", "20"));
        departments.close();
    }

    @Test
    public void customerPriceLoadWithABadRowKeepsTheOldPrices() {
        CustomerPriceListDb prices = new CustomerPriceListDb(ctx).open();
        // One row template has %s for the item number and the price class. The price class is
        // written raw, so it can be the JSON null.
        String row = "{'company':'1','prcmatrix':'M1','prcgroup':'','cust':'10010','fromDate':20200101,"
                + "'toDate':20991231,'loc':'','item':'%s','uom':'EA','sqty':0,'price':7.25,'priceclass':%s,'crcd':'USD',"
                + "'discRate':0,'discBased':'','markup':0,'markupOn':'','markupType':''}";
        assertEquals("true", prices.loadBulkData(reader("{'success':true,'custPriceList':["
                + String.format(row, "1002", "'0'") + "]}")));
        // The next load fails on a row without a price class; the prices loaded before stay.
        assertEquals("", prices.loadBulkData(reader("{'success':true,'custPriceList':["
                + String.format(row, "2002", "'0'") + "," + String.format(row, "3002", "null") + "]}")));
        prices.close();
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(ctx.getDatabasePath("S2kMobileDatabase1").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // group_concat joins every item number, so '1002' alone shows the failed load added no row
        // and removed none.
        Cursor c = sqlite.rawQuery("select group_concat(itemNumber) from CustomerPriceList", null);
        c.moveToFirst();
        assertEquals("1002", c.getString(0));
        c.close();
        sqlite.close();
    }

    private static String load(DepartmentDb db, String json) {
        return db.loadBulkData(reader(json));
    }

    private static JsonReader reader(String json) {
        // Single quotes are swapped for double ones, which works because no test string holds an
        // apostrophe.
        JsonReader reader = new JsonReader(new StringReader(json.replace('\'', '"')));
        reader.setLenient(true);
        return reader;
    }
}
