/*
 * Keeps the app's session, signed-in user profile, sync bookkeeping, printer choices and user
 * settings in one private SharedPreferences file so they survive restarts. Each getter re-reads
 * its key from storage and copies the result into the matching field before returning it, so a
 * field only mirrors the last read or write. Each setter updates the field and writes the key with
 * a synchronous commit. setUserInfo stores a server profile in one batch and reports whether a
 * different user has signed in; that result also decides whether the locally advanced invoice
 * sequence in driver info survives. Company and driver info are stored as Gson JSON and rebuilt on
 * every read, while the two flags loaded from string resources live only in memory.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.DriverInfo;
import com.talrorel.mobile.objects.Preference;
import com.talrorel.mobile.objects.SalesRep;
import com.talrorel.mobile.objects.UserProfile;

import java.util.ArrayList;

/**
 * Instances keep no state apart from the stored file and the two resource flags, so separate
 * instances see each other's writes on their next get. The exception is addToShoppingCart, whose
 * setter changes only the instance it is called on.
 */
public class MyPreferences {
	
	/**
	 * Key for the registration id string; this class only reads it, through getRegId.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Each field below is overwritten by its getter on every read, so its initializer matters only
	 * until the first get or set. The value returned for a key that was never written is the
	 * default passed in the getter, which can differ from the initializer. For example,
	 * scanAutoUpdate starts as false here but isScanAutoUpdate returns true on a fresh install.
	 */
	private String serviceUrl = "";
	private String sessionId = "";
	private String userId = "";
	private String password = "";
	private String userType = "";
	private String name = "";
	private String email = "";
	private String previousUserId = "";
	/**
	 * These server permissions are written by setUserInfo. The price-override and gross-profit
	 * values are also copied into the userPriceOverride and userDisplayGP keys, which
	 * setUserSetting can later change independently.
	 */
	private boolean allowPriceOverride = false;
	private boolean displayGrossProfit = false;
	private boolean authorizedToArInq = false;
	private boolean allowDiscountOverride = false;
	private String priceMarkup = "";
	private boolean groupItems = true;
	private boolean drillCategory = false;
	private boolean loggedOut = false;
	private boolean userPriceOverride = false;
	private boolean userDisplayGP = false;	
	private int daysKeepHistory = 0;
	private boolean askSignature = false;
	private boolean askCRSignature = false;
	private String  scanProduct = "Both";
	private boolean scanAutoUpdate = false;
	private boolean autoPrintReceipt = false;
	private boolean addToShoppingCart = false;
	
	/**
	 * Sync date getters return "NEVER" when the key is absent. Of these, only
	 * salesDetailServerSyncDate uses "0" instead.
	 */
	private String masterSyncDate = "";
	private String productSyncDate = "";
	private String priceSyncDate = "";
	private String inventorySyncDate = "";
	private String openARSyncDate = "";
	private String routeSyncDate = "";
	private String salesDetailServerSyncDate = "";
	private String salesHistorySyncDate = "";
	private String truckCode = "";
	private DriverInfo driverInfo = null;
	/**
	 * Server dates are kept as strings, and their getters return "0" when nothing has been stored.
	 */
	private String inventoryServerDate = "0";
	private String priceListServerDate = "0";
	private String productServerDate = "0";
	private String accountServerDate = "0";

	private String company = "";
	private String customerId = "";
	private String shiptoId = "";
	private String department = "";
	private String accountDocid = "";

	private String lastAppVersionCheck = "";
	private CompanyInfo companyInfo = null;
	private String taxAmount = "";
	private String quickOrderTimeStamp = "";
	private String salesReps = "";
	private boolean registrationIdChange = false;
	private String regId = "";
	private String defaultAccount = "";
	private boolean createAccount = false;

	private boolean allowReturn = false;
	private String printerMacAddress = "";
	private String printerPortName = "";

	/**
	 * The POS and mobile port names are stored under the keys "posPrinterName" and
	 * "mobilePrinterName", not under their field names, so any other code reading the file must
	 * use those keys.
	 */
	private String posPrinterMacAddress = "";
	private String posPrinterPortName = "";

