/*
 * Stores departments per company in SQLite, replaces them in bulk from a streamed JSON response,
 * and answers lookups by company. After open, loadBulkData reads the response, writes each
 * department inside one transaction that can also clear the old rows, and reports the outcome to
 * the sync history service. getAll and getDepartmentName read the stored rows. When the
 * departmentCheck resource is "true", getAll lists only departments that appear in ProductByLoc
 * for the account's company and location.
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
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.Department;

public class DepartmentDb {
	private static final String LOG_TAG = "DepartmentDb";
	private MyPreferences myPreferences;
	private boolean departmentCheck = true;

	public static final String SQLITE_TABLE = "Department";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "deptartment";
	public static final String KEY_NAME = "name";
	public static final String KEY_CMP = "company";
	public static final String KEY_TEXT = "textMessage";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * UNIQUE(company, department) lets INSERT OR REPLACE overwrite a department that is sent again
	 * for the same company instead of adding a second row.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_CMP + "," + KEY_ID
			+ "," + KEY_NAME + "," + KEY_TEXT + "," + KEY_EXTRA1 + ","
			+ KEY_EXTRA2 + "," + KEY_EXTRA3 + ", UNIQUE (" + KEY_CMP + "," + KEY_ID
			+ "));";

	private final Context mCtx;

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public DepartmentDb(Context ctx) {
		this.mCtx = ctx;
        this.myPreferences = new MyPreferences(ctx);
		// The filter is on only when the resource string, once trimmed, equals "true" ignoring
		// case. Any other value turns it off.
		departmentCheck = ctx.getResources().getString(R.string.departmentCheck).trim().equalsIgnoreCase("true");
	}

	public DepartmentDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * The argument array must match the placeholders. There is one company placeholder without the
	 * filter. With the filter there are three: the outer company, then the subquery's company and
	 * location.
	 */
	public Cursor getAll(Account account) throws SQLException {
		String company = account.getCompany().trim();
		String location = account.getLocation().trim();
		String subQuery = "SELECT distinct(department) from ProductByLoc where "
				+ KEY_CMP + "=? and location=?";
		String query = "SELECT " + KEY_ROWID + "," + KEY_CMP + "," + KEY_ID + "," + KEY_NAME +","
				+ KEY_TEXT + " from " + SQLITE_TABLE + " where "+ KEY_CMP +"=?";
		String[] args = new String[]{company};
		
		if (departmentCheck)
		{
			query +=" and "+KEY_ID+" in("+subQuery+") ";
			args = new String[]{company, company, location};
		}
		query+=" order by " + KEY_NAME;
		
		Log.v(LOG_TAG, query);
		Cursor mCursor = mDb.rawQuery(query, args);
		if (mCursor != null) {
			// The cursor is returned open, and the caller must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Logs the department of the first Product row for the account's company, and logs nothing
	 * when there are no such rows.
	 */
	public void testScript(Account account) throws SQLException {
		String query = "SELECT * " + " from Product"
				+ " where "+ KEY_CMP +"=?";
		Log.v(LOG_TAG, query);
		Cursor mCursor = mDb.rawQuery(query, new String[]{account.getCompany().trim()});
		if (mCursor != null) {
			if (mCursor.moveToFirst())
			Log.v(LOG_TAG,
					mCursor.getString(mCursor
							.getColumnIndexOrThrow("department")));
			mCursor.close();
		}
	}

	/**
	 * Returns true only when at least one row was removed, so an empty table gives false.
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;

		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}


	/**
	 * Returns "login" when the response has a false "success", "true" when the whole object was
	 * read, and "" when an exception occurred before either was set.
	 */
	public String loadBulkData(JsonReader jsonreader) {
		String responseString = "";
		// Counts the departments attempted, including one that fails. This count is reported to
		// sync history on both completion and error.
		int count =0;
		boolean deleteAll = false;
		Gson gson = new Gson();
		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_CMP
				+ "," + KEY_ID
				+ "," + KEY_NAME
				+ "," + KEY_TEXT
				+ "," + KEY_EXTRA1
				+ "," + KEY_EXTRA2

				+ "," + KEY_EXTRA3

				+ ") VALUES(?,?,?,?,?,?,?)";
		// One compiled statement is reused for every row. Each execute overwrites the previous
		// bindings, and the finally block closes the statement.
		SQLiteStatement insert = mDb.compileStatement(sql);
		try {
			Log.v(LOG_TAG, "Start");

			jsonreader.beginObject();

			while (jsonreader.hasNext()) {
				String star1 = jsonreader.nextName();
				if (star1.equals("success")) {
					if ( !jsonreader.nextBoolean())
					{
						responseString = "login";						
						break;
					}
					else {
						// Old rows are deleted in the list's transaction, and only when
						// "success" is read before "departmentList".
						deleteAll = true;
					}
				} else if (star1.equals("departmentList")) {
					jsonreader.beginArray();
					// The delete and all rows of the list commit together. If any row fails, the
					// exception skips setTransactionSuccessful and the finally block rolls the
					// delete and the whole list back.
					// bindString throws on a null value, so one department with a missing company,
					// id, name or text aborts the load.
					mDb.beginTransaction();
					if (deleteAll) deleteAllItems();
					while (jsonreader.hasNext()) {
						count++;
						Department dev = gson.fromJson(jsonreader,
								Department.class);
						insert.bindString(1,dev.getCompany());							
						insert.bindString(2,dev.getId());
						insert.bindString(3, dev.getName());
						insert.bindString(4, dev.getDivText());
						// The extra columns are always stored as empty strings.
						insert.bindString(5, "");
						insert.bindString(6, "");
						insert.bindString(7, "");
						insert.execute();
					}
					mDb.setTransactionSuccessful();
					jsonreader.endArray();
				} else {
					jsonreader.skipValue();
				}
			}

			jsonreader.endObject();
			jsonreader.close();
			if (!responseString.equals("login")) {
				responseString = "true";
			}
			
			Log.v(LOG_TAG, "Done");
            S2kUtility.startWriteSyncHistoryService("Department", "End", count, false, mCtx);

		} catch (Exception e) {
			Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService("Department", "Error", count, false, mCtx);
		    // A failed department load also marks the product sync as unsuccessful in preferences.
		    myPreferences.setProductSyncSuccess(false);
		} 
		finally{
			// the transaction is only opened when a department list was read
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			insert.close();
		}		
		return responseString;

	}
	
	/**
	 * The department name for the given id and company, or "" when no row matches.
	 */
	public String getDepartmentName(String company, String deptId){
		String deptName ="";		
		String query = "SELECT "+KEY_NAME+" FROM "+SQLITE_TABLE+" WHERE "+KEY_ID+"=? and "+KEY_CMP+"= ?";
		Cursor cursor = mDb.rawQuery(query,new String[]{String.valueOf(deptId), String.valueOf(company)});
		if(cursor!=null && cursor.moveToFirst()){
			deptName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return deptName;
	}
}
