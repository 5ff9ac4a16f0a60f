/*
 * Links a company's item and uom to one upc text. Only item and uom have setters; company and upc
 * can be read but not changed through this class.
 */
package com.talrorel.mobile.objects;

public class ProductUPC {
    private String company = "";
    private String item = "";
    private String uom = "";
    private String upc = "";

    public String getCompany() {
        return company;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getUpc() {
        return upc;
    }
}
