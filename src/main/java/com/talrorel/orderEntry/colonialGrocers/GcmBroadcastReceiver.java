package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.GcmBroadcastReceiver.
 */
public class GcmBroadcastReceiver extends com.talrorel.mobile.GcmBroadcastReceiver {
}