	private String mobilePrinterMacAddress = "";
	private String mobilePrinterPortName = "";	
	private boolean returnMode = false;
	/**
	 * Set once from a string resource in the constructor and never persisted; when true, it forces
	 * isAddToShoppingCart to return true.
	 */
	private boolean allowMultipleUom = false;
	private boolean useItemNumber = false;
	private String routeDate = "0";
	/**
	 * Sync success flags read as true until some sync writes false.
	 */
	private boolean priceSyncSuccess = true;
	private boolean masterSyncSuccess = true;
	private boolean productSyncSuccess = true;
	private boolean inventorySyncSuccess = true;
	private boolean openARSyncSuccess = true;
	private boolean salesHistorySyncSuccess = true;

	/**
	 * The backing store for every getter and setter, opened once per instance in the constructor.
	 */
	private SharedPreferences mySharedPreferences;

	/**
	 * Opens the shared "S2kSharedPrefs" file in private mode and reads the two build-time flags
	 * from resources.
	 */
	public MyPreferences(Context context) {
		mySharedPreferences = context.getSharedPreferences("S2kSharedPrefs",
				Context.MODE_PRIVATE);
		// The resource text is trimmed and compared case-insensitively, so " TRUE " enables the
		// flag, while "yes" or an empty string leaves it false.
		allowMultipleUom = context.getResources().getString(R.string.MultipleUOM).trim().equalsIgnoreCase("True");
		addToShoppingCart = context.getResources().getString(R.string.AddToCart).trim().equalsIgnoreCase("True");
	}

	public String getServiceUrl() {
		// Returns the built-in host and path when no service URL has been saved yet.
		serviceUrl = mySharedPreferences.getString("serviceUrl", "10.0.2.2:8080/S2kMobile");
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
		Editor editor = mySharedPreferences.edit();
		editor.putString("serviceUrl", serviceUrl);
		// commit writes to disk synchronously before returning; its boolean success result is
		// ignored here and in the other setters.
		editor.commit();
	}

	public String getSessionId() {
		sessionId = mySharedPreferences.getString("sessionId", "");
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		Editor editor = mySharedPreferences.edit();
		editor.putString("sessionId", sessionId);
		editor.commit();
	}

	/**
	 * defaultAccount and createAccount have no setter of their own; only setUserInfo writes them.
	 */
	public String getDefaultAccount() {
		defaultAccount = mySharedPreferences.getString("defaultAccount", "");
		return defaultAccount;
	}

	public boolean isCreateAccount() {
		createAccount = mySharedPreferences.getBoolean("createAccount", false);
		return createAccount;
	}

