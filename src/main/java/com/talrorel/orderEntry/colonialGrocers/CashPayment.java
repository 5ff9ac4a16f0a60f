package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.CashPayment.
 */
public class CashPayment extends com.talrorel.mobile.CashPayment {
}
