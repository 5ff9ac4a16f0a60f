package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.PurchaseHistory.
 */
public class PurchaseHistory extends com.talrorel.mobile.PurchaseHistory {
}