	/**
	 * Copies the profile into fields and storage and returns true only when a different user has
	 * signed in. The check is true only when a stored previous user id exists and differs after
	 * trimming. Examples: a stored "A1 " with a new "A1" gives false; a stored "A1" with "B2"
	 * gives true; an empty stored id on first login gives false.
	 */
	public boolean setUserInfo(UserProfile userProfile) {
		boolean changeProfile = false;
		company = userProfile.getCompany();
		userId = userProfile.getUserId();
		userType = userProfile.getUserType();
		email = userProfile.getEmail();
		name = userProfile.getName();
		allowPriceOverride = userProfile.isAllowPriceOverride();
		displayGrossProfit = userProfile.isDisplayGrossProfit();
		authorizedToArInq = userProfile.isAuthorizedToArInq();
		defaultAccount = userProfile.getDftAccount();
		createAccount = userProfile.isCrtAccount();
		allowDiscountOverride = userProfile.isAllowDiscountOverride();
		priceMarkup = userProfile.getPriceMarkup();
		allowReturn = userProfile.isAllowReturns();

		if (!getPreviousUserId().trim().equals(""))
			if (!getPreviousUserId().trim().equals(userId.trim()))
				changeProfile = true;
		previousUserId = userId;

		Editor editor = mySharedPreferences.edit();
		editor.putString("company", company);
		editor.putString("userId", userId);
		editor.putString("previousUserId", previousUserId);
		editor.putString("userType", userType);
		editor.putString("email", email);
		editor.putString("name", name);
		editor.putBoolean("allowPriceOverride", allowPriceOverride);
		editor.putBoolean("displayGrossProfit", displayGrossProfit);
		editor.putBoolean("authorizedToArInq", authorizedToArInq);
		// Seeds the user-level override and gross-profit keys from the server permissions. Each
		// login therefore resets any value the user chose through setUserSetting.
		editor.putBoolean("userPriceOverride", allowPriceOverride);
		editor.putBoolean("userDisplayGP", displayGrossProfit);
		editor.putString("defaultAccount", defaultAccount);
		editor.putBoolean("createAccount", createAccount);
		editor.putBoolean("allowDiscountOverride", allowDiscountOverride);
		editor.putString("priceMarkup", priceMarkup);
		editor.putBoolean("allowReturn", allowReturn);
		// Builds the linked-rep filter by zero-padding each rep number to five digits and joining
		// them with " OR ". For example, reps 12 and 345 give "00012 OR 00345". An empty list
		// stores an empty string, and a number wider than five digits keeps all its digits.
		salesReps = "";
		ArrayList<SalesRep> linkedReps = userProfile.getLinkedReps();
		for (SalesRep salesRep : linkedReps) {
			if (salesReps.trim().equals(""))
				salesReps += String.format("%05d", salesRep.getSalesrep());
			else 
				salesReps += " OR " + String.format("%05d", salesRep.getSalesrep());
		}
		editor.putString("salesReps", salesReps);

		companyInfo = userProfile.getCompanyInfo();
		Gson gson = new Gson();
		// The company info is stored as JSON and rebuilt by getCompanyInfo on each read.
		editor.putString("companyInfo", gson.toJson(userProfile.getCompanyInfo()));
		// This first commit stores the profile. The same editor is then reused for driver info,
		// which goes out with the second commit.
		editor.commit();
		if (userProfile.getDriverInfo() != null) {
			// checkDriverInfo reads the previously stored driver info, so this call must come
			// before that key is overwritten two lines below.
			DriverInfo driverInfo = checkDriverInfo(userProfile.getDriverInfo(), changeProfile);
			this.driverInfo = driverInfo;
			editor.putString("driverInfo", gson.toJson(driverInfo));
		}
		editor.commit();
		return changeProfile;

	}

	public boolean isAllowReturn() {
		allowReturn = mySharedPreferences.getBoolean("allowReturn", false);
		return allowReturn;
	}

	public boolean isAllowDiscountOverride() {
		allowDiscountOverride = mySharedPreferences.getBoolean("allowDiscountOverride", false);
		return allowDiscountOverride;
	}

	public String getPriceMarkup() {
		// Returns "0" when no markup has been stored, though the field starts as an empty string.
		priceMarkup = mySharedPreferences.getString("priceMarkup", "0");
		return priceMarkup;
	}

	/**
	 * Keeps the higher of the stored and incoming last-used invoice numbers while the same user
	 * stays signed in, and changes the passed object in place. For example, with a stored value of
	 * 120: an incoming 115 for the same user becomes 120; an incoming 115 with a user change stays
	 * 115; an incoming 130 stays 130. When nothing is stored, the old value comes from an object
	 * built from "{}".
	 */
	private DriverInfo checkDriverInfo(DriverInfo driverInfo, boolean changeProfile) {
		int newSeq = driverInfo.getLastUsedInv();
		int oldSeq = getDriverInfo().getLastUsedInv();
		if (oldSeq > newSeq)
			if (!changeProfile)
				driverInfo.setLastUsedInv(oldSeq);
		return driverInfo;
	}
	
	public CompanyInfo getCompanyInfo() {
		Gson gson = new Gson();
		// With no stored value, "{}" is parsed, so the result is a CompanyInfo with default fields
		// rather than the empty initial state.
		companyInfo = gson.fromJson(mySharedPreferences.getString("companyInfo", "{}"), CompanyInfo.class);
		return companyInfo;
	}

	public String getUserId() {
		userId = mySharedPreferences.getString("userId", "");
		return userId;
	}

