/*
 * Holds the result of a price lookup, filled field by field through setters: price, line price,
 * line discount, unit price, price source and code, and a promotion expiry. Prices are boxed
 * Doubles starting at 0.0, strings start empty, and the expiry is an int starting at 0.
 */
package com.talrorel.mobile.objects;

/**
 * The offline price found by ProductDb.getPrice; unitPrice is set for weight-priced items.
 */
public class ItemPrice {
    /**
     * Boxed, so a setter can store null, and unboxing that value throws.
     */
    private Double price = 0.0;
    private Double linePrice = 0.0;
    /**
     * Kept apart from linePrice; this class does not compute either from the other.
     */
    private Double lineDiscount = 0.0;
    private Double unitPrice = 0.0;
    private String priceSource = "";
    private String priceCode = "";
    /**
     * Plain int defaulting to 0; any date encoding is up to the code that sets it.
     */
    private int promoExpireDate = 0;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(String priceSource) {
        this.priceSource = priceSource;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public int getPromoExpireDate() {
        return promoExpireDate;
    }

    public void setPromoExpireDate(int promoExpireDate) {
        this.promoExpireDate = promoExpireDate;
    }
}
