package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.GcmIntentService.
 */
public class GcmIntentService extends com.talrorel.mobile.GcmIntentService {
}
