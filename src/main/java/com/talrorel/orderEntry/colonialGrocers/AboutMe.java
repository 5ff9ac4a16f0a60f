package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.AboutMe.
 */
public class AboutMe extends com.talrorel.mobile.AboutMe {
}
