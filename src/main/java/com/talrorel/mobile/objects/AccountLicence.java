/*
 * Holds one licence record as seven String fields, each with a plain getter and setter and an
 * empty-string default, so an unset field reads as an empty string rather than null. No accessor
 * validates or converts its value, and no field depends on another.
 */
package com.talrorel.mobile.objects;

public class AccountLicence {

    private String company = "";
    private String customer = "";
    private String shipto ="";
    private String commodity = "";
    private String taxAuthority = "";
    private String licence = "";
    /**
     * licExpiry is a String, not a date type, so any parsing or date comparison is left to
     * callers, and the empty default is what they see until a value is set.
     */
    private String licExpiry = "";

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

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getTaxAuthority() {
        return taxAuthority;
    }

    public void setTaxAuthority(String taxAuthority) {
        this.taxAuthority = taxAuthority;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getLicExpiry() {
        return licExpiry;
    }

    public void setLicExpiry(String licExpiry) {
        this.licExpiry = licExpiry;
    }


}
