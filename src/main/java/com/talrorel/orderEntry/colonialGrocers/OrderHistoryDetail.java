package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderHistoryDetail.
 */
public class OrderHistoryDetail extends com.talrorel.mobile.OrderHistoryDetail {
}
