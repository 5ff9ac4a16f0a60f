package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.AnalyticsWebService.
 */
public class AnalyticsWebService extends com.talrorel.mobile.AnalyticsWebService {
}
