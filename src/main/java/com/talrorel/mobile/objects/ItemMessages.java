/*
 * Holds one message for an item at a location: company, location, item, sequence, text and expiry
 * date, all as text behind getters. Each field starts empty.
 */
package com.talrorel.mobile.objects;

public class ItemMessages {
    private String company = "";
    private String location = "";
    private String item = "";
    /**
     * Sequence is text here, unlike Bid's int seq.
     */
    private String seq = "";
    private String message = "";
    private String expDate = "";

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    public String getItem() {
        return item;
    }

    public String getSeq() {
        return seq;
    }

    public String getMessage() {
        return message;
    }

    public String getExpDate() {
        return expDate;
    }
}
