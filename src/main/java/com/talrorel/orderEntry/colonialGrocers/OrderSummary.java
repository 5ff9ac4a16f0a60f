package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderSummary.
 */
public class OrderSummary extends com.talrorel.mobile.OrderSummary {
}
