/*
 * Holds a company, customer, price group and sequence number behind getters only; unfilled fields
 * stay empty strings or zero, never null by default.
 */
package com.talrorel.mobile.objects;

public class Bid {
    private String company = "";
    private String customer = "";
    private String prcgroup = "";
    private int seq = 0;

    public String getCompany() {
        return company;
    }

    public String getCustomer() {
        return customer;
    }

    public String getPrcgroup() {
        return prcgroup;
    }

    public int getSeq() {
        return seq;
    }
}
