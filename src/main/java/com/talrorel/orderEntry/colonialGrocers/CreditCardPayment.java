package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.CreditCardPayment.
 */
public class CreditCardPayment extends com.talrorel.mobile.CreditCardPayment {
}
