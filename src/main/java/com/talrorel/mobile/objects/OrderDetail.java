/*
 * Holds one order line as mutable fields with a getter and setter for each, and lets it cross
 * Android component boundaries as a Parcelable. writeToParcel emits a fixed sequence of strings,
 * doubles, one byte and one int. The private Parcel constructor, reached only through CREATOR,
 * reads that same sequence back into the fields. The two methods share nothing but that sequence,
 * so any field added, removed or moved in one must be changed the same way in the other. Several
 * fields are never written, so a copy rebuilt from a parcel carries their initial values for them
 * instead.
 */
package com.talrorel.mobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderDetail implements Parcelable {
	/**
	 * Most String fields start as the empty string rather than null, so their getters return ""
	 * until a setter runs, unless a setter or a parcel has put null in them.
	 */
	private String status = "";

	/**
	 * userId, cartId, timeStamp, pBook, pBookDesc, openQrdQty, allowReturn, both serial numbers,
	 * updateGuide, departmentName, uomList, selectedCnvFactor and newItemExp are never passed to
	 * writeToParcel, so after a round trip through CREATOR they hold these initializer values
	 * again.
	 */
	private String userId = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String department = "";
	private String location = "";
	private String itemNumber = "";
	private String desc1 = "";
	private String desc2 = "";
	private String desc3 = "";
	private String uom = "";
	/**
	 * uomCnv is a primitive double, unlike the boxed Double fields below, so it can never be null;
	 * it is parcelled after cls and before generalComments.
	 */
	private double uomCnv = 0;

	private String customerItem = "";
	/**
	 * Boxed Double, so setPrice accepts null, but writeToParcel unboxes every boxed Double it
	 * writes (price, linePrice, lineDiscount, overridePrice, onHand, cost, unitPrice, lcost), and
	 * a null in any of them throws NullPointerException there.
	 */
	private Double price = 0.0;
	private Double linePrice = 0.0;
	private Double lineDiscount = 0.0;
	private Double cost = 0.0;
	/**
	 * Quantity is kept as text; nothing in this class parses it or checks that it is numeric.
	 */
	private String quantity = "";
	private Double overridePrice = 0.0;
	private String cartId = "";
	private String timeStamp = "";
	private String pBook = "";
	private String pBookDesc = "";
	private Double onHand = 0.0;
	private Double openQrdQty = 0.0;
	private String pkgdesc = "";
	private String taxable = "";
	private String allowReturn = "";
	private String fromSerialNumber = "";
	private String toSerialNumber = "";
	private String updateGuide = "";
	private String splitByLoc = "";
	private String div = "";
	private String cls = "";
	private String departmentName = "";
	private String generalComments = "";
	private String internalComments = "";

	private String weightType = "";
	private double stdWeight = 0.0;
	private String stdUom = "";

	private Double unitPrice = 0.0;

	private String docid = "";

	/**
	 * Parcelled as a single byte, 1 for true and 0 for false.
	 */
	private boolean overridePriceFlag = false;
	private String orderNo = "";
	private String backOrdNo = "";
	private String lineNo = "";
	private String creditReasonCode = "";

	private String smallImage = "";

	private String largeImage = "";

	/**
	 * priceCode starts as null, unlike most fields here.
	 */
	private String priceCode = null;

	/**
	 * priceSource also defaults to null; writeString and readString pass a null through, so it
	 * stays null after a round trip.
	 */
	private String priceSource = null;
	
	/**
	 * Held as an int and carried with writeInt; 0 is its value until a setter or parcel changes
	 * it.
	 */
	private int promoExpireDate = 0;

	private String qtyUpdateTimeStamp = "";

	/**
	 * Each instance starts with its own empty list. setUomList stores the caller's list reference
	 * and getUomList hands that same list out, so adding to the returned list changes this object.
	 * The list is not parcelled.
	 */
	private ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();

	/**
	 * Stored apart from uomCnv; nothing in this class derives one from the other, and only uomCnv
	 * is parcelled.
	 */
	private double selectedCnvFactor = 0.0;

	private Double lcost = 0.0;

	private String newItemExp = "";

	private String commodity = "";
	
	/**
	 * Leaves every field at its initializer value; the Parcel constructor below is the other way
	 * to build an instance.
	 */
	public OrderDetail() {

	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getShipto() {
		return shipto;
	}

	public void setShipto(String shipto) {
		this.shipto = shipto;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getCustomerItem() {
		return customerItem;
	}

	public void setCustomerItem(String customerItem) {
		this.customerItem = customerItem;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public Double getOverridePrice() {
		return overridePrice;
	}

	public void setOverridePrice(Double overridePrice) {
		this.overridePrice = overridePrice;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getpBook() {
		return pBook;
	}

	public void setpBook(String pBook) {
		this.pBook = pBook;
	}

	public String getpBookDesc() {
		return pBookDesc;
	}

	public void setpBookDesc(String pBookDesc) {
		this.pBookDesc = pBookDesc;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPkgdesc() {
		return pkgdesc;
	}

	public void setPkgdesc(String pkgdesc) {
		this.pkgdesc = pkgdesc;
	}

	public String getTaxable() {
		return taxable;
	}

	public void setTaxable(String taxable) {
		this.taxable = taxable;
	}

	public String getAllowReturn() {
		return allowReturn;
	}

	public void setAllowReturn(String allowReturn) {
		this.allowReturn = allowReturn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(company);
		dest.writeString(customer);
		dest.writeString(shipto);
		dest.writeString(department);
		dest.writeString(location);
		dest.writeString(itemNumber);
		dest.writeString(desc1);
		dest.writeString(desc2);
		dest.writeString(desc3);
		dest.writeString(uom);

		dest.writeString(customerItem);

		// writeDouble takes a primitive, so these three boxed values are unboxed here.
		dest.writeDouble(price);
		dest.writeDouble(linePrice);
		dest.writeDouble(lineDiscount);

		dest.writeString(quantity);
		dest.writeDouble(overridePrice);
		dest.writeDouble(onHand);
		dest.writeDouble(cost);
		dest.writeString(pkgdesc);
		dest.writeString(taxable);
		dest.writeString(splitByLoc);
		dest.writeString(div);
		dest.writeString(cls);
		dest.writeDouble(uomCnv);
		dest.writeString(generalComments);
		dest.writeString(internalComments);
		dest.writeString(weightType);
		dest.writeDouble(stdWeight);
		dest.writeString(stdUom);
		dest.writeDouble(unitPrice);
		dest.writeString(docid);
		// Converts the boolean to one byte, since the write sequence here passes no boolean
		// directly.
		dest.writeByte((byte) (overridePriceFlag ? 1 : 0));
		dest.writeString(orderNo);
		dest.writeString(backOrdNo);
		dest.writeString(lineNo);
		dest.writeString(creditReasonCode);

		dest.writeString(smallImage);
		dest.writeString(largeImage);

		// Must stay between largeImage and priceSource, matching the readInt position in the
		// constructor.
		dest.writeInt(promoExpireDate);
		dest.writeString(priceSource);
		dest.writeString(qtyUpdateTimeStamp);
		
		dest.writeDouble(lcost);

		// commodity and priceCode close the sequence; a new field is easiest to add by appending
		// it here and reading it last in the constructor.
		dest.writeString(commodity);
		dest.writeString(priceCode);

	}

	/**
	 * Android looks this static field up by name to rebuild instances; createFromParcel delegates
	 * to the private constructor and newArray only allocates a typed array of nulls.
	 */
	public static final Parcelable.Creator<OrderDetail> CREATOR = new Parcelable.Creator<OrderDetail>() {

		@Override
		public OrderDetail createFromParcel(Parcel source) {
			return new OrderDetail(source);
		}

		@Override
		public OrderDetail[] newArray(int size) {
			return new OrderDetail[size];
		}

	};

	/**
	 * Field initializers run before this body, so fields it does not read keep their defaults;
	 * each read below consumes the value written at the same position in writeToParcel.
	 */
	private OrderDetail(Parcel src) {
		status = src.readString();
		company = src.readString();
		customer = src.readString();
		shipto = src.readString();
		department = src.readString();
		location = src.readString();
		itemNumber = src.readString();
		desc1 = src.readString();
		desc2 = src.readString();
		desc3 = src.readString();
		uom = src.readString();
		customerItem = src.readString();
		// readDouble returns a primitive that is autoboxed, so these Double fields are never null
		// right after reading.
		price = src.readDouble();
		linePrice = src.readDouble();
		lineDiscount = src.readDouble();
		quantity = src.readString();
		overridePrice = src.readDouble();
		onHand = src.readDouble();
		cost = src.readDouble();
		pkgdesc = src.readString();
		taxable = src.readString();
		splitByLoc = src.readString();
		div = src.readString();
		cls = src.readString();
		uomCnv = src.readDouble();
		generalComments = src.readString();
		internalComments = src.readString();
		weightType = src.readString();
		stdWeight = src.readDouble();
		stdUom = src.readString();
		unitPrice = src.readDouble();
		docid = src.readString();
		// Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
		overridePriceFlag = (src.readByte() != 0) ? true : false;
		orderNo = src.readString();
		backOrdNo = src.readString();
		lineNo = src.readString();
		creditReasonCode = src.readString();
		smallImage = src.readString();
		largeImage = src.readString();
		promoExpireDate = src.readInt();
		priceSource = src.readString();
		qtyUpdateTimeStamp = src.readString();
		lcost = src.readDouble();
		commodity = src.readString();
		priceCode = src.readString();
	}

	public String getFromSerialNumber() {
		return fromSerialNumber;
	}

	public void setFromSerialNumber(String fromSerialNumber) {
		this.fromSerialNumber = fromSerialNumber;
	}

	public String getToSerialNumber() {
		return toSerialNumber;
	}

	public void setToSerialNumber(String toSerialNumber) {
		this.toSerialNumber = toSerialNumber;
	}

	public String getUpdateGuide() {
		return updateGuide;
	}

	public void setUpdateGuide(String updateGuide) {
		this.updateGuide = updateGuide;
	}

	public String getSplitByLoc() {
		return splitByLoc;
	}

	public void setSplitByLoc(String splitByLoc) {
		this.splitByLoc = splitByLoc;
	}

	public String getDiv() {
		return div;
	}

	public void setDiv(String div) {
		this.div = div;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public double getUomCnv() {
		return uomCnv;
	}

	public void setUomCnv(double uomCnv) {
		this.uomCnv = uomCnv;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public Double getOpenQrdQty() {
		return openQrdQty;
	}

	public void setOpenQrdQty(Double openQrdQty) {
		this.openQrdQty = openQrdQty;
	}

	public Double getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(Double linePrice) {
		this.linePrice = linePrice;
	}

	public Double getLineDiscount() {
		return lineDiscount;
	}

	public void setLineDiscount(Double lineDiscount) {
		this.lineDiscount = lineDiscount;
	}

	public String getGeneralComments() {
		return generalComments;
	}

	public void setGeneralComments(String generalComments) {
		this.generalComments = generalComments;
	}

	public String getInternalComments() {
		return internalComments;
	}

	public void setInternalComments(String internalComments) {
		this.internalComments = internalComments;
	}

	public String getCreditReasonCode() {
		return creditReasonCode;
	}

	public void setCreditReasonCode(String creditReasonCode) {
		this.creditReasonCode = creditReasonCode;
	}

	public Double getOnHand() {
		return onHand;
	}

	public void setOnHand(Double onHand) {
		this.onHand = onHand;
	}

	public String getWeightType() {
		return weightType;
	}

	public void setWeightType(String weightType) {
		this.weightType = weightType;
	}

	public double getStdWeight() {
		return stdWeight;
	}

	public void setStdWeight(double stdWeight) {
		this.stdWeight = stdWeight;
	}

	public String getStdUom() {
		return stdUom;
	}

	public void setStdUom(String stdUom) {
		this.stdUom = stdUom;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public boolean isOverridePriceFlag() {
		return overridePriceFlag;
	}

	public void setOverridePriceFlag(boolean overridePriceFlag) {
		this.overridePriceFlag = overridePriceFlag;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBackOrdNo() {
		return backOrdNo;
	}

	public void setBackOrdNo(String backOrdNo) {
		this.backOrdNo = backOrdNo;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	/**
	 * Returns the live list reference, not a copy.
	 */
	public ArrayList<ProductUOM> getUomList() {
		return uomList;
	}

	public void setUomList(ArrayList<ProductUOM> uomList) {
		this.uomList = uomList;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public double getSelectedCnvFactor() {
		return selectedCnvFactor;
	}

	public void setSelectedCnvFactor(double selectedCnvFactor) {
		this.selectedCnvFactor = selectedCnvFactor;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public String getPriceSource() {
		return priceSource;
	}

	public void setPriceSource(String priceSource) {
		this.priceSource = priceSource;
	}

	public int getPromoExpireDate() {
		return promoExpireDate;
	}

	public void setPromoExpireDate(int promoExpireDate) {
		this.promoExpireDate = promoExpireDate;
	}

	public String getQtyUpdateTimeStamp() {
		return qtyUpdateTimeStamp;
	}

	public void setQtyUpdateTimeStamp(String qtyUpdateTimeStamp) {
		this.qtyUpdateTimeStamp = qtyUpdateTimeStamp;
	}

	public Double getLcost() {
		return lcost;
	}

	public void setLcost(Double lcost) {
		this.lcost = lcost;
	}

	public String getNewItemExp() {
		return newItemExp;
	}

	public void setNewItemExp(String newItemExp) {
		this.newItemExp = newItemExp;
	}

	public String getCommodity() {
		return commodity;
	}

	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

}
