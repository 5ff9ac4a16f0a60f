package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.MyWebService1.
 */
public class MyWebService1 extends com.talrorel.mobile.MyWebService1 {
}
