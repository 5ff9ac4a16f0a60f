package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.BaseActivity.
 */
public class BaseActivity extends com.talrorel.mobile.BaseActivity {
}