	public String getUserType() {
		userType = mySharedPreferences.getString("userType", "");
		return userType;
	}

	public String getName() {
		name = mySharedPreferences.getString("name", "");
		return name;
	}

	public String getEmail() {
		email = mySharedPreferences.getString("email", "");
		return email;
	}

	public String getPreviousUserId() {
		// Only setUserInfo writes this key; it holds the id from the most recent profile, which is
		// what the next login compares against.
		previousUserId = mySharedPreferences.getString("previousUserId", "");
		return previousUserId;
	}

	public String getMasterSyncDate() {
		masterSyncDate = mySharedPreferences.getString("masterSyncDate", "NEVER");
		return masterSyncDate;
	}

	public boolean isAllowPriceOverride() {
		allowPriceOverride = mySharedPreferences.getBoolean("allowPriceOverride", false);
		return allowPriceOverride;
	}

	public boolean isDisplayGrossProfit() {
		displayGrossProfit = mySharedPreferences.getBoolean("displayGrossProfit", false);
		return displayGrossProfit;
	}

	public void setMasterSyncDate(String masterSyncDate) {
		this.masterSyncDate = masterSyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("masterSyncDate", masterSyncDate);
		editor.commit();
	}

	public String getProductSyncDate() {
		productSyncDate = mySharedPreferences.getString("productSyncDate", "NEVER");
		return productSyncDate;
	}

	public void setProductSyncDate(String productSyncDate) {
		this.productSyncDate = productSyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("productSyncDate", productSyncDate);
		editor.commit();
	}

	public String getOpenARSyncDate() {
		openARSyncDate = mySharedPreferences.getString("openARSyncDate", "NEVER");
		return openARSyncDate;
	}

	public void setOpenARSyncDate(String openARSyncDate) {
		this.openARSyncDate = openARSyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("openARSyncDate", openARSyncDate);
		editor.commit();
	}

	public String getSalesHistorySyncDate() {
		salesHistorySyncDate = mySharedPreferences.getString("salesHistorySyncDate", "NEVER");
		return salesHistorySyncDate;
	}

	public void setSalesHistorySyncDate(String salesHistorySyncDate) {
		this.salesHistorySyncDate = salesHistorySyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("salesHistorySyncDate", salesHistorySyncDate);
		editor.commit();
	}

	public String getPriceSyncDate() {
		priceSyncDate = mySharedPreferences.getString("priceSyncDate", "NEVER");
		return priceSyncDate;
	}

	public void setPriceSyncDate(String priceSyncDate) {
		this.priceSyncDate = priceSyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("priceSyncDate", priceSyncDate);
		editor.commit();
	}

	public String getInventorySyncDate() {
		inventorySyncDate = mySharedPreferences.getString("inventorySyncDate", "NEVER");
		return inventorySyncDate;
	}

	public void setInventorySyncDate(String inventorySyncDate) {
		this.inventorySyncDate = inventorySyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("inventorySyncDate", inventorySyncDate);
		editor.commit();
	}

	public String getCompany() {
		company = mySharedPreferences.getString("company", "");
		return company;
	}

	public String getCustomerId() {
		customerId = mySharedPreferences.getString("customerId", "");
		return customerId;
	}

	public String getShiptoId() {
		shiptoId = mySharedPreferences.getString("shiptoId", "");
		return shiptoId;
	}

	public String getAccountDocid() {
		// Returns "0" when no account has been chosen.
		accountDocid = mySharedPreferences.getString("accountDocid", "0");
		return accountDocid;
	}

	/**
	 * Stores the selected account in one commit. The "company" key is shared with setUserInfo, so
	 * choosing an account replaces the profile's company until the next login writes it back.
	 */
	public void setAccount(String company, String customerId, String shiptoId, String accountDocid) {
		this.company = company;
		this.customerId = customerId;
		this.shiptoId = shiptoId;
		this.accountDocid = accountDocid;
		Editor editor = mySharedPreferences.edit();
		editor.putString("company", company);
		editor.putString("customerId", customerId);
		editor.putString("shiptoId", shiptoId);
		editor.putString("accountDocid", accountDocid);
		editor.commit();
	}

