/*
 * Read-only record keyed by company, salesrep, year and month, all ints that read 0 when unset,
 * with netAmount as a Double defaulting to 0.0; no method here assigns them.
 */
package com.talrorel.mobile.objects;

/**
 * Net sales of one rep for one month.
 */
public class RepSalesData {
    private int company = 0;
    private int salesrep = 0;
    private int year = 0;
    private int month = 0;
    private Double netAmount = 0.0;

    public int getCompany() {
        return company;
    }

    public int getSalesrep() {
        return salesrep;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public Double getNetAmount() {
        return netAmount;
    }
}
