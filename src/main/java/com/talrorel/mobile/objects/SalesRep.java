/*
 * Holds a sales rep's company and salesrep numbers, both int defaulting to 0, plus a name.
 * UserProfile keeps a list of these as linkedReps.
 */
package com.talrorel.mobile.objects;

public class SalesRep {
    private int company = 0;
    private int salesrep = 0;
    private String name = "";

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getSalesrep() {
        return salesrep;
    }

    public void setSalesrep(int salesrep) {
        this.salesrep = salesrep;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