	public String getDepartment() {
		department = mySharedPreferences.getString("department", "");
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
		Editor editor = mySharedPreferences.edit();
		editor.putString("department", department);
		editor.commit();
	}
	
	public boolean isUserPriceOverride() {
		userPriceOverride = mySharedPreferences.getBoolean("userPriceOverride", false);
		return userPriceOverride;
	}

	public boolean isUserDisplayGP() {
		userDisplayGP = mySharedPreferences.getBoolean("userDisplayGP", false);
		return userDisplayGP;
	}

	public int getDaysKeepHistory() {
		// Keeps 15 days of history unless the user has saved another value through setUserSetting.
		daysKeepHistory = mySharedPreferences.getInt("daysKeepHistory", 15);
		return daysKeepHistory;
	}

	public boolean isAskSignature() {
		askSignature = mySharedPreferences.getBoolean("askSignature", false);
		return askSignature;
	}

	public boolean isAskCRSignature() {
		askCRSignature = mySharedPreferences.getBoolean("askCRSignature", false);
		return askCRSignature;
	}

	public boolean isAuthorizedToArInq() {
		authorizedToArInq = mySharedPreferences.getBoolean("authorizedToArInq", false);
		return authorizedToArInq;
	}

	public boolean isGroupItems() {
		// Item grouping is on by default, unlike most boolean settings here.
		groupItems = mySharedPreferences.getBoolean("groupItems", true);
		return groupItems;
	}

	public boolean isDrillCategory() {
		drillCategory = mySharedPreferences.getBoolean("drillCategory", false);
		return drillCategory;
	}

	public String getScanProduct() {
		scanProduct = mySharedPreferences.getString("scanProduct", "Both");
		return scanProduct;
	}

	public boolean isScanAutoUpdate() {
		// The stored default is true even though the field starts as false.
		scanAutoUpdate = mySharedPreferences.getBoolean("scanAutoUpdate", true);
		return scanAutoUpdate;
	}

	public boolean isAutoPrintReceipt() {
		autoPrintReceipt = mySharedPreferences.getBoolean("autoPrintReceipt", false);
		return autoPrintReceipt;
	}

	/**
	 * Precedence: the multiple-UOM resource flag wins first, then the stored return mode, and only
	 * then the resource flag or the in-memory value from setAddToShoppingCart. For example, with
	 * return mode on and the resource flag false, the result is still true.
	 */
	public boolean isAddToShoppingCart() {
		if (allowMultipleUom)
			return true;
		if (isReturnMode())
			return true;
		return addToShoppingCart;
	}

	/**
	 * Changes only this instance's field; nothing is written, so a new instance starts again from
	 * the resource value.
	 */
	public void setAddToShoppingCart(boolean addToShoppingCart) {
		this.addToShoppingCart = addToShoppingCart;
	}

	/**
	 * Saves all user-adjustable settings in a single commit, including the user-level
	 * price-override and gross-profit keys that setUserInfo seeded. The scan mode is trimmed
	 * before storing, so " Both " is saved as "Both".
	 */
	public void setUserSetting(Preference preference) {
		Editor editor = mySharedPreferences.edit();
		
		editor.putInt("daysKeepHistory", preference.getDaysKeepHistory());
		editor.putBoolean("userPriceOverride", preference.isUserPriceOverride());
		editor.putBoolean("userDisplayGP", preference.isUserDisplayGP());
		editor.putBoolean("askSignature", preference.isAskSignature());
		editor.putBoolean("askCRSignature", preference.isAskCRSignature());
		editor.putBoolean("groupItems", preference.isGroupItems());
		editor.putBoolean("drillCategory", preference.isDrillCategory());
		editor.putString("scanProduct", preference.getScanProduct().trim());
		editor.putBoolean("scanAutoUpdate", preference.isScanAutoUpdate());
		editor.putBoolean("autoPrintReceipt", preference.isAutoPrintReceipt());
		
		editor.commit();
	}

	/**
	 * Holds whatever string the caller saved; an empty string means none has been saved yet.
	 */
	public String getLastAppVersionCheck() {
		lastAppVersionCheck = mySharedPreferences.getString("lastAppVersionCheck", "");
		return lastAppVersionCheck;
	}

