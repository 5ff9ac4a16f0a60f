package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.Message.
 */
public class Message extends com.talrorel.mobile.Message {
}
