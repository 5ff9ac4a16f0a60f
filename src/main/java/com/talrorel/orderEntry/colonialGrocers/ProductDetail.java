package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ProductDetail.
 */
public class ProductDetail extends com.talrorel.mobile.ProductDetail {
}
