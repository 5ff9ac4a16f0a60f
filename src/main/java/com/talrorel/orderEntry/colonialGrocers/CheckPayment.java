package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.CheckPayment.
 */
public class CheckPayment extends com.talrorel.mobile.CheckPayment {
}
