/*
 * Mutable holder pairing a driver string with two int values and a primary location; each accessor
 * reads or overwrites one field without checks.
 */
package com.talrorel.mobile.objects;

public class DriverInfo {
	// All Elements
	private int invPrefix = 0;
	private int lastUsedInv = 0;
	private String driver = "";
	/**
	 * primaryLoc has no initializer, so getPrimaryLoc returns null until it is set, unlike driver,
	 * which starts empty.
	 */
	private String primaryLoc;
	

	// Getters and setters

	public int getInvPrefix() {
		return invPrefix;
	}

	public void setInvPrefix(int invPrefix) {
		this.invPrefix = invPrefix;
	}

	public int getLastUsedInv() {
		return lastUsedInv;
	}

	public void setLastUsedInv(int lastUsedInv) {
		this.lastUsedInv = lastUsedInv;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getPrimaryLoc() {
		return primaryLoc;
	}

	public void setPrimaryLoc(String primaryLoc) {
		this.primaryLoc = primaryLoc;
	}
}
