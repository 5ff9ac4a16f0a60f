package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.RepeatOrder.
 */
public class RepeatOrder extends com.talrorel.mobile.RepeatOrder {
}
