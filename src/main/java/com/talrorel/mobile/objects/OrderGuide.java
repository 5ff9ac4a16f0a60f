/*
 * Read-only record tying a company, a guide and an item to a seq value; all four are text and
 * start as empty strings.
 */
package com.talrorel.mobile.objects;

public class OrderGuide {
    private String company = "";
    private String guide = "";
    private String item = "";
    private String seq = "";

    public String getCompany() {
        return company;
    }

    public String getGuide() {
        return guide;
    }

    public String getItem() {
        return item;
    }

    public String getSeq() {
        return seq;
    }
}
