package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.LotInformation.
 */
public class LotInformation extends com.talrorel.mobile.LotInformation {
}
