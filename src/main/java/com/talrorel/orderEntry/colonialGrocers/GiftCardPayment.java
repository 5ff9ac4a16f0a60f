package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.GiftCardPayment.
 */
public class GiftCardPayment extends com.talrorel.mobile.GiftCardPayment {
}
