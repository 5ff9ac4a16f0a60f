/*
 * Carries one item's descriptive, packaging, weight, classification, pricing and image data as
 * fields behind getters and setters, with no computation of its own. Text fields start empty and
 * numbers start at zero, so a new instance reads as blank rather than null. The one collection,
 * uomList, holds ProductUOM entries that each pair a uom with a cnvFactor. The separate uom and
 * uomCnv fields are set independently, and nothing here keeps them in step with any list entry.
 */
package com.talrorel.mobile.objects;

import java.util.ArrayList;

public class Product {
    /**
     * Every String field defaults to an empty string. Setters store whatever they get, including
     * null, with no trimming or checking.
     */
    private String status = "";
    private String company = "";
    private String item = "";
    private String desc1 = "";
    private String desc2 = "";
    private String uom = "";
    /**
     * uomCnv, stdWeight and itemWeight are primitive double, so they can never be null and fall
     * back to 0.0. unitPrice and percentageOverCost are boxed Double and can become null through
     * their setters.
     */
    private double uomCnv = 0.0;
    private String pkgdesc = "";
    private String dept = "";
    private String pBook = "";
    private String pBookDesc = "";
    private String taxItem = "";
    private String indexString = "";
    private String innerPack = "";
    private String masterPack = "";
    /**
     * serialized stays false until setSerialized(true) is called.
     */
    private boolean serialized = false;
    private String weightType = "";
    private double stdWeight = 0.0;
    private String stdUom = "";
    private Double unitPrice = 0.0;
    private String div = "";
    private String cls = "";
    private String upc = "";
    private String docid = "";
    private String mfgName = "";
    private double itemWeight = 0.0;
    /**
     * Starts as an empty list, so getUomList returns a non-null list on a new instance unless
     * setUomList is later given null.
     */
    private ArrayList<ProductUOM> uomList = new ArrayList<>();
    private String smallImage = "";
    private String largeImage = "";
    private Double percentageOverCost = 0.0;
    private String rank = "";
    private String newItemExp = "";
    private String commodity = "";

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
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

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getPkgdesc() {
        return pkgdesc;
    }

    public void setPkgdesc(String pkgdesc) {
        this.pkgdesc = pkgdesc;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getpBook() {
        return pBook;
    }

    public void setpBook(String pBook) {
        this.pBook = pBook;
    }

    public String getpBookDesc() {
        return pBookDesc;
    }

    public void setpBookDesc(String pBookDesc) {
        this.pBookDesc = pBookDesc;
    }

    public String getTaxItem() {
        return taxItem;
    }

    public void setTaxItem(String taxItem) {
        this.taxItem = taxItem;
    }

    public String getIndexString() {
        return indexString;
    }

    public void setIndexString(String indexString) {
        this.indexString = indexString;
    }

    public String getInnerPack() {
        return innerPack;
    }

    public void setInnerPack(String innerPack) {
        this.innerPack = innerPack;
    }

    public String getMasterPack() {
        return masterPack;
    }

    public void setMasterPack(String masterPack) {
        this.masterPack = masterPack;
    }

    public boolean isSerialized() {
        return serialized;
    }

    public void setSerialized(boolean serialized) {
        this.serialized = serialized;
    }

    public String getWeightType() {
        return weightType;
    }

    public void setWeightType(String weightType) {
        this.weightType = weightType;
    }

    public double getStdWeight() {
        return stdWeight;
    }

    public void setStdWeight(double stdWeight) {
        this.stdWeight = stdWeight;
    }

    public String getStdUom() {
        return stdUom;
    }

    public void setStdUom(String stdUom) {
        this.stdUom = stdUom;
    }

    /**
     * Returns the boxed value. Assigning it to a double unboxes it, which throws
     * NullPointerException if null was stored through setUnitPrice.
     */
    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public double getUomCnv() {
        return uomCnv;
    }

    public void setUomCnv(double uomCnv) {
        this.uomCnv = uomCnv;
    }

    public String getMfgName() {
        return mfgName;
    }

    public void setMfgName(String mfgName) {
        this.mfgName = mfgName;
    }

    public double getItemWeight() {
        return itemWeight;
    }

    public void setItemWeight(double itemWeight) {
        this.itemWeight = itemWeight;
    }

    /**
     * Returns the list object held by this Product, not a copy. Adding or removing entries through
     * the result changes this Product's uomList directly.
     */
    public ArrayList<ProductUOM> getUomList() {
        return uomList;
    }

    /**
     * Keeps the passed list by reference, so later changes the caller makes to that list show up
     * here. Passing null makes getUomList return null.
     */
    public void setUomList(ArrayList<ProductUOM> uomList) {
        this.uomList = uomList;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    /**
     * Like unitPrice, this is a boxed Double whose 0.0 default lasts only until a setter stores
     * another value, null included.
     */
    public Double getPercentageOverCost() {
        return percentageOverCost;
    }

    public void setPercentageOverCost(Double percentageOverCost) {
        this.percentageOverCost = percentageOverCost;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getNewItemExp() {
        return newItemExp;
    }

    public void setNewItemExp(String newItemExp) {
        this.newItemExp = newItemExp;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }
}
