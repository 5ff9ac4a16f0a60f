package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.DataSync.
 */
public class DataSync extends com.talrorel.mobile.DataSync {
}
