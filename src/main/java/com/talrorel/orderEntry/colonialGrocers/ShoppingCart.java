package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ShoppingCart.
 */
public class ShoppingCart extends com.talrorel.mobile.ShoppingCart {
}
