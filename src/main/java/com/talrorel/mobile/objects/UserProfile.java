/*
 * Holds one user's company, userId, userType, name and email, the SalesRep entries linked to that
 * user, and boolean flags such as allowPriceOverride and allowReturns. It also holds a priceMarkup
 * string, a dftAccount string and references to a CompanyInfo and a DriverInfo. It has no logic:
 * every flag starts false, text starts empty, and the two object references start null until their
 * setters are called.
 */
package com.talrorel.mobile.objects;

import java.util.ArrayList;

public class UserProfile {
    private String company = "";
    private String userId = "";
    private String userType = "";
    private String name = "";
    private String email = "";
    /**
     * Starts as an empty list. getLinkedReps returns this same list object, so callers that add to
     * it change the profile, and setLinkedReps replaces it by reference, null included.
     */
    private ArrayList<SalesRep> linkedReps = new ArrayList<>();
    /**
     * Each boolean flag defaults to false, so a profile built without calling the matching setter
     * reads false for it.
     */
    private boolean allowPriceOverride = false;
    private boolean displayGrossProfit = false;
    private boolean authorizedToArInq = false;
    private boolean allowDiscountOverride = false;
    /**
     * priceMarkup is kept as a String, so any numeric use needs parsing by the caller.
     */
    private String priceMarkup = "";
    /**
     * companyInfo starts null, so getCompanyInfo returns null until setCompanyInfo is called, and
     * callers must check before dereferencing it.
     */
    private CompanyInfo companyInfo = null;
    private String dftAccount = "";
    private boolean crtAccount = false;
    /**
     * driverInfo also starts null, and getDriverInfo returns null until setDriverInfo is called.
     */
    private DriverInfo driverInfo = null;
    private boolean allowReturns = false;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<SalesRep> getLinkedReps() {
        return linkedReps;
    }

    public void setLinkedReps(ArrayList<SalesRep> linkedReps) {
        this.linkedReps = linkedReps;
    }

    public boolean isAllowPriceOverride() {
        return allowPriceOverride;
    }

    public void setAllowPriceOverride(boolean allowPriceOverride) {
        this.allowPriceOverride = allowPriceOverride;
    }

    public boolean isDisplayGrossProfit() {
        return displayGrossProfit;
    }

    public void setDisplayGrossProfit(boolean displayGrossProfit) {
        this.displayGrossProfit = displayGrossProfit;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    public boolean isAuthorizedToArInq() {
        return authorizedToArInq;
    }

    public void setAuthorizedToArInq(boolean authorizedToArInq) {
        this.authorizedToArInq = authorizedToArInq;
    }

    public String getDftAccount() {
        return dftAccount;
    }

    public void setDftAccount(String dftAccount) {
        this.dftAccount = dftAccount;
    }

    public boolean isCrtAccount() {
        return crtAccount;
    }

    public void setCrtAccount(boolean crtAccount) {
        this.crtAccount = crtAccount;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isAllowDiscountOverride() {
        return allowDiscountOverride;
    }

    public void setAllowDiscountOverride(boolean allowDiscountOverride) {
        this.allowDiscountOverride = allowDiscountOverride;
    }

    public String getPriceMarkup() {
        return priceMarkup;
    }

    public void setPriceMarkup(String priceMarkup) {
        this.priceMarkup = priceMarkup;
    }

    public boolean isAllowReturns() {
        return allowReturns;
    }

    public void setAllowReturns(boolean allowReturns) {
        this.allowReturns = allowReturns;
    }
}
