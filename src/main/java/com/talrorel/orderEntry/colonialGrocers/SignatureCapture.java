package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.SignatureCapture.
 */
public class SignatureCapture extends com.talrorel.mobile.SignatureCapture {
}
