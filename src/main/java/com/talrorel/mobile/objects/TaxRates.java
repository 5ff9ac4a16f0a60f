/*
 * Holds a company and state with five tax percentages: an overall taxPercent and separate state,
 * county, loc1 and loc2 parts. All five are boxed Double starting at 0.0, so a setter can store
 * null, and a later unboxing would throw NullPointerException. Nothing here adds the four parts or
 * checks them against taxPercent; each value is returned exactly as set.
 */
package com.talrorel.mobile.objects;

public class TaxRates {
    private String company = "";
    private String state = "";
    private Double taxPercent = 0.0;
    private Double stateTaxPercent = 0.0;
    private Double countyTaxPercent = 0.0;
    private Double loc1taxPercent = 0.0;
    private Double loc2taxPercent = 0.0;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Double getStateTaxPercent() {
        return stateTaxPercent;
    }

    public void setStateTaxPercent(Double stateTaxPercent) {
        this.stateTaxPercent = stateTaxPercent;
    }

    public Double getCountyTaxPercent() {
        return countyTaxPercent;
    }

    public void setCountyTaxPercent(Double countyTaxPercent) {
        this.countyTaxPercent = countyTaxPercent;
    }

    public Double getLoc1taxPercent() {
        return loc1taxPercent;
    }

    public void setLoc1taxPercent(Double loc1taxPercent) {
        this.loc1taxPercent = loc1taxPercent;
    }

    public Double getLoc2taxPercent() {
        return loc2taxPercent;
    }

    public void setLoc2taxPercent(Double loc2taxPercent) {
        this.loc2taxPercent = loc2taxPercent;
    }

    public Double getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(Double taxPercent) {
        this.taxPercent = taxPercent;
    }
}
