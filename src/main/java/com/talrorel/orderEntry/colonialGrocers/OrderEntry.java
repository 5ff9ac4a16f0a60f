package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.OrderEntry.
 */
public class OrderEntry extends com.talrorel.mobile.OrderEntry {
}
