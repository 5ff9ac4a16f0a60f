package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.PayInvoices.
 */
public class PayInvoices extends com.talrorel.mobile.PayInvoices {
}
