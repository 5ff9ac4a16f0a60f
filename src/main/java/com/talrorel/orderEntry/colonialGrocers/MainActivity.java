package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.MainActivity.
 */
public class MainActivity extends com.talrorel.mobile.MainActivity {
}
