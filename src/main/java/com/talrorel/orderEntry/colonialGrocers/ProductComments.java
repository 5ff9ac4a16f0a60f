package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ProductComments.
 */
public class ProductComments extends com.talrorel.mobile.ProductComments {
}
