package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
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
        new EmptyDb(ctx).open().close();
        String[][] expected = {{"S2kMobileDatabase", "Department"}, {"S2kMobileDatabase1", "PriceList"},
                {"S2kMobileDatabase2", "SyncHistory"}, {"S2kInquiryDatabase", "UserSync"}};
        for (String[] db : expected) {
            SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(ctx.getDatabasePath(db[0]).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor c = sqlite.rawQuery("select name from sqlite_master where type='table' and name=?",
                    new String[]{db[1]});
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
        assertEquals("", departments.getDepartmentName("1", "10"));
        assertEquals("Breads", departments.getDepartmentName("1", "20"));

        // A session the server refuses leaves the rows; so does a list with a row missing a field.
        assertEquals("login", load(departments, "{'success':false,'message':'Invalid session'}"));
        assertEquals("", load(departments, "{'departmentList':[{'company':'1','id':'30','name':'Deli'},"
                + "{'company':'1','id':'40','name':'Meat','divText':null}]}"));
        assertEquals("", departments.getDepartmentName("1", "30"));
        assertEquals("Breads", departments.getDepartmentName("1", "20"));
        departments.close();
    }

    private static String load(DepartmentDb db, String json) {
        JsonReader reader = new JsonReader(new StringReader(json.replace('\'', '"')));
        reader.setLenient(true);
        return db.loadBulkData(reader);
    }
}
