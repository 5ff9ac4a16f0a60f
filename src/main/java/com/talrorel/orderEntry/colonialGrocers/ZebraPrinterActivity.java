package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ZebraPrinterActivity.
 */
public class ZebraPrinterActivity extends com.talrorel.mobile.ZebraPrinterActivity {
}
