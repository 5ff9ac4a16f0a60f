/*
 * Mutable holder for one set of order summary figures: descriptive strings, money totals split by
 * payment kind, and a count, a sync count and a total for each of four order kinds. Every getter
 * returns the field as stored and every setter overwrites it without checks, so callers may fill
 * and read it in any order. No total is computed from the others, so orderTotal stays at whatever
 * was last set even after the payment totals change.
 */
package com.talrorel.mobile.objects;

public class DailyOrderSummary {

	/**
	 * date is kept as text with no parsing or format check; it starts empty rather than null, as
	 * do orderType and paymentType.
	 */
	private String date = "";
	
	private String orderType = "";
	
	private String paymentType = "";
	
	/**
	 * All amounts are primitive doubles starting at 0.00, so no getter returns null and a summary
	 * nobody filled reads as zero rather than as missing.
	 */
	private double orderTotal = 0.00;
	
	private double orderCreditTotal = 0.00;
	
	private double orderCashTotal = 0.00;
	
	private double orderCheckTotal = 0.00;
	
	private double orderGiftCardTotal = 0.00;
	
	private double orderOfflinePaymentTotal = 0.00;
	
	/**
	 * Each order kind keeps its own trio of count, sync count and total; nothing ties
	 * regularSyncCount to regularCount, so a sync count above the count is accepted.
	 */
	private int regularCount = 0;
	
	private int regularSyncCount = 0;
	
	private double regularTotal = 0.00;
	
	private int quoteCount = 0;
	
	private int quoteSyncCount = 0;
	
	private double quoteTotal = 0.00;
	
	private int futureCount = 0;
	
	private int futureSyncCount = 0;
	
	private double futureTotal = 0.00;
	
	/**
	 * returnTotal is stored with whatever sign the caller gives; this class neither negates it nor
	 * subtracts it from orderTotal.
	 */
	private int returnCount = 0;
	
	private int returnSyncCount = 0;
	
	private double returnTotal = 0.00;

	public double getOrderCreditTotal() {
		return orderCreditTotal;
	}

	public void setOrderCreditTotal(double orderCreditTotal) {
		this.orderCreditTotal = orderCreditTotal;
	}

	public double getOrderCashTotal() {
		return orderCashTotal;
	}

	public void setOrderCashTotal(double orderCashTotal) {
		this.orderCashTotal = orderCashTotal;
	}

	public double getOrderCheckTotal() {
		return orderCheckTotal;
	}

	public void setOrderCheckTotal(double orderCheckTotal) {
		this.orderCheckTotal = orderCheckTotal;
	}

	public int getRegularCount() {
		return regularCount;
	}

	public void setRegularCount(int regularCount) {
		this.regularCount = regularCount;
	}

	public int getRegularSyncCount() {
		return regularSyncCount;
	}

	public void setRegularSyncCount(int regularSyncCount) {
		this.regularSyncCount = regularSyncCount;
	}

	public double getRegularTotal() {
		return regularTotal;
	}

	public void setRegularTotal(double regularTotal) {
		this.regularTotal = regularTotal;
	}

	public int getQuoteCount() {
		return quoteCount;
	}

	public void setQuoteCount(int quoteCount) {
		this.quoteCount = quoteCount;
	}

	public int getQuoteSyncCount() {
		return quoteSyncCount;
	}

	public void setQuoteSyncCount(int quoteSyncCount) {
		this.quoteSyncCount = quoteSyncCount;
	}

	public double getQuoteTotal() {
		return quoteTotal;
	}

	public void setQuoteTotal(double quoteTotal) {
		this.quoteTotal = quoteTotal;
	}

	public int getFutureCount() {
		return futureCount;
	}

	public void setFutureCount(int futureCount) {
		this.futureCount = futureCount;
	}

	public int getFutureSyncCount() {
		return futureSyncCount;
	}

	public void setFutureSyncCount(int futureSyncCount) {
		this.futureSyncCount = futureSyncCount;
	}

	public double getFutureTotal() {
		return futureTotal;
	}

	public void setFutureTotal(double futureTotal) {
		this.futureTotal = futureTotal;
	}

	public int getReturnCount() {
		return returnCount;
	}

	public void setReturnCount(int returnCount) {
		this.returnCount = returnCount;
	}

	public int getReturnSyncCount() {
		return returnSyncCount;
	}

	public void setReturnSyncCount(int returnSyncCount) {
		this.returnSyncCount = returnSyncCount;
	}

	public double getReturnTotal() {
		return returnTotal;
	}

	public void setReturnTotal(double returnTotal) {
		this.returnTotal = returnTotal;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public double getOrderTotal() {
		return orderTotal;
	}

	/**
	 * The setter overwrites rather than adds, so building a running total means reading, summing
	 * and setting, e.g. setOrderTotal(getOrderTotal() + 12.50) turns 30.00 into 42.50.
	 */
	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public double getOrderOfflinePaymentTotal() {
		return orderOfflinePaymentTotal;
	}

	public void setOrderOfflinePaymentTotal(double orderOfflinePaymentTotal) {
		this.orderOfflinePaymentTotal = orderOfflinePaymentTotal;
	}

	public double getOrderGiftCardTotal() {
		return orderGiftCardTotal;
	}

	public void setOrderGiftCardTotal(double orderGiftCardTotal) {
		this.orderGiftCardTotal = orderGiftCardTotal;
	}

}
