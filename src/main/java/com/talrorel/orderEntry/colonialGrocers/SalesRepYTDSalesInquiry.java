package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.SalesRepYTDSalesInquiry.
 */
public class SalesRepYTDSalesInquiry extends com.talrorel.mobile.SalesRepYTDSalesInquiry {
}
