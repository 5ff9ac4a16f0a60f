package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.UserPreferences.
 */
public class UserPreferences extends com.talrorel.mobile.UserPreferences {
}
