package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.AnalyticsData.
 */
public class AnalyticsData extends com.talrorel.mobile.AnalyticsData {
}
