package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ShoppingCartSelection.
 */
public class ShoppingCartSelection extends com.talrorel.mobile.ShoppingCartSelection {
}
