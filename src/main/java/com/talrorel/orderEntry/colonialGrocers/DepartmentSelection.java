package com.talrorel.orderEntry.colonialGrocers;

/**
 * Adds no members; all behavior comes from com.talrorel.mobile.DepartmentSelection.
 */
public class DepartmentSelection extends com.talrorel.mobile.DepartmentSelection {
}
