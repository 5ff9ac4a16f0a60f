package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.PayInvoicesHistory.
 */
public class PayInvoicesHistory extends com.talrorel.mobile.PayInvoicesHistory {
}
