/*
 * Read-only record of a company's route with fromDate and toDate; the dates are plain strings, so
 * no format or range check applies here.
 */
package com.talrorel.mobile.objects;

public class SalesRepRoute {
    private String company = "";
    private String route = "";
    private String fromDate = "";
    private String toDate = "";

    public String getCompany() {
        return company;
    }

    public String getRoute() {
        return route;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
