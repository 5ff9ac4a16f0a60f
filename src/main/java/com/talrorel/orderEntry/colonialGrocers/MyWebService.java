package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.MyWebService.
 */
public class MyWebService extends com.talrorel.mobile.MyWebService {
}
