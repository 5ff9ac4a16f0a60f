/*
 * Holds a department's company, id, name and division text behind getters, each starting as an
 * empty string.
 */
package com.talrorel.mobile.objects;

public class Department {
    private String company = "";
    private String id = "";
    private String name = "";
    private String divText = "";

    public String getCompany() {
        return company;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDivText() {
        return divText;
    }
}
