/*
 * Stores messages in an FTS4 table in the database that MyDatabaseHelper opens and queries them by
 * type and full text. open sets mDb and must precede the other instance methods. loadBulkData
 * streams a JSON response and, inside one transaction per messageList, deletes each message by
 * msgID before inserting it, so a repeated ID replaces its row instead of adding a second one.
 * getMessageInfo builds an FTS MATCH from the type and the query text, and checkMessageExist
 * reports whether any row is stored.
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
import com.talrorel.mobile.objects.OrderMessage;

public class OrderMessageDb {

	private static final String LOG_TAG = "OrderMessageDb";
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public static final String KEY_TOUSER = "toUser";
	public static final String KEY_MSGID = "msgID";
	public static final String KEY_MSGTYPE = "msgType";
	public static final String KEY_MSGTITLE = "msgTitle";
	public static final String KEY_MSGCONTENT = "msgMessage";
	public static final String KEY_MSGSTATUS = "msgStatus";
	public static final String KEY_MSGDATE = "msgDate";
	public static final String KEY_FROMUSER = "fromUser";
	public static final String KEY_SEARCHDATA ="searchData";

	public static final String FTS_VIRTUAL_TABLE = "OrderMessageDb";

	private final Context mCtx;

	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE "
			+ FTS_VIRTUAL_TABLE + " USING fts4("
			+ KEY_TOUSER + "," + KEY_MSGID + "," + KEY_MSGTYPE + ","
			+ KEY_MSGTITLE + "," + KEY_MSGCONTENT + "," + KEY_MSGSTATUS + ","
			+ KEY_MSGDATE + "," + KEY_FROMUSER +","+KEY_SEARCHDATA+" UNIQUE (" + KEY_MSGID + "));";

	public OrderMessageDb(Context ctx) {
		this.mCtx = ctx;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		onCreate(db);
	}

	public OrderMessageDb open() throws SQLException {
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
	 * Returns true only when at least one row was deleted. When loadBulkData calls it inside its
	 * transaction, a later failure rolls back this clearing too.
	 */
	public boolean deleteAllItems() {
		int doneDelete = 0;
		doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

	/**
	 * Returns "login" when success is false, "true" after the whole object is read, and "" when
	 * any exception is caught.
	 */
	public String loadBulkData(JsonReader jsonReader) {
		String response = "";
		boolean success = false;
		boolean deleteAll = false;
		Gson gson = new Gson();
		String createDb = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "("
				+ KEY_TOUSER + "," + KEY_MSGID + "," + KEY_MSGTYPE + ","
				+ KEY_MSGTITLE + "," + KEY_MSGCONTENT + "," + KEY_MSGSTATUS
				+ "," + KEY_MSGDATE + "," + KEY_FROMUSER + "," + KEY_SEARCHDATA 
				+ ") VALUES(?,?,?,?,?,?,?,?,?)";
		SQLiteStatement df = mDb.compileStatement(createDb);
		// FTS tables can only conflict on docid, which the insert never binds, so INSERT OR
		// REPLACE alone would add a duplicate; this delete by msgID runs first for every message.
		SQLiteStatement del = mDb.compileStatement("DELETE FROM " + FTS_VIRTUAL_TABLE
				+ " WHERE " + KEY_MSGID + " = ?");
		try {
			Log.v(LOG_TAG, "Start");
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String propertyName = jsonReader.nextName();
				if (propertyName.equals("success")) {
					success = jsonReader.nextBoolean();
					if (success==false){
						response ="login";
						break;
					}
				} else if (propertyName.equals("syncDate")) {
					// A syncDate of 0 clears every stored message in the list's transaction, so a
					// full sync replaces rather than merges. This only works if syncDate precedes
					// messageList in the stream.
					long syncDate = jsonReader.nextLong();
					if (syncDate == 0)
						deleteAll = true;
				} else if (propertyName.equals("startTime")) {
					// startTime is read and discarded.
					jsonReader.nextString();
				} else if (propertyName.equals("messageList")) {
					jsonReader.beginArray();
					mDb.beginTransaction();
					try {
					if (deleteAll) deleteAllItems();
					while (jsonReader.hasNext()) {

						OrderMessage orderMessage = gson.fromJson(jsonReader,
								OrderMessage.class);

						// Title and body joined with a space; getMessageInfo matches the query
						// against this column.
						String searchData = orderMessage.getMsgTitle()
								+ " "
								+ orderMessage.getMsgMessage();
						del.bindString(1, orderMessage.getMsgID());
						del.execute();
						df.bindString(1, orderMessage.getToUser());
						df.bindString(2, orderMessage.getMsgID());
						df.bindString(3, orderMessage.getMsgType());
						df.bindString(4, orderMessage.getMsgTitle());
						df.bindString(5, orderMessage.getMsgMessage());
						df.bindString(6, orderMessage.getMsgStatus());
						df.bindString(7,S2kUtility.convertMessageDate(orderMessage
											.getMsgDate()));
						df.bindString(8, orderMessage.getFromUser());
						df.bindString(9, searchData);
						df.execute();
					}
					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
					}
					jsonReader.endArray();
				} else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			jsonReader.close();
			if (!response.equals("login"))
				response = "true";
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			df.close();
			del.close();
		}
		return response;
	}

	/**
	 * Builds the MATCH text from up to two terms. For example, type "alert" and query "late" give
	 * "msgType:alert searchData:late ". An empty type together with a query of "*" leaves out the
	 * WHERE clause and returns every row. The cursor comes back on its first row, and the caller
	 * must close it.
	 */
	public Cursor getMessageInfo(String query, String msgType) {
		String searchText = "";
		String mSql = "SELECT "
				+ FTS_VIRTUAL_TABLE + ".docid as _id,"
				+ KEY_TOUSER 
				+ "," + KEY_MSGID 
				+ "," + KEY_MSGTYPE 
				+ "," + KEY_MSGTITLE 
				+ "," + KEY_MSGCONTENT
				+ "," + KEY_MSGSTATUS 
				+ "," + KEY_MSGDATE 
				+ "," + KEY_FROMUSER  
				+ " FROM " + FTS_VIRTUAL_TABLE;

		if (!msgType.trim().equals("")){
			searchText = searchText+KEY_MSGTYPE+":"+msgType+" ";
		}

		if (!query.trim().equalsIgnoreCase("*")) {
			searchText = searchText+KEY_SEARCHDATA+":"+query+" ";
		}
		String[] args = null;
		if (!searchText.trim().equals("")){
			mSql = mSql + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?";
			args = new String[] { searchText };
		}
		
		Log.v(LOG_TAG, mSql);
		Cursor cursor = mDb.rawQuery(mSql, args);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * Returns true when the table holds at least one row.
	 */
	public boolean checkMessageExist() {
		boolean exist = false;
		String mSql = "SELECT * FROM " + FTS_VIRTUAL_TABLE;
		Cursor cursor = mDb.rawQuery(mSql, null);
		if (cursor != null && cursor.getCount()>0) 
			exist = true;
		if (cursor != null)
			cursor.close();
		return exist;
	
	}
}