	public void setLastAppVersionCheck(String lastAppVersionCheck) {
		this.lastAppVersionCheck = lastAppVersionCheck;
		Editor editor = mySharedPreferences.edit();
		editor.putString("lastAppVersionCheck", lastAppVersionCheck);
		editor.commit();
	}

	public String getPassword() {
		password = mySharedPreferences.getString("password", "");
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		Editor editor = mySharedPreferences.edit();
		editor.putString("password", password);
		editor.commit();
	}

	public boolean isLoggedOut() {
		loggedOut = mySharedPreferences.getBoolean("loggedOut", false);
		return loggedOut;
	}

	public void setLoggedOut(boolean loggedOut) {
		this.loggedOut = loggedOut;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("loggedOut", loggedOut);
		editor.commit();
	}

	public String getPrinterMacAddress() {
		printerMacAddress = mySharedPreferences.getString("printerMacAddress", "");
		return printerMacAddress;
	}

	public void setPrinterMacAddress(String printerMacAddress) {
		this.printerMacAddress = printerMacAddress;
		Editor editor = mySharedPreferences.edit();
		editor.putString("printerMacAddress", printerMacAddress);
		editor.commit();
	}

	public String getTaxAmount() {
		taxAmount = mySharedPreferences.getString("taxAmount", "");
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
		Editor editor = mySharedPreferences.edit();
		editor.putString("taxAmount", taxAmount);
		editor.commit();
	}

	/**
	 * Each server-date pair stores the caller's string unchanged and reads back "0" until the
	 * first save.
	 */
	public String getInventoryServerDate() {
		inventoryServerDate = mySharedPreferences.getString("inventoryServerDate", "0");
		return inventoryServerDate;
	}

	public void setInventoryServerDate(String inventoryServerDate) {
		this.inventoryServerDate = inventoryServerDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("inventoryServerDate", inventoryServerDate);
		editor.commit();
	}

	public String getPriceListServerDate() {
		priceListServerDate = mySharedPreferences.getString("priceListServerDate", "0");
		return priceListServerDate;
	}

	public void setPriceListServerDate(String priceListServerDate) {
		this.priceListServerDate = priceListServerDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("priceListServerDate", priceListServerDate);
		editor.commit();
	}

	public String getProductServerDate() {
		productServerDate = mySharedPreferences.getString("productServerDate", "0");
		return productServerDate;
	}

	public void setProductServerDate(String productServerDate) {
		this.productServerDate = productServerDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("productServerDate", productServerDate);
		editor.commit();
	}

	public String getQuickOrderTimeStamp() {
		quickOrderTimeStamp = mySharedPreferences.getString("quickOrderTimeStamp", "");
		return quickOrderTimeStamp;
	}

	public void setQuickOrderTimeStamp(String quickOrderTimeStamp) {
		this.quickOrderTimeStamp = quickOrderTimeStamp;
		Editor editor = mySharedPreferences.edit();
		editor.putString("quickOrderTimeStamp", quickOrderTimeStamp);
		editor.commit();
	}

	public String getSalesReps() {
		salesReps = mySharedPreferences.getString("salesReps", "");
		return salesReps;
	}

	/**
	 * Reads as true until it is first written, so a fresh install reports a registration id change
	 * on its first check.
	 */
	public boolean isRegistrationIdChange() {
		registrationIdChange = mySharedPreferences.getBoolean("registrationIdChange", true);
		return registrationIdChange;
	}

	public void setRegistrationIdChange(boolean registrationIdChange) {
		this.registrationIdChange = registrationIdChange;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("registrationIdChange", registrationIdChange);
		editor.commit();
	}

	public String getRegId() {
		// Uses the PROPERTY_REG_ID key and returns an empty string when no id has been stored.
		regId = mySharedPreferences.getString(PROPERTY_REG_ID, "");
		return regId;
	}

	public String getRouteSyncDate() {
		routeSyncDate = mySharedPreferences.getString("routeSyncDate", "NEVER");
		return routeSyncDate;
	}

