package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.UnavailableItem.
 */
public class UnavailableItem extends com.talrorel.mobile.UnavailableItem {
}
