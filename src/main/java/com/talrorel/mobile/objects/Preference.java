/*
 * Holds one set of user preferences as boolean flags, a day count for history and a scan setting
 * string, each with a plain getter and setter and no validation.
 */
package com.talrorel.mobile.objects;

public class Preference {
	/**
	 * Starts at 0; the setter accepts any int, including negative values.
	 */
	private int daysKeepHistory = 0;
	private boolean userPriceOverride = false;
	private boolean userDisplayGP = false;
	/**
	 * askSignature and askCRSignature are separate flags with separate accessors; setting one
	 * leaves the other unchanged.
	 */
	private boolean askSignature = false;
	private boolean askCRSignature = false;
	/**
	 * groupItems and autoPrintReceipt are the only booleans that default to true; every other flag
	 * starts false.
	 */
	private boolean groupItems = true;
	private boolean drillCategory = false; 
	/**
	 * A String rather than a flag, starting empty; its accepted values are not limited by this
	 * class.
	 */
	private String scanProduct = "";
	private boolean scanAutoUpdate = false;
	private boolean autoPrintReceipt = true;
	
	public int getDaysKeepHistory() {
		return daysKeepHistory;
	}

	public void setDaysKeepHistory(int daysKeepHistory) {
		this.daysKeepHistory = daysKeepHistory;
	}

	public boolean isUserPriceOverride() {
		return userPriceOverride;
	}

	public void setUserPriceOverride(boolean userPriceOverride) {
		this.userPriceOverride = userPriceOverride;
	}

	public boolean isUserDisplayGP() {
		return userDisplayGP;
	}

	public void setUserDisplayGP(boolean userDisplayGP) {
		this.userDisplayGP = userDisplayGP;
	}

	public boolean isAskSignature() {
		return askSignature;
	}

	public void setAskSignature(boolean askSignature) {
		this.askSignature = askSignature;
	}

	public boolean isGroupItems() {
		return groupItems;
	}

	public void setGroupItems(boolean groupItems) {
		this.groupItems = groupItems;
	}

	public boolean isDrillCategory() {
		return drillCategory;
	}

	public void setDrillCategory(boolean drillCategory) {
		this.drillCategory = drillCategory;
	}

	public boolean isScanAutoUpdate() {
		return scanAutoUpdate;
	}

	public void setScanAutoUpdate(boolean scanAutoUpdate) {
		this.scanAutoUpdate = scanAutoUpdate;
	}

	public boolean isAutoPrintReceipt() {
		return autoPrintReceipt;
	}

	public void setAutoPrintReceipt(boolean autoPrintReceipt) {
		this.autoPrintReceipt = autoPrintReceipt;
	}

	public boolean isAskCRSignature() {
		return askCRSignature;
	}

	public void setAskCRSignature(boolean askCRSignature) {
		this.askCRSignature = askCRSignature;
	}

	public String getScanProduct() {
		return scanProduct;
	}

	public void setScanProduct(String scanProduct) {
		this.scanProduct = scanProduct;
	}

}
