/*
 * Mutable record of one item at one location within a company: quantities, several cost figures,
 * three free text slots, two flags and a timestamp string. The numeric fields are boxed Double, so
 * any of them can hold null once a caller sets it, and each getter returns exactly what was set
 * with no rounding or defaulting. Nothing relates the fields to each other, so allLocQty is not
 * summed from onhand values and no cost is chosen from the others.
 */
package com.talrorel.mobile.objects;

public class Inventory {

	private String company = "";

	private String location = "";

	/**
	 * locationName alone among the strings starts as null, so code that prints or compares it
	 * needs a null check until setLocationName runs.
	 */
	private String locationName = null;

	private String item = "";

	/**
	 * The 0.00 defaults are boxed zeros; after setOnhand(null), a caller that unboxes getOnhand()
	 * into a double throws NullPointerException.
	 */
	private Double onhand = 0.00;

	private Double cost = 0.00;

	private Double qtyOnPo = 0.00;

	private Double allLocQty = 0.00;

	private Double lcost = 0.00;

	private Double ocost = 0.00;

	private Double stdcost = 0.00;

	private String extra1 = "";

	private String extra2 = "";

	private String extra3 = "";

	private Double orderQty = 0.00;
	
	/**
	 * defaultLoc and dropShip are primitive booleans, so they read false until set and can never
	 * be null.
	 */
	private boolean defaultLoc = false;// Default Location
	
	private boolean dropShip = false;
	
	/**
	 * timeStamp is plain text and is never parsed here, so its format is whatever the caller
	 * supplies.
	 */
	private String timeStamp = "";
	
	private Double marketCost = 0.00;
	
	private Double  salesRepCost = 0.00;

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

	public Double getOnhand() {
		return onhand;
	}

	public void setOnhand(Double onhand) {
		this.onhand = onhand;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public Double getQtyOnPo() {
		return qtyOnPo;
	}

	public void setQtyOnPo(Double qtyOnPo) {
		this.qtyOnPo = qtyOnPo;
	}

	public Double getAllLocQty() {
		return allLocQty;
	}

	public void setAllLocQty(Double allLocQty) {
		this.allLocQty = allLocQty;
	}

	public Double getLcost() {
		return lcost;
	}

	public void setLcost(Double lcost) {
		this.lcost = lcost;
	}

	public Double getOcost() {
		return ocost;
	}

	public void setOcost(Double ocost) {
		this.ocost = ocost;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getExtra3() {
		return extra3;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public Double getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(Double orderQty) {
		this.orderQty = orderQty;
	}

	public boolean isDefaultLoc() {
		return defaultLoc;
	}

	public void setDefaultLoc(boolean defaultLoc) {
		this.defaultLoc = defaultLoc;
	}

	public Double getStdcost() {
		return stdcost;
	}

	public void setStdcost(Double stdcost) {
		this.stdcost = stdcost;
	}

	public boolean isDropShip() {
		return dropShip;
	}

	public void setDropShip(boolean dropShip) {
		this.dropShip = dropShip;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Double getMarketCost() {
		return marketCost;
	}

	public void setMarketCost(Double marketCost) {
		this.marketCost = marketCost;
	}

	public Double getSalesRepCost() {
		return salesRepCost;
	}

	public void setSalesRepCost(Double salesRepCost) {
		this.salesRepCost = salesRepCost;
	}

}
