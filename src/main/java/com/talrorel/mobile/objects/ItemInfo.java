/*
 * Holds one item's price details for a unit of measure: price code and source, unit price, line
 * price, line discount and availability, behind getters only. Strings start empty and numbers
 * start at 0.0.
 */
package com.talrorel.mobile.objects;

/**
 * Price and availability of one item from getPrice or cartReprice.
 */
public class ItemInfo {
    private String docid = "";
    private String uom = "";
    private String priceCode = "";
    private String priceSource = "";
    /**
     * Boxed Double set to 0.0 by default; if parsing puts null here, unboxing it throws.
     */
    private Double price = 0.0;
    private Double linePrice = 0.0;
    private Double lineDiscount = 0.0;
    private Double availability = 0.0;

    public String getDocid() {
        return docid;
    }

    public String getUom() {
        return uom;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public Double getPrice() {
        return price;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public Double getAvailability() {
        return availability;
    }
}
