/*
 * Mutable set of order figures held as boxed Doubles: subtotal, total cost, tax, discount amount
 * and percentage, order total and line count, each starting at 0.0. Setters store values
 * unchanged, and nothing here derives one figure from another.
 */
package com.talrorel.mobile.objects;

public class SummaryInfo {
    private Double subTotal = 0.0;
    private Double totalCost = 0.0;
    private Double tax = 0.0;
    private Double discount = 0.0;
    private Double discountPct = 0.0;
    private Double orderTotal = 0.0;
    /**
     * A count held as a Double, so it can take fractions or null; callers must keep it a whole
     * number themselves.
     */
    private Double lineCount = 0.0;

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(Double totalCost) {
        this.totalCost = totalCost;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getDiscountPct() {
        return discountPct;
    }

    /**
     * Any value, including null, is accepted; no range is enforced.
     */
    public void setDiscountPct(Double discountPct) {
        this.discountPct = discountPct;
    }

    public Double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public Double getLineCount() {
        return lineCount;
    }

    public void setLineCount(Double lineCount) {
        this.lineCount = lineCount;
    }
}
