package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderInquiry.
 */
public class OrderInquiry extends com.talrorel.mobile.OrderInquiry {
}
