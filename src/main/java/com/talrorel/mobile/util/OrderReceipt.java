/*
 * Prints a receipt for one stored order on the mobile printer held statically by
 * ZebraPrinterActivity. print reads the order header and detail lines through OrderHeaderDb,
 * initializes the printer, then runs four section printers in fixed order: company, header,
 * details and summary. The sections share the alignment, attribute and size fields as running
 * print settings, so each section starts with whatever the previous one left. heading is set while
 * printing details, and its length then sets the column width for the summary lines. getPrintText
 * pads two strings to that width, and md5 hashes the text put into the closing QR code.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.mobile.R;
import com.talrorel.mobile.ZebraPrinterActivity;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderReceipt {

	private OrderHeaderDb orderHeaderDb;
	private OrderHeader orderHeader;
	private ArrayList<OrderDetail> orderDetailList;
	private Context context;

	/**
	 * df gives two-decimal extended prices, and priceFormat uses a pattern from string resources.
	 * The constructor sets both to round half up, so 2.345 prints as 2.35.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private int alignment;
	private int attribute;
	private int size;
	private String heading = null;
	private DecimalFormat priceFormat;
	private MyPreferences myPreferences;

	public OrderReceipt(Context context) {
		this.context = context;
		priceFormat = new DecimalFormat(context.getResources().getString(
				R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
	}

	/**
	 * Must run before any private print method, because it sets myPreferences, orderHeader and
	 * orderDetailList, which those methods read. The database stays open only for the two reads,
	 * which use the same keys and the trimmed user id.
	 */
	public void print(String company, String customer, String shipto,
			String orderNo) {
		orderHeaderDb = new OrderHeaderDb(context);
		myPreferences = new MyPreferences(context);
		//get order data
		orderHeaderDb.open();
		orderHeader = orderHeaderDb.getOrder(company, customer, shipto,
				orderNo, myPreferences.getUserId().trim());
		orderDetailList = orderHeaderDb.getOrderDetails(company, customer,
				shipto, orderNo, myPreferences.getUserId().trim());
		orderHeaderDb.close();

		// send data to printer
		ZebraPrinterActivity.mMobilePrinter.initialize();
		
		
		// Order matters: the header and details depend on alignment and attribute values left by
		// the section before, and the summary needs heading from the details.
		printCompanyInfo();
		printOrderHeader();
		printOrderDetails();
		printOrderSummary();

	}

	/**
	 * Appends the country to address3 when address3 has text, otherwise to address2. For example,
	 * a blank address3, address2 "Springfield" and country "US" give "Springfield, US", and the
	 * address3 line then prints blank. The object returned by myPreferences is changed in place.
	 */
	private void printCompanyInfo() {
		alignment = 1;
		attribute = 16;
		size = 0;

		CompanyInfo companyInfo = myPreferences.getCompanyInfo();

		//build address for address 3
		if (companyInfo.getAddress3().trim().equals(""))
			companyInfo.setAddress2(companyInfo.getAddress2().trim()
					+ ", " + companyInfo.getCountry().trim());
		else
			companyInfo.setAddress3(companyInfo.getAddress3().trim()
					+ ", " + companyInfo.getCountry().trim());

		//print lines
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getName().trim(), alignment,
				attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress1().trim(), alignment,
				attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress2().trim(), alignment,
				attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress3().trim(), alignment,
				attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText("Phone: " + companyInfo.getPhone().trim(), alignment,
				attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText("------------------------------", alignment, attribute,
				size, false);

	}

	/**
	 * Starts with attribute 16 and size 0, carried over from printCompanyInfo.
	 */
	private void printOrderHeader() {
		alignment = 0;
		ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getOrderDate().trim(), alignment, attribute,
				size, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		//barcode of invoice number 
		if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
			ZebraPrinterActivity.mMobilePrinter.print1dBarcode(orderHeader.getInvoiceNumber().trim(), 73,
					alignment = 1, 2, 60, 2, false);
			ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		} else if (!orderHeader.getS2kOrderNo().trim().equals("")) {
			ZebraPrinterActivity.mMobilePrinter.print1dBarcode(orderHeader.getS2kOrderNo().trim(), 73,
					alignment = 1, 2, 60, 2, false);
			ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		}

		alignment = 0;
		// The customer is used untrimmed and the ship-to is appended when present, e.g. "1234 -
		// 07".
		String storeNo = orderHeader.getCustomer();
		if (!orderHeader.getShipto().trim().equals(""))
			storeNo += " - " + orderHeader.getShipto().trim();

		ZebraPrinterActivity.mMobilePrinter.printText("Store Number: " + storeNo, alignment, attribute, size, false);
		// Ship-to name and address lines, and everything after them in this section, print with
		// attribute 0.
		attribute = 0;
		ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoName(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoAddress1(), alignment, attribute, size, false);

		if (!orderHeader.getShiptoAddress2().trim().equals(""))
			ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoAddress2(), alignment, attribute, size, false);	
		if (!orderHeader.getShiptoAddress3().trim().equals(""))
			ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoAddress3(), alignment, attribute, size, false);

		ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoCity() + ", "
				+ orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip()
				+ " " + orderHeader.getShiptoCountry(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);

		if (!orderHeader.getPoNumber().trim().equals("")) {
			ZebraPrinterActivity.mMobilePrinter.printText("PO Number: " + orderHeader.getPoNumber(), alignment, attribute,
					size, false);
			ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		}
	}

	/**
	 * heading is 32 characters and 30 once trimmed. Each price line is padded to 30, and the
	 * 2-character taxable flag then brings it to 32, which is the width of the closing dash line.
	 */
	private void printOrderDetails() {

		Double myPrice;

		attribute = 20;
		heading = "Products            Ext. Price  ";
		ZebraPrinterActivity.mMobilePrinter.printText(heading, alignment, attribute, size, false);

		for (OrderDetail orderDetail : orderDetailList) {

			String taxableFlag = "  ";
			String isReturnItem = "";

			// determine if this item is taxable, if so show T
			if (orderDetail.getTaxable().trim().equals("Y"))
				taxableFlag = " T";

			//determine if this is a return allowed item
			if (orderDetail.getAllowReturn().trim().equals("Y"))
				isReturnItem = "-";

			// An override price replaces the list price only when its flag is set.
			myPrice = 0.0;//set this first

			//check for override price
			if (orderDetail.isOverridePriceFlag())
				myPrice = orderDetail.getOverridePrice();
			else
				myPrice = orderDetail.getPrice();

			//print item number
			attribute = 16;
			ZebraPrinterActivity.mMobilePrinter.printText(orderDetail.getItemNumber().trim(), alignment, attribute, size, false);

			// print item name
			attribute = 0;
			ZebraPrinterActivity.mMobilePrinter.printText(orderDetail.getDesc1().trim(), alignment, attribute, size, false);

			if (!orderDetail.getDesc2().trim().equals(""))
				ZebraPrinterActivity.mMobilePrinter.printText(orderDetail.getDesc2().trim(), alignment, attribute, size, false);	

			//print the qty, price/uom with the ext price on the next line
			double extPrice = 0;
			// Integer.parseInt throws NumberFormatException for a non-integer quantity such as
			// "1.5". For example, quantity "3" at 2.5 gives 7.50, so the line reads "3 @
			// <price>/<uom>", then padding, then "7.50". A return item reads "-7.50", and a
			// taxable item gets " T" appended.
			extPrice = Integer.parseInt(orderDetail.getQuantity().trim()) * myPrice;
			ZebraPrinterActivity.mMobilePrinter.printText(			
					getPrintText(heading.trim().length(), orderDetail.getQuantity().trim() 
							+ " @ " + priceFormat.format(myPrice) + "/" + orderDetail.getUom(), 
							isReturnItem + df.format(extPrice), " ") + taxableFlag, alignment, attribute, size, false);

		}

		attribute = 16;
		// With both texts empty, getPrintText returns heading.length() copies of the filler, which
		// here is 32 dashes.
		ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(), "", "", "-"), alignment, attribute, size, false);

	}

	/**
	 * Totals arrive as strings and are printed as stored with a "$" prefix, with each line padded
	 * to 32. For example, "Tax" and "$1.20" are separated by 24 spaces.
	 */
	private void printOrderSummary() {

		String orderTotal = orderHeader.getOrderTotal();
		String subTotal = orderHeader.getSubTotal();
		String tax = orderHeader.getTax();				
		String discount = orderHeader.getDiscount();

		//print totals
		alignment = 2;
		attribute = 16;


		ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(), "Subtotal", "$" + subTotal, " "), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(), "Discount", "$" + discount, " "), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(), "Tax", "$" + tax, " "), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(), "Order Total", "$" + orderTotal, " "), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);

		//print signature
		alignment = 1;
		int width = 150;
		int level = 88;

		// The signature is stored as Base64. With inSampleSize 4, the decoder scales both
		// dimensions to a quarter, and RGB_565 uses 2 bytes per pixel.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 4;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		byte[] decodedString = Base64.decode(orderHeader.getSignature(), Base64.DEFAULT);
		Bitmap myImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, opts);		
		ZebraPrinterActivity.mMobilePrinter.printBitmap(myImage, alignment, width, level, false);

		//print thank you message and add some space after printing
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		ZebraPrinterActivity.mMobilePrinter.printText("Thanks for your business", alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(myPreferences.getName(), alignment, attribute, size, false);
		// The QR code holds the md5 hex of user id, order date and order total concatenated after
		// trimming.
		ZebraPrinterActivity.mMobilePrinter.printQrCode(md5(orderHeader.getUserId().trim() + orderHeader.getOrderDate().trim() + orderHeader.getOrderTotal().trim()), alignment, 49, size, false);

		ZebraPrinterActivity.mMobilePrinter.lineFeed(3, false);

	}

	/**
	 * Adds filler once per missing character, so size 10 with "Tax" and "$1.20" gives "Tax" + 2
	 * spaces + "$1.20". When the trimmed texts together reach or exceed size, the loop does not
	 * run and the result is just the two texts joined.
	 */
	private String getPrintText(int size, String text1, String text2, String filler) {
		String returnText = text1.trim();
		int length = size - text1.trim().length() - text2.trim().length();
		for (int i = 0; i < length; i++)
			returnText += filler;

		return returnText + text2.trim();

	}

	/**
	 * Hashes the bytes from getBytes in the platform default charset. Each byte is written via
	 * Integer.toHexString(0xFF & b), so a byte below 16 yields one digit and the result can be
	 * shorter than 32 characters. If MD5 is unavailable, an empty string is returned.
	 */
	private static String md5(String input) {

		String md5 = "";

		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

}
