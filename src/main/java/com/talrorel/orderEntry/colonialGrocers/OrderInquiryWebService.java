package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderInquiryWebService.
 */
public class OrderInquiryWebService extends com.talrorel.mobile.OrderInquiryWebService {
}
