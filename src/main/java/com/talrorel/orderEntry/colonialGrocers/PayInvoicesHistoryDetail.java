package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.PayInvoicesHistoryDetail.
 */
public class PayInvoicesHistoryDetail extends com.talrorel.mobile.PayInvoicesHistoryDetail {
}
