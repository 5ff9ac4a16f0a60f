package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.StoreSelection.
 */
public class StoreSelection extends com.talrorel.mobile.StoreSelection {
}
