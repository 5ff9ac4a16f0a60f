/*
 * Pairs a location code with an order quantity, both held as strings, so callers must parse
 * orderQty before doing arithmetic with it.
 */
package com.talrorel.mobile.objects;

public class OrderByLocation {
	private String orderQty = "";
	private String locationCode = "";

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(String orderQty) {
		this.orderQty = orderQty;
	}
}
