/*
 * Read-only summary of an inquired order: dates and invoice number as ints, PO number, special
 * instruction, three comment lines, ship-via, and the money figures as Doubles. No method here
 * assigns a field, so an instance keeps its defaults of 0, 0.0 and "" unless the fields are filled
 * by other means, and no total is computed from its parts.
 */
package com.talrorel.mobile.objects;

public class OrderInquirySummary {
    /**
     * Dates are plain ints defaulting to 0; this class does no date conversion, so an unset date
     * reads as 0.
     */
    private int orderDate = 0;
    private int shipDate = 0;
    private int invoiceDate = 0;
    private int invoiceNo = 0;
    private String poNumber = "";
    private String specialInstruction = "";
    private String comment1 = "";
    private String comment2 = "";
    private String comment3 = "";
    private String shipVia = "";
    private Double materialTotal = 0.0;
    /**
     * Three percentage and amount pairs are stored side by side; nothing here derives an amount
     * from its percentage.
     */
    private Double discountPct1 = 0.0;
    private Double discountPct2 = 0.0;
    private Double discountPct3 = 0.0;
    private Double discount1 = 0.0;
    private Double discount2 = 0.0;
    private Double discount3 = 0.0;
    private Double handlingCharge = 0.0;
    private Double freight = 0.0;
    private Double miscCharge = 0.0;
    private Double tax = 0.0;
    /**
     * Stored as received, not summed from materialTotal, the discounts, the charges and tax.
     */
    private Double orderTotal = 0.0;
    private Double orderDeposit = 0.0;

    public int getOrderDate() {
        return orderDate;
    }

    public int getShipDate() {
        return shipDate;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public int getInvoiceNo() {
        return invoiceNo;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getSpecialInstruction() {
        return specialInstruction;
    }

    public String getComment1() {
        return comment1;
    }

    public String getComment2() {
        return comment2;
    }

    public String getComment3() {
        return comment3;
    }

    public String getShipVia() {
        return shipVia;
    }

    public Double getMaterialTotal() {
        return materialTotal;
    }

    public Double getDiscountPct1() {
        return discountPct1;
    }

    public Double getDiscountPct2() {
        return discountPct2;
    }

    public Double getDiscountPct3() {
        return discountPct3;
    }

    public Double getDiscount1() {
        return discount1;
    }

    public Double getDiscount2() {
        return discount2;
    }

    public Double getDiscount3() {
        return discount3;
    }

    public Double getHandlingCharge() {
        return handlingCharge;
    }

    public Double getFreight() {
        return freight;
    }

    public Double getMiscCharge() {
        return miscCharge;
    }

    public Double getTax() {
        return tax;
    }

    public Double getOrderTotal() {
        return orderTotal;
    }

    public Double getOrderDeposit() {
        return orderDeposit;
    }
}
