package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.PayInvoiceSummary.
 */
public class PayInvoiceSummary extends com.talrorel.mobile.PayInvoiceSummary {
}
