/*
 * Read-only holder of a single int order number, 0 when unset.
 */
package com.talrorel.mobile.objects;

public class OrderStatusInfo {
    private int orderNo = 0;

    public int getOrderNo() {
        return orderNo;
    }
}
