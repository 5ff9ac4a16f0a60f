/*
 * Mutable record of one order line: company, customer, ship-to, location and item strings, plus
 * order, backord and line identifiers, a unit of measure and three quantities. Each accessor reads
 * or overwrites one field, and no quantity is computed from another.
 */
package com.talrorel.mobile.objects;

public class OpenOrders {

	private String company = ""; 
	private String customer = ""; 
	private String shipto = ""; 
	private String location = ""; 
	private String itemNumber = ""; 
	/**
	 * order, backord and line are kept as strings, so numeric ordering or arithmetic on them is
	 * left to callers.
	 */
	private String order = ""; 
	private String backord = ""; 
	private String line = ""; 
	private String uom = ""; 
	/**
	 * The three quantities are independent primitive doubles: setting ordQty to 10 and shpQty to 7
	 * leaves bkoQty at 0.00 rather than 3 until setBkoQty is called.
	 */
	private double ordQty = 0.00; 
	private double shpQty = 0.00; 
	private double bkoQty = 0.00;
	/**
	 * ordDate and ordType are free text with no parsing or allowed set enforced here.
	 */
	private String ordDate = "";
	private String ordType = "";
	
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getCustomer() {
		return customer;
	}
	
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	
	public String getShipto() {
		return shipto;
	}
	
	public void setShipto(String shipto) {
		this.shipto = shipto;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getItemNumber() {
		return itemNumber;
	}
	
	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
	
	public String getOrder() {
		return order;
	}
	
	public void setOrder(String order) {
		this.order = order;
	}
	
	public String getBackord() {
		return backord;
	}
	
	public void setBackord(String backord) {
		this.backord = backord;
	}
	
	public String getLine() {
		return line;
	}
	
	public void setLine(String line) {
		this.line = line;
	}
	
	public String getUom() {
		return uom;
	}
	
	public void setUom(String uom) {
		this.uom = uom;
	}
	
	public double getOrdQty() {
		return ordQty;
	}
	
	public void setOrdQty(double ordQty) {
		this.ordQty = ordQty;
	}
	
	public double getShpQty() {
		return shpQty;
	}
	
	public void setShpQty(double shpQty) {
		this.shpQty = shpQty;
	}
	
	public double getBkoQty() {
		return bkoQty;
	}
	
	public void setBkoQty(double bkoQty) {
		this.bkoQty = bkoQty;
	}
	
	public String getOrdDate() {
		return ordDate;
	}
	
	public void setOrdDate(String ordDate) {
		this.ordDate = ordDate;
	}
	
	public String getOrdType() {
		return ordType;
	}
	
	public void setOrdType(String ordType) {
		this.ordType = ordType;
	}
	
}
