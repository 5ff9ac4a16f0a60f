package com.talrorel.orderEntry.colonialGrocers;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
