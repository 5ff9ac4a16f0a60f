package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.DepositInformation.
 */
public class DepositInformation extends com.talrorel.mobile.DepositInformation {
}
