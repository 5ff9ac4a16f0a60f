package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ShiptoFragment.
 */
public class ShiptoFragment extends com.talrorel.mobile.ShiptoFragment {
}
