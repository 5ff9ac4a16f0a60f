/*
 * Read-only record pairing a company with a payment type code and its description, each text
 * defaulting to empty.
 */
package com.talrorel.mobile.objects;

public class PaymentType {
    private String company = "";
    private String payType = "";
    private String payDesc = "";

    public String getCompany() {
        return company;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayDesc() {
        return payDesc;
    }
}
