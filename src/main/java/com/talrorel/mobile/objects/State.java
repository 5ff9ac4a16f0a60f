/*
 * Read-only record of a company's state code and its desc text, each defaulting to an empty
 * string.
 */
package com.talrorel.mobile.objects;

public class State {
    private String company = "";
    private String code = "";
    private String desc = "";

    public String getCompany() {
        return company;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
