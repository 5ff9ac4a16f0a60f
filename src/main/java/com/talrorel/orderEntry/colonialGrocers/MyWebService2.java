package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.MyWebService2.
 */
public class MyWebService2 extends com.talrorel.mobile.MyWebService2 {
}
