package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.S2kApp.
 */
public class S2kApp extends com.talrorel.mobile.S2kApp {
}
