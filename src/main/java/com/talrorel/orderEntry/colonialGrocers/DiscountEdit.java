package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.DiscountEdit.
 */
public class DiscountEdit extends com.talrorel.mobile.DiscountEdit {
}
