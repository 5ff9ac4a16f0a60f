/*
 * Holds one account's data as a mutable bean of strings, boxed Double amounts, two booleans and
 * two lists, with one getter and one setter per field. Each accessor reads or writes its own field
 * directly, with no validation, conversion or derived value, so a caller reads back exactly what
 * was last stored. String fields start as empty strings and Double fields as 0.00, so an untouched
 * instance reads as blank and zero, while the two list fields start as null. No method touches a
 * second field, so there is no required call order and nothing keeps related values consistent
 * with each other.
 */
package com.talrorel.mobile.objects;

import java.util.ArrayList;

public class Account {

    /**
     * Every String field below starts as an empty string rather than null, so string methods can
     * be called on an unset field; a setter passed null removes that guarantee for its field.
     */
    private String status = "";
    private String docid = "";
    /**
     * company, customer and shipto are plain strings with no format check, so padding, case or
     * blank values pass through unchanged to whoever reads them.
     */
    private String company = "";
    private String customer = "";
    private String shipto = "";
    private String salesrep = "";
    /**
     * The c-prefixed fields from here to ccountry and the s-prefixed fields after them form two
     * parallel sets of name, three address lines, city, state, zip and country; setting one set
     * never changes the other.
     */
    private String cname = "";
    private String caddress1 = "";
    private String caddress2 = "";
    private String caddress3 = "";
    private String ccity = "";
    private String cstate = "";
    private String czip = "";
    private String ccountry = "";
    private String sname = "";
    private String saddress1 = "";
    /**
     * saddress3 is declared before saddress2, and its accessors also come first; declaration order
     * has no effect here, so each accessor still reads and writes only its own field.
     */
    private String saddress3 = "";
    private String saddress2 = "";
    private String scity = "";
    private String sstate = "";
    private String szip = "";
    private String scountry = "";
    /**
     * terms, termsDesc and exclTerms are stored separately and nothing here derives one from
     * another, so a caller that changes one must set the others itself.
     */
    private String terms = "";
    /**
     * location and originLocation are independent; setting location leaves originLocation as it
     * was, so a caller that needs both to match must set both.
     */
    private String location = "";
    private String originLocation = "";
    /**
     * priceclass, prcgroup, prcmatix and crcd are stored as given; none is checked against allowed
     * values or against the others.
     */
    private String priceclass = "";
    private String prcgroup = "";
    private String prcmatix = "";
    private String crcd = "";
    /**
     * The amount fields are boxed Double, not double, so a setter accepts null; reading such a
     * value into a primitive double, or doing arithmetic on it, then throws a
     * NullPointerException.
     */
    private Double curr = 0.00;
    private Double age1 = 0.00;
    private Double age2 = 0.00;
    private Double age3 = 0.00;
    private Double age4 = 0.00;
    /**
     * baldue is stored on its own and is never computed from curr, age1 to age4 or future;
     * changing any of those leaves baldue as it was.
     */
    private Double baldue = 0.00;
    private Double future = 0.00;
    private String pomn = "";
    private String termsDesc = "";
    private String exclTerms = "";
    /**
     * promoFlag, bestPrice and chrgFrt are Strings, not booleans, so any test on them is a string
     * comparison made by the caller, and the empty-string default matches no non-empty value.
     */
    private String promoFlag = "";
    private String bestPrice = "";
    private String chrgFrt = "";
    private String phone = "";
    /**
     * taxPercent is kept apart from stateTaxPercent, countyTaxPercent, loc1taxPercent and
     * loc2taxPercent; the class never adds the four parts, so taxPercent stays 0.00 until set even
     * when they are non-zero.
     */
    private Double taxPercent = 0.00;
    /**
     * The override fields repeat the address layout with Addr1 to Addr3, city, state, zipcode and
     * country; they start empty and are never filled from the c- or s-prefixed fields by this
     * class.
     */
    private String overrideName = "";
    private String overrideAddr1 = "";
    private String overrideAddr2 = "";
    private String overrideAddr3 = "";
    private String overrideCity = "";
    private String overrideState = "";
    private String overrideZipcode = "";
    private String overrideCountry = "";
    /**
     * The oBillTo fields form a further address set that also carries phone, email and tax id;
     * like the override set, they start empty and change only through their own setters.
     */
    private String oBillToName = "";
    private String oBillToAddr1 = "";
    private String oBillToAddr2 = "";
    private String oBillToAddr3 = "";
    private String oBillToCity = "";
    private String oBillToState = "";
    private String oBillToZipcode = "";
    private String oBillToCountry = "";
    private String oBillToPhone = "";
    private String oBillToEmail = "";
    private String oBillToTaxId = "";
    /**
     * ordDiscount and orginOrdDiscount are separate fields; setting one never changes the other,
     * so each starts at 0.00 and stays as last set.
     */
    private Double ordDiscount = 0.00;
    private Double orginOrdDiscount = 0.00;
    private Double stateTaxPercent = 0.00;
    private Double countyTaxPercent = 0.00;
    private Double loc1taxPercent = 0.00;
    private Double loc2taxPercent = 0.00;
    private String orderGuide = "";
    /**
     * creditLimit, openOrdAmt and pastDueAmount are only stored here; this class holds the numbers
     * but performs no comparison or credit test with them.
     */
    private Double creditLimit = 0.00;
    /**
     * creditCheck is the only field that starts true, so a new instance reports isCreditCheck() as
     * true until setCreditCheck(false) is called.
     */
    private boolean  creditCheck = true;
    private Double openOrdAmt = 0.00;
    /**
     * hasShoppingCart starts false and is a primitive, so unlike the Double fields it can never be
     * null.
     */
    private boolean hasShoppingCart = false;
    private String email  = "";
    /**
     * routeList starts null, not empty, so a caller must check for null before iterating or
     * adding; the getter hands out the stored list itself, so edits through it change this
     * account's list.
     */
    private ArrayList<RouteStop> routeList = null;
    private Double pastDueAmount = 0.00;
    /**
     * bidList follows the same rule as routeList: null until set, and the stored list object is
     * shared with whoever set or fetched it.
     */
    private ArrayList<String> bidList =  null;

