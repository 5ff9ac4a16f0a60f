package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.EmailInvoice.
 */
public class EmailInvoice extends com.talrorel.mobile.EmailInvoice {
}
