package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.ZebraPrinterSetup.
 */
public class ZebraPrinterSetup extends com.talrorel.mobile.ZebraPrinterSetup {
}
