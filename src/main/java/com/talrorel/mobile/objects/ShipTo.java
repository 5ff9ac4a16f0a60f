package com.talrorel.mobile.objects;

/** The ship-to address of an inquired order; the same fields as its bill-to. */
public class ShipTo extends BillTo {
}
