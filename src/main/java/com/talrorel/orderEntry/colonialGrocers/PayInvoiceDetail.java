package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.PayInvoiceDetail.
 */
public class PayInvoiceDetail extends com.talrorel.mobile.PayInvoiceDetail {
}
