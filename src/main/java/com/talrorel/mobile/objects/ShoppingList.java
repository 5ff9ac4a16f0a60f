/*
 * Holds one customer item line: company, customer, shipTo and item keys, invoice and order
 * references, prices, quantities and a lotList of InventoryLots. It implements Parcelable so
 * Android can pass it between components. writeToParcel flattens sixteen fields in a fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * lotList is not part of that sequence, so it does not survive the trip.
 */
package com.talrorel.mobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShoppingList implements Parcelable {
    private String company = "";
    private String customer = "";
    private String shipTo = "";
    private String item = "";
    /**
     * invoiceDate is an int and the three price fields are boxed Double. writeToParcel unboxes the
     * Doubles, so storing null in any of them makes writeToParcel throw NullPointerException.
     */
    private int invoiceDate = 0;
    private Double lastSaleprice = 0.0;
    private Double lineDiscount = 0.0;
    private Double linePrice = 0.0;
    /**
     * Quantity fields are kept as Strings, so any arithmetic on them needs the caller to parse
     * them first.
     */
    private String soldQty = "";
    private String soldUom = "";
    private String order = "";
    private String backOrder = "";
    private String line = "";
    private String invoice = "";
    private String priceCode = "";
    private String returnQty = "";
    /**
     * Has no initializer, so lotList is null on a new instance until setLotList is called. It is
     * also null on any instance rebuilt from a Parcel.
     */
    private ArrayList<InventoryLots> lotList;

    /**
     * The public no-argument constructor leaves every field at its declared default.
     */
    public ShoppingList() {
    }

    /**
     * Reads sixteen values in exactly the order writeToParcel wrote them. Each read must match the
     * type of the write at the same position: readInt for invoiceDate, readDouble for the three
     * prices and readString elsewhere. Otherwise every later field reads misaligned data. Adding a
     * field means adding it at the same position in both methods.
     */
    private ShoppingList(Parcel in) {
        company = in.readString();
        customer = in.readString();
        shipTo = in.readString();
        item = in.readString();
        invoiceDate = in.readInt();
        lastSaleprice = in.readDouble();
        lineDiscount = in.readDouble();
        linePrice = in.readDouble();
        soldQty = in.readString();
        soldUom = in.readString();
        order = in.readString();
        backOrder = in.readString();
        line = in.readString();
        invoice = in.readString();
        priceCode = in.readString();
        returnQty = in.readString();
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getLastSaleprice() {
        return lastSaleprice;
    }

    public void setLastSaleprice(Double lastSaleprice) {
        this.lastSaleprice = lastSaleprice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public String getSoldQty() {
        return soldQty;
    }

    public void setSoldQty(String soldQty) {
        this.soldQty = soldQty;
    }

    public String getSoldUom() {
        return soldUom;
    }

    public void setSoldUom(String soldUom) {
        this.soldUom = soldUom;
    }

    public String getShipTo() {
        return shipTo;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(String backOrder) {
        this.backOrder = backOrder;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getReturnQty() {
        return returnQty;
    }

    public void setReturnQty(String returnQty) {
        this.returnQty = returnQty;
    }

    @Override
    public int describeContents() {
        // Zero means this parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. For example, invoiceDate is the
        // fifth value, written with writeInt and read back with readInt in fifth place.
        dest.writeString(company);
        dest.writeString(customer);
        dest.writeString(shipTo);
        dest.writeString(item);
        dest.writeInt(invoiceDate);
        dest.writeDouble(lastSaleprice);
        dest.writeDouble(lineDiscount);
        dest.writeDouble(linePrice);
        dest.writeString(soldQty);
        dest.writeString(soldUom);
        dest.writeString(order);
        dest.writeString(backOrder);
        dest.writeString(line);
        dest.writeString(invoice);
        dest.writeString(priceCode);
        dest.writeString(returnQty);
    }

    public ArrayList<InventoryLots> getLotList() {
        return lotList;
    }

    public void setLotList(ArrayList<InventoryLots> lotList) {
        this.lotList = lotList;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects.
     * createFromParcel delegates to the private constructor, and newArray allocates an array of
     * the requested size filled with nulls.
     */
    public static final Creator CREATOR = new Creator() {
        public ShoppingList createFromParcel(Parcel in) {
            return new ShoppingList(in);
        }

        public ShoppingList[] newArray(int size) {
            return new ShoppingList[size];
        }
    };
}
