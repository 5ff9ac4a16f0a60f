package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ShiptoAddressEdit.
 */
public class ShiptoAddressEdit extends com.talrorel.mobile.ShiptoAddressEdit {
}
