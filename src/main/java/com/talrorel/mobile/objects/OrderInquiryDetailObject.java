/*
 * Read-only order line: item, descriptions, uom, taxable flag, prices, discount, qtyShip and
 * qtyBo, plus a list of InventoryLots. writeToParcel writes the fields in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order. Apart
 * from that constructor no method here assigns the fields, so a plain new instance keeps its empty
 * and zero defaults.
 */
package com.talrorel.mobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One line of an inquired order. Parcelled to RepeatOrder; lotList does not travel.
 */
public class OrderInquiryDetailObject implements Parcelable {
    private boolean comment = false;
    private String itemNumber = "";
    private String description1 = "";
    private String description2 = "";
    private String uom = "";
    private String taxable = "";
    private Double discount = 0.0;
    private Double price = 0.0;
    private Double linePrice = 0.0;
    private Double extPrice = 0.0;
    private Double qtyShip = 0.0;
    private Double qtyBo = 0.0;
    private ArrayList<InventoryLots> lotList = new ArrayList<InventoryLots>();

    public OrderInquiryDetailObject() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the comment byte, five strings, then six
     * doubles; reordering either side shifts every later value. lotList is not read, so it stays
     * the fresh empty list from its initializer.
     */
    private OrderInquiryDetailObject(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        comment = in.readByte() != 0;
        itemNumber = in.readString();
        description1 = in.readString();
        description2 = in.readString();
        uom = in.readString();
        taxable = in.readString();
        discount = in.readDouble();
        price = in.readDouble();
        linePrice = in.readDouble();
        extPrice = in.readDouble();
        qtyShip = in.readDouble();
        qtyBo = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (comment ? 1 : 0));
        dest.writeString(itemNumber);
        dest.writeString(description1);
        dest.writeString(description2);
        dest.writeString(uom);
        dest.writeString(taxable);
        // writeDouble unboxes each Double, so a field holding null would throw here; the 0.0
        // defaults keep them non-null.
        dest.writeDouble(discount);
        dest.writeDouble(price);
        dest.writeDouble(linePrice);
        dest.writeDouble(extPrice);
        dest.writeDouble(qtyShip);
        dest.writeDouble(qtyBo);
    }

    public static final Parcelable.Creator<OrderInquiryDetailObject> CREATOR = new Parcelable.Creator<OrderInquiryDetailObject>() {
        public OrderInquiryDetailObject createFromParcel(Parcel in) {
            return new OrderInquiryDetailObject(in);
        }

        public OrderInquiryDetailObject[] newArray(int size) {
            return new OrderInquiryDetailObject[size];
        }
    };

    public boolean isComment() {
        return comment;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getUom() {
        return uom;
    }

    public String getTaxable() {
        return taxable;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getPrice() {
        return price;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public Double getExtPrice() {
        return extPrice;
    }

    public Double getQtyShip() {
        return qtyShip;
    }

    public Double getQtyBo() {
        return qtyBo;
    }

    /**
     * Returns the held list itself, so changes made through the result are seen by this object.
     */
    public ArrayList<InventoryLots> getLotList() {
        return lotList;
    }
}
