package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.SalesSummary.
 */
public class SalesSummary extends com.talrorel.mobile.SalesSummary {
}
