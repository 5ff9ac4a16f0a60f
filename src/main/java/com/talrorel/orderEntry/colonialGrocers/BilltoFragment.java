package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.BilltoFragment.
 */
public class BilltoFragment extends com.talrorel.mobile.BilltoFragment {
}
