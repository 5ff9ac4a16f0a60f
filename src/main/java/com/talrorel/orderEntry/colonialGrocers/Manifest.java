/*
 * Holds one permission name as a string constant for code to reference.
 */
package com.talrorel.orderEntry.colonialGrocers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talrorel.orderEntry.permission.C2D_MESSAGE";
    }
}
