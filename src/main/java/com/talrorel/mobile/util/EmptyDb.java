package com.talrorel.mobile.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens each of the app's databases once, so their helpers create or upgrade them at start
 * (behind MainActivity's "Upgrading database" dialog) rather than on the first screen that
 * uses a table.
 */
public class EmptyDb {
    private final Context mCtx;
    private SQLiteOpenHelper[] mHelpers;

    public EmptyDb(Context ctx) {
        this.mCtx = ctx;
    }

    public EmptyDb open() throws SQLException {
        mHelpers = new SQLiteOpenHelper[] { new MyDatabaseHelper(mCtx), new MyDatabaseHelper1(mCtx),
                new MyDatabaseHelper2(mCtx), new InquiryDatabaseHelper(mCtx) };
        for (SQLiteOpenHelper helper : mHelpers)
            helper.getWritableDatabase();
        return this;
    }

    public void close() {
        for (SQLiteOpenHelper helper : mHelpers)
            helper.close();
    }
}