    public Double getPastDueAmount() {
        return pastDueAmount;
    }

    /**
     * Accepts null like every Double setter; a later getPastDueAmount then returns null rather
     * than 0.00.
     */
    public void setPastDueAmount(Double pastDueAmount) {
        this.pastDueAmount = pastDueAmount;
    }

    /**
     * Returns the stored reference, which is null on a new instance; no copy is made, so a caller
     * that adds to it changes the list this account holds.
     */
    public ArrayList<String> getBidList() {
        return bidList;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * through getBidList.
     */
    public void setBidList(ArrayList<String> bidList) {
        this.bidList = bidList;
    }

    public ArrayList<RouteStop> getRouteList() {
        return routeList;
    }

    /**
     * Same sharing rule as setBidList: the caller's list is kept as is, and passing null returns
     * the field to its starting state.
     */
    public void setRouteList(ArrayList<RouteStop> routeList) {
        this.routeList = routeList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getSalesrep() {
        return salesrep;
    }

    public void setSalesrep(String salesrep) {
        this.salesrep = salesrep;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCaddress1() {
        return caddress1;
    }

    public void setCaddress1(String caddress1) {
        this.caddress1 = caddress1;
    }

    public String getCaddress2() {
        return caddress2;
    }

    public void setCaddress2(String caddress2) {
        this.caddress2 = caddress2;
    }

    public String getCaddress3() {
        return caddress3;
    }

    public void setCaddress3(String caddress3) {
        this.caddress3 = caddress3;
    }

    public String getCcity() {
        return ccity;
    }

    public void setCcity(String ccity) {
        this.ccity = ccity;
    }

    public String getCstate() {
        return cstate;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public String getCzip() {
        return czip;
    }

    public void setCzip(String czip) {
        this.czip = czip;
    }

    public String getCcountry() {
        return ccountry;
    }

    public void setCcountry(String ccountry) {
        this.ccountry = ccountry;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSaddress1() {
        return saddress1;
    }

    public void setSaddress1(String saddress1) {
        this.saddress1 = saddress1;
    }

    public String getSaddress3() {
        return saddress3;
    }

    public void setSaddress3(String saddress3) {
        this.saddress3 = saddress3;
    }

    public String getSaddress2() {
        return saddress2;
    }

    public void setSaddress2(String saddress2) {
        this.saddress2 = saddress2;
    }

    public String getScity() {
        return scity;
    }

    public void setScity(String scity) {
        this.scity = scity;
    }

    public String getSstate() {
        return sstate;
    }

    public void setSstate(String sstate) {
        this.sstate = sstate;
    }

    public String getSzip() {
        return szip;
    }

    public void setSzip(String szip) {
        this.szip = szip;
    }

    public String getScountry() {
        return scountry;
    }

    public void setScountry(String scountry) {
        this.scountry = scountry;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPriceclass() {
        return priceclass;
    }

    public void setPriceclass(String priceclass) {
        this.priceclass = priceclass;
    }

    public String getPrcgroup() {
        return prcgroup;
    }

    public void setPrcgroup(String prcgroup) {
        this.prcgroup = prcgroup;
    }

    public String getPrcmatix() {
        return prcmatix;
    }

    public void setPrcmatix(String prcmatix) {
        this.prcmatix = prcmatix;
    }

    public String getCrcd() {
        return crcd;
    }

    public void setCrcd(String crcd) {
        this.crcd = crcd;
    }

    public Double getCurr() {
        return curr;
    }

    /**
     * Each Double setter stores the boxed value as given; for example setCurr(null) followed by
     * double d = getCurr() fails with a NullPointerException on unboxing.
     */
    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getAge1() {
        return age1;
    }

    public void setAge1(Double age1) {
        this.age1 = age1;
    }

    public Double getAge2() {
        return age2;
    }

    public void setAge2(Double age2) {
        this.age2 = age2;
    }

    public Double getAge3() {
        return age3;
    }

    public void setAge3(Double age3) {
        this.age3 = age3;
    }

    public Double getAge4() {
        return age4;
    }

    public void setAge4(Double age4) {
        this.age4 = age4;
    }

    public Double getBaldue() {
        return baldue;
    }

    public void setBaldue(Double baldue) {
        this.baldue = baldue;
    }

    public Double getFuture() {
        return future;
    }

    public void setFuture(Double future) {
        this.future = future;
    }

    public String getPomn() {
        return pomn;
    }

    public void setPomn(String pomn) {
        this.pomn = pomn;
    }

    public String getTermsDesc() {
        return termsDesc;
    }

    public void setTermsDesc(String termsDesc) {
        this.termsDesc = termsDesc;
    }

    public String getExclTerms() {
        return exclTerms;
    }

    public void setExclTerms(String exclTerms) {
        this.exclTerms = exclTerms;
    }

    public String getPromoFlag() {
        return promoFlag;
    }

    public void setPromoFlag(String promoFlag) {
        this.promoFlag = promoFlag;
    }

    public String getBestPrice() {
        return bestPrice;
    }

    public void setBestPrice(String bestPrice) {
        this.bestPrice = bestPrice;
    }

    public String getChrgFrt() {
        return chrgFrt;
    }

    public void setChrgFrt(String chrgFrt) {
        this.chrgFrt = chrgFrt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(Double taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getOverrideName() {
        return overrideName;
    }

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public String getOverrideAddr1() {
        return overrideAddr1;
    }

    public void setOverrideAddr1(String overrideAddr1) {
        this.overrideAddr1 = overrideAddr1;
    }

    public String getOverrideAddr2() {
        return overrideAddr2;
    }

    public void setOverrideAddr2(String overrideAddr2) {
        this.overrideAddr2 = overrideAddr2;
    }

    public String getOverrideAddr3() {
        return overrideAddr3;
    }

    public void setOverrideAddr3(String overrideAddr3) {
        this.overrideAddr3 = overrideAddr3;
    }

    public String getOverrideCity() {
        return overrideCity;
    }

    public void setOverrideCity(String overrideCity) {
        this.overrideCity = overrideCity;
    }

    public String getOverrideState() {
        return overrideState;
    }

    public void setOverrideState(String overrideState) {
        this.overrideState = overrideState;
    }

    public String getOverrideZipcode() {
        return overrideZipcode;
    }

    public void setOverrideZipcode(String overrideZipcode) {
        this.overrideZipcode = overrideZipcode;
    }

    public String getOverrideCountry() {
        return overrideCountry;
    }

    public void setOverrideCountry(String overrideCountry) {
        this.overrideCountry = overrideCountry;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public void setOriginLocation(String originLocation) {
        this.originLocation = originLocation;
    }


    public Double getOrdDiscount() {
        return ordDiscount;
    }

    public void setOrdDiscount(Double ordDiscount) {
        this.ordDiscount = ordDiscount;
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

    public String getOrderGuide() {
        return orderGuide;
    }

    public void setOrderGuide(String orderGuide) {
        this.orderGuide = orderGuide;
    }

    public Double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Double creditLimit) {
        this.creditLimit = creditLimit;
    }

    /**
     * The is prefix follows the JavaBeans pattern for a primitive boolean, so bean introspection
     * sees a property named creditCheck.
     */
    public boolean isCreditCheck() {
        return creditCheck;
    }

    public void setCreditCheck(boolean creditCheck) {
        this.creditCheck = creditCheck;
    }

    public Double getOpenOrdAmt() {
        return openOrdAmt;
    }

    public void setOpenOrdAmt(Double openOrdAmt) {
        this.openOrdAmt = openOrdAmt;
    }

    /**
     * Under the same JavaBeans pattern this getter yields a property named hasShoppingCart,
     * matching the field.
     */
    public boolean isHasShoppingCart() {
        return hasShoppingCart;
    }

    public void setHasShoppingCart(boolean hasShoppingCart) {
        this.hasShoppingCart = hasShoppingCart;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    /**
     * The oBillTo accessors keep the lower-case o after get and set, so JavaBeans introspection
     * derives the property name oBillToName, matching the field.
     */
    public String getoBillToName() {
        return oBillToName;
    }

    public void setoBillToName(String oBillToName) {
        this.oBillToName = oBillToName;
    }

    public String getoBillToAddr1() {
        return oBillToAddr1;
    }

    public void setoBillToAddr1(String oBillToAddr1) {
        this.oBillToAddr1 = oBillToAddr1;
    }

    public String getoBillToAddr2() {
        return oBillToAddr2;
    }

    public void setoBillToAddr2(String oBillToAddr2) {
        this.oBillToAddr2 = oBillToAddr2;
    }

    public String getoBillToAddr3() {
        return oBillToAddr3;
    }

    public void setoBillToAddr3(String oBillToAddr3) {
        this.oBillToAddr3 = oBillToAddr3;
    }

    public String getoBillToCity() {
        return oBillToCity;
    }

    public void setoBillToCity(String oBillToCity) {
        this.oBillToCity = oBillToCity;
    }

    public String getoBillToState() {
        return oBillToState;
    }

    public void setoBillToState(String oBillToState) {
        this.oBillToState = oBillToState;
    }

    public String getoBillToZipcode() {
        return oBillToZipcode;
    }

    public void setoBillToZipcode(String oBillToZipcode) {
        this.oBillToZipcode = oBillToZipcode;
    }

    public String getoBillToCountry() {
        return oBillToCountry;
    }

    public void setoBillToCountry(String oBillToCountry) {
        this.oBillToCountry = oBillToCountry;
    }

    public String getoBillToPhone() {
        return oBillToPhone;
    }

    public void setoBillToPhone(String oBillToPhone) {
        this.oBillToPhone = oBillToPhone;
    }

    public String getoBillToEmail() {
        return oBillToEmail;
    }

    public void setoBillToEmail(String oBillToEmail) {
        this.oBillToEmail = oBillToEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Double getOrginOrdDiscount() {
        return orginOrdDiscount;
    }

    public void setOrginOrdDiscount(Double orginOrdDiscount) {
        this.orginOrdDiscount = orginOrdDiscount;
    }

    public String getoBillToTaxId() {
        return oBillToTaxId;
    }

    public void setoBillToTaxId(String oBillToTaxId) {
        this.oBillToTaxId = oBillToTaxId;
    }
}
