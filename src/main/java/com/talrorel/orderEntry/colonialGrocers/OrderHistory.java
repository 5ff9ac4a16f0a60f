package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderHistory.
 */
public class OrderHistory extends com.talrorel.mobile.OrderHistory {
}