	public void setRouteSyncDate(String routeSyncDate) {
		this.routeSyncDate = routeSyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("routeSyncDate", routeSyncDate);
		editor.commit();
	}

	public String getTruckCode() {
		truckCode = mySharedPreferences.getString("truckCode", "");
		return truckCode;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
		Editor editor = mySharedPreferences.edit();
		editor.putString("truckCode", truckCode);
		editor.commit();
	}

	/**
	 * Serializes the whole object to JSON; checkDriverInfo later reads this value back to compare
	 * invoice sequences.
	 */
	public void setDriverInfo(DriverInfo driverInfo) {
		this.driverInfo = driverInfo;
		Gson gson = new Gson();
		Editor editor = mySharedPreferences.edit();
		editor.putString("driverInfo", gson.toJson(driverInfo));
		editor.commit();
	}

	/**
	 * Each call parses a new object from storage, so changes to a returned DriverInfo are lost
	 * unless they are passed back through setDriverInfo.
	 */
	public DriverInfo getDriverInfo() {
		Gson gson = new Gson();
		driverInfo = gson.fromJson(mySharedPreferences.getString("driverInfo", "{}"), DriverInfo.class);
		return driverInfo;
	}

	public String getPrinterPortName() {
		printerPortName = mySharedPreferences.getString("printerPortName", "");
		return printerPortName;
	}

	public void setPrinterPortName(String printerPortName) {
		this.printerPortName = printerPortName;
		Editor editor = mySharedPreferences.edit();
		editor.putString("printerPortName", printerPortName);
		editor.commit();
	}

	public String getPosPrinterMacAddress() {
		posPrinterMacAddress = mySharedPreferences.getString("posPrinterMacAddress", "");
		return posPrinterMacAddress;
	}

	public void setPosPrinterMacAddress(String posPrinterMacAddress) {
		this.posPrinterMacAddress = posPrinterMacAddress;
		Editor editor = mySharedPreferences.edit();
		editor.putString("posPrinterMacAddress", posPrinterMacAddress);
		editor.commit();
	}

	public String getPosPrinterPortName() {
		// Reads the "posPrinterName" key, the same one the setter below writes.
		posPrinterPortName = mySharedPreferences.getString("posPrinterName", "");
		return posPrinterPortName;
	}

	public void setPosPrinterPortName(String posPrinterPortName) {
		this.posPrinterPortName = posPrinterPortName;
		Editor editor = mySharedPreferences.edit();
		editor.putString("posPrinterName", posPrinterPortName);
		editor.commit();
	}

	public String getMobilePrinterMacAddress() {
		mobilePrinterMacAddress = mySharedPreferences.getString("mobilePrinterMacAddress", "");
		return mobilePrinterMacAddress;
	}

	public void setMobilePrinterMacAddress(String mobilePrinterMacAddress) {
		this.mobilePrinterMacAddress = mobilePrinterMacAddress;
		Editor editor = mySharedPreferences.edit();
		editor.putString("mobilePrinterMacAddress", mobilePrinterMacAddress);
		editor.commit();
	}

	public String getMobilePrinterPortName() {
		// Reads the "mobilePrinterName" key, matching the setter below.
		mobilePrinterPortName = mySharedPreferences.getString("mobilePrinterName", "");
		return mobilePrinterPortName;
	}

	public void setMobilePrinterPortName(String mobilePrinterPortName) {
		this.mobilePrinterPortName = mobilePrinterPortName;
		Editor editor = mySharedPreferences.edit();
		editor.putString("mobilePrinterName", mobilePrinterPortName);
		editor.commit();
	}

	/**
	 * Besides its own use, a true value here makes isAddToShoppingCart return true.
	 */
	public boolean isReturnMode() {
		returnMode = mySharedPreferences.getBoolean("returnMode", false);
		return returnMode;
	}

	public void setReturnMode(boolean returnMode) {
		this.returnMode = returnMode;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("returnMode", returnMode);
		editor.commit();
	}

	public boolean isUseItemNumber() {
		useItemNumber = mySharedPreferences.getBoolean("useItemNumber", false);
		return useItemNumber;
	}

