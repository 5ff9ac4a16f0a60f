/*
 * Packs an order header, its lines and its deposits together through setters only. No getters
 * exist, and all three fields stay null until set.
 */
package com.talrorel.mobile.objects;

import java.util.ArrayList;

/**
 * One order as posted by syncOrders: header, lines and deposits.
 */
public class Order {
    private OrderHeader orderHeader;
    /**
     * The list passed in is stored as is, not copied.
     */
    private ArrayList<OrderDetail> orderDetailList;
    private ArrayList<Deposit> depositList;

    public void setOrderHeader(OrderHeader orderHeader) {
        this.orderHeader = orderHeader;
    }

    public void setOrderDetailList(ArrayList<OrderDetail> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    public void setDepositList(ArrayList<Deposit> depositList) {
        this.depositList = depositList;
    }
}
