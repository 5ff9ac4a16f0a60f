/*
 * Plain mutable holder for one order header in an inquiry result, with a getter and setter per
 * field and no logic between them. Unlike OrderDetail it is not Parcelable. Its String fields and
 * orderTotal start as null rather than empty, and its int fields start at 0.
 */
package com.talrorel.mobile.objects;

public class OrderInquiryHeader {
	/**
	 * Every String here stays null until its setter runs, so callers that compare or display them
	 * must handle null.
	 */
	private String  status = null;
	private String statusDescription = null;
	private String type = null;
	private String typeDescription = null;
	private String company = null;
	private String customer = null;
	private String shipto = null;
	
	/**
	 * orderNo, backOrderCode and invoiceNo are ints, so 0 serves as the unset value and cannot be
	 * told apart from a real zero.
	 */
	private int orderNo = 0;
	private int backOrderCode = 0;
	private String poNumber = null;
	private String shiptoName = null;
	
	/**
	 * The three dates are plain ints; no conversion or validation happens here, so each holds
	 * exactly what its setter was given.
	 */
	private int orderDate = 0;
	private int pickDate = 0;
	private int shipDate = 0;
	
	/**
	 * Boxed Double left null until set; unboxing getOrderTotal() into a double before
	 * setOrderTotal runs throws NullPointerException.
	 */
	private Double orderTotal = null;
	
	private int invoiceNo = 0;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}

	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public int getBackOrderCode() {
		return backOrderCode;
	}
	public void setBackOrderCode(int backOrderCode) {
		this.backOrderCode = backOrderCode;
	}
	public String getPoNumber() {
		return poNumber;
	}
	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}
	public String getShiptoName() {
		return shiptoName;
	}
	public void setShiptoName(String shiptoName) {
		this.shiptoName = shiptoName;
	}
	public int getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(int orderDate) {
		this.orderDate = orderDate;
	}
	public int getPickDate() {
		return pickDate;
	}
	public void setPickDate(int pickDate) {
		this.pickDate = pickDate;
	}
	public int getShipDate() {
		return shipDate;
	}
	public void setShipDate(int shipDate) {
		this.shipDate = shipDate;
	}
	public Double getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(Double orderTotal) {
		this.orderTotal = orderTotal;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getTypeDescription() {
		return typeDescription;
	}
	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}
	
	public int getInvoiceNo() {
		return invoiceNo;
	}
	public void setInvoiceNo(int invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

}
