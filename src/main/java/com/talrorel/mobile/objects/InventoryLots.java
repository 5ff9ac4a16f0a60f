/*
 * Mutable record of one lot of an item in a bin at a location, with receive and expiry dates as
 * text and three quantities as primitive doubles. Each accessor reads or overwrites one field
 * without validation.
 */
package com.talrorel.mobile.objects;

public class InventoryLots {

	private String company = "";
	private String location = "";
	private String item = "";
	private String bin = "";
	private String lot = "";
	private String sysLot = "";
	private String description = "";
	/**
	 * recvDate and expDate are strings that are never parsed here, so this class does not detect
	 * an expired lot.
	 */
	private String recvDate = "";
	private String expDate = "";
	private double onHandQty = 0.00;
	private double committedQty = 0.00;
	/**
	 * availQty is stored on its own; setting onHandQty to 10 and committedQty to 4 still leaves
	 * availQty at 0.00 until setAvailQty(6) is called.
	 */
	private double availQty = 0.00;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getSysLot() {
		return sysLot;
	}

	public void setSysLot(String sysLot) {
		this.sysLot = sysLot;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecvDate() {
		return recvDate;
	}

	public void setRecvDate(String recvDate) {
		this.recvDate = recvDate;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public double getOnHandQty() {
		return onHandQty;
	}

	public void setOnHandQty(double onHandQty) {
		this.onHandQty = onHandQty;
	}

	public double getCommittedQty() {
		return committedQty;
	}

	public void setCommittedQty(double committedQty) {
		this.committedQty = committedQty;
	}

	public double getAvailQty() {
		return availQty;
	}

	public void setAvailQty(double availQty) {
		this.availQty = availQty;
	}
}
