/*
 * Mutable holder for a cart's header: company, customer and shipto keys, cart id and type, a
 * location code with its description, and an orderTotal. String fields start empty, orderTotal
 * starts at 0.0, and setters store their arguments unchanged.
 */
package com.talrorel.mobile.objects;

public class ShoppingCartHeader {
    private String company = "";
    private String customer = "";
    private String shipto = "";
    private String cartId = "";
    private String cartType = "";
    private String locCode = "";
    private String locDesc = "";
    /**
     * A boxed Double, so setOrderTotal(null) is accepted and getOrderTotal then returns null;
     * callers that unbox it should check for null first.
     */
    private Double orderTotal = 0.0;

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

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCartType() {
        return cartType;
    }

    public void setCartType(String cartType) {
        this.cartType = cartType;
    }

    public String getLocCode() {
        return locCode;
    }

    /**
     * locCode and locDesc are set independently; nothing keeps the description matching the code.
     */
    public void setLocCode(String locCode) {
        this.locCode = locCode;
    }

    public String getLocDesc() {
        return locDesc;
    }

    public void setLocDesc(String locDesc) {
        this.locDesc = locDesc;
    }

    public Double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
    }
}
