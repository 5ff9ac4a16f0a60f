/*
 * Holds two settings as primitives, a flag that starts false and an int day count that starts at
 * 0, so neither can be null; the setters accept any int, negatives included.
 */
package com.talrorel.mobile.objects;

public class CompanyARInterface {

    private boolean creditProcessing = false;
    private int daysPastDue = 0;

    public boolean isCreditProcessing() {
        return creditProcessing;
    }

    public void setCreditProcessing(boolean creditProcessing) {
        this.creditProcessing = creditProcessing;
    }

    public int getDaysPastDue() {
        return daysPastDue;
    }

    public void setDaysPastDue(int daysPastDue) {
        this.daysPastDue = daysPastDue;
    }
}
