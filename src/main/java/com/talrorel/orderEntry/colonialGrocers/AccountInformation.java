package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.AccountInformation.
 */
public class AccountInformation extends com.talrorel.mobile.AccountInformation {
}
