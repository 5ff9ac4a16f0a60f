/*
 * Pairs one uom string, empty by default, with its cnvFactor, a primitive double that starts at
 * 0.0 and cannot be null.
 */
package com.talrorel.mobile.objects;

public class ProductUOM {
    private String uom = "";
    private double cnvFactor = 0.0;

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getCnvFactor() {
        return cnvFactor;
    }

    public void setCnvFactor(double cnvFactor) {
        this.cnvFactor = cnvFactor;
    }
}
