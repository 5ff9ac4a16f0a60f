/*
 * Opens the shared S2kMobileDatabase file at version 10; each table class builds its own helper in
 * open. When the file is first created, every listed table's onCreate runs against the same
 * database. When an older file is opened, onUpgrade runs. SQLiteOpenHelper wraps either path in
 * one transaction and stores the new version only if it completes.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class MyDatabaseHelper use to initialize Database
 * 
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	// The database name.
	private static final String DATABASE_NAME = "S2kMobileDatabase";

	// The database version number.
	private static final int DATABASE_VERSION = 10;
	
	private Context myContext;

	/**
	 * Instantiates a new my database helper.
	 * 
	 * @param context
	 *            the context
	 */
	public MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		myContext = context;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		AccountDb.onCreate(db);
		DepartmentDb.onCreate(db);
		InventoryDb.onCreate(db);
		ProductDb.onCreate(db);
		ItemMessageDb.onCreate(db);
		OrderDetailDb.onCreate(db);
		OrderHeaderDb.onCreate(db);
		PaymentTypeDb.onCreate(db);
		OpenReceivableDb.onCreate(db);
		PaymentHeaderDb.onCreate(db);
		CountryDb.onCreate(db);
		StateDb.onCreate(db);
		LocationListDb.onCreate(db);
		OrderGuideDb.onCreate(db);
		CreditReasonDb.onCreate(db);
		OrderMessageDb.onCreate(db);
		OrderHeaderTempDb.onCreate(db);
		ShoppingCartDb.onCreate(db);
		DailyOrderSummaryDb.onCreate(db);
		ProductRestrictionDb.onCreate(db);
		InventoryLotListDb.onCreate(db);
		ProductUPCListDb.onCreate(db);
		DepositDb.onCreate(db);
		TaxRateDb.onCreate(db);
		SaleRepRouteDb.onCreate(db);
		RouteCalendarDb.onCreate(db);
		InvoiceDb.onCreate(db);
		AccountLicenceDb.onCreate(db);
		BidDb.onCreate(db);
		DriverRouteDb.onCreate(db);
		TruckDb.onCreate(db);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Tables with no call here keep their data and schema across upgrades. InvoiceDb's hook
		// drops its table only for files at version 7 or below.
		ProductDb.onUpgrade(db, oldVersion, newVersion);
		OrderDetailDb.onUpgrade(db, oldVersion, newVersion);
		InvoiceDb.onUpgrade(db, oldVersion, newVersion);
		AccountLicenceDb.onUpgrade(db, oldVersion, newVersion);
		// On each version rise, the Bid table gets its creation hook rather than an upgrade hook.
		BidDb.onCreate(db);
	}

}
