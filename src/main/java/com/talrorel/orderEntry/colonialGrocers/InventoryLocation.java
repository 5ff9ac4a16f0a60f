package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.InventoryLocation.
 */
public class InventoryLocation extends com.talrorel.mobile.InventoryLocation {
}
