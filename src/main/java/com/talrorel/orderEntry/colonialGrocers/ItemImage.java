package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ItemImage.
 */
public class ItemImage extends com.talrorel.mobile.ItemImage {
}
