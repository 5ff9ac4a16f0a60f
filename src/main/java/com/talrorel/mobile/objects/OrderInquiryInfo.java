/*
 * Groups the parts of one order inquiry result: a summary, the detail lines, bill-to and ship-to
 * records, tracking strings and deposits. It only stores references. No list is created here, so
 * each getter returns null until its setter runs, and setters keep the caller's list instead of
 * copying it.
 */
package com.talrorel.mobile.objects;

import java.util.ArrayList;

public class OrderInquiryInfo {
	/**
	 * Package access, so other classes in this package can read or replace these fields directly,
	 * bypassing the setters.
	 */
	OrderInquirySummary orderSummary;
	ArrayList<OrderInquiryDetailObject> orderDetailList;
	BillTo billTo;
	ShipTo shipTo;
	
	ArrayList<String> trackingInfo; 
	ArrayList<Deposit> depositSummary;
	
	public BillTo getBillTo() {
		return billTo;
	}

	public void setBillTo(BillTo billTo) {
		this.billTo = billTo;
	}

	public ShipTo getShipTo() {
		return shipTo;
	}

	public void setShipTo(ShipTo shipTo) {
		this.shipTo = shipTo;
	}

	public OrderInquirySummary getOrderSummary() {
		return orderSummary;
	}
	
	public void setOrderSummary(OrderInquirySummary orderSummary) {
		this.orderSummary = orderSummary;
	}
	
	public ArrayList<OrderInquiryDetailObject> getOrderDetailList() {
		return orderDetailList;
	}
	
	public void setOrderDetailList(ArrayList<OrderInquiryDetailObject> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public ArrayList<String> getTrackingInfo() {
		return trackingInfo;
	}

	public void setTrackingInfo(ArrayList<String> trackingInfo) {
		this.trackingInfo = trackingInfo;
	}

	public void setDepositSummary(ArrayList<Deposit> depositSummary) {
		this.depositSummary = depositSummary;
	}
	
	public ArrayList<Deposit> getDepositSummary() {
		return depositSummary;
	}
}