	public void setUseItemNumber(boolean useItemNumber) {
		this.useItemNumber = useItemNumber;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("useItemNumber", useItemNumber);
		editor.commit();
	}

	public String getSalesDetailServerSyncDate() {
		// Unlike the other sync dates, this one reads back "0" rather than "NEVER" when it has
		// never been saved.
		salesDetailServerSyncDate = mySharedPreferences.getString("salesDetailServerSyncDate", "0");
		return salesDetailServerSyncDate;
	}

	public void setSalesDetailServerSyncDate(String salesDetailServerSyncDate) {
		this.salesDetailServerSyncDate = salesDetailServerSyncDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("salesDetailServerSyncDate", salesDetailServerSyncDate);
		editor.commit();
	}

	public String getAccountServerDate() {
		accountServerDate = mySharedPreferences.getString("accountServerDate", "0");
		return accountServerDate;
	}

	public void setAccountServerDate(String accountServerDate) {
		this.accountServerDate = accountServerDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("accountServerDate", accountServerDate);
		editor.commit();
	}

	public String getRouteDate() {
		// Returns "0" when no route date has been stored.
		routeDate = mySharedPreferences.getString("routeDate", "0");
		return routeDate;
	}

	public void setRouteDate(String routeDate) {
		this.routeDate = routeDate;
		Editor editor = mySharedPreferences.edit();
		editor.putString("routeDate", routeDate);
		editor.commit();
	}

	public boolean isPriceSyncSuccess() {
		// Each success getter returns true until its setter stores false, so a sync area that has
		// never run is not flagged as failed.
		priceSyncSuccess = mySharedPreferences.getBoolean("priceSyncSuccess", true);
		return priceSyncSuccess;
	}

	public void setPriceSyncSuccess(boolean priceSyncSuccess) {
		this.priceSyncSuccess = priceSyncSuccess;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("priceSyncSuccess", priceSyncSuccess);
		editor.commit();
	}

	public boolean isSalesHistorySyncSuccess() {
		salesHistorySyncSuccess = mySharedPreferences.getBoolean("salesHistorySyncSuccess", true);
		return salesHistorySyncSuccess;
	}

	public void setSalesHistorySyncSuccess(boolean salesHistorySyncSuccess) {
		this.salesHistorySyncSuccess = salesHistorySyncSuccess;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("salesHistorySyncSuccess", salesHistorySyncSuccess);
		editor.commit();
	}

	public boolean isMasterSyncSuccess() {
		masterSyncSuccess = mySharedPreferences.getBoolean("masterSyncSuccess", true);
		return masterSyncSuccess;
	}

	public void setMasterSyncSuccess(boolean masterSyncSuccess) {
		this.masterSyncSuccess = masterSyncSuccess;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("masterSyncSuccess", masterSyncSuccess);
		editor.commit();
	}

	public boolean isProductSyncSuccess() {
		productSyncSuccess = mySharedPreferences.getBoolean("productSyncSuccess", true);
		return productSyncSuccess;
	}

	public void setProductSyncSuccess(boolean productSyncSuccess) {
		this.productSyncSuccess = productSyncSuccess;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("productSyncSuccess", productSyncSuccess);
		editor.commit();
	}

	public boolean isInventorySyncSuccess() {
		inventorySyncSuccess = mySharedPreferences.getBoolean("inventorySyncSuccess", true);
		return inventorySyncSuccess;
	}

	public void setInventorySyncSuccess(boolean inventorySyncSuccess) {
		this.inventorySyncSuccess = inventorySyncSuccess;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("inventorySyncSuccess", inventorySyncSuccess);
		editor.commit();
	}

	public boolean isOpenARSyncSuccess() {
		openARSyncSuccess = mySharedPreferences.getBoolean("openARSyncSuccess", true);
		return openARSyncSuccess;
	}

	public void setOpenARSyncSuccess(boolean openARSyncSuccess) {
		this.openARSyncSuccess = openARSyncSuccess;
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("openARSyncSuccess", openARSyncSuccess);
		editor.commit();
	}
	
}
