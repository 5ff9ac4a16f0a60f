package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderInquiryDetail.
 */
public class OrderInquiryDetail extends com.talrorel.mobile.OrderInquiryDetail {
}
