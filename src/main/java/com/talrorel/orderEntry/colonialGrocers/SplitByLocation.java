package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.SplitByLocation.
 */
public class SplitByLocation extends com.talrorel.mobile.SplitByLocation {
}
