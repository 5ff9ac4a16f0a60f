/*
 * Mutable record of company, customer, div, clss and item strings, each starting empty and set
 * without checks. There is no equals or hashCode override, so two instances with equal fields
 * count as different in collections.
 */
package com.talrorel.mobile.objects;

public class ItemRestriction {

	private String company = "";
	private String customer = "";
	private String div = "";
	private String clss = "";
	private String item = "";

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

	public String getDiv() {
		return div;
	}

	public void setDiv(String div) {
		this.div = div;
	}

	public String getClss() {
		return clss;
	}

	public void setClss(String clss) {
		this.clss = clss;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
