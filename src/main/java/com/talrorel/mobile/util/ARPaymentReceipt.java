/*
 * Prints a payment receipt on the shared printer held in ZebraPrinterActivity.mMobilePrinter.
 * print loads one payment, initializes the printer, then prints four sections in a fixed order:
 * company header, customer header, invoice lines, and a summary with the signature image and a QR
 * code. The sections share the alignment, attribute and size fields, so each section prints with
 * whatever the one before it left unless it resets them. The database helpers and preferences are
 * only created inside print, so the section methods depend on print running first.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.mobile.ZebraPrinterActivity;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.Payment;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ARPaymentReceipt {
	private Context context;
	private Payment payment;
	private PaymentHeaderDb paymentHeaderDb;
	private AccountDb accountDb;
	private MyPreferences myPreferences;
	
	/**
	 * Printer settings passed to every printText call; section methods change them, and later
	 * sections inherit them.
	 */
	private int alignment;
	private int attribute;
	private int size;

	/**
	 * Two-decimal format for invoice amounts; print sets it to round half up, so 0.125 formats as
	 * "0.13".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public ARPaymentReceipt(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The payment is read and the payment database closed before any printing starts, so every
	 * section works from this one Payment.
	 */
	public void print(String company, String customerId, String batchId) {
		paymentHeaderDb = new PaymentHeaderDb(context);
		accountDb = new AccountDb(context);
		myPreferences = new MyPreferences(context);
		
    	df.setRoundingMode(RoundingMode.HALF_UP);

		paymentHeaderDb.open();
		payment = paymentHeaderDb.getPayment(company, customerId, batchId);
		paymentHeaderDb.close();

		// The printer is initialized before the first section writes to it.
		ZebraPrinterActivity.mMobilePrinter.initialize();
		printCompanyInfo();
		printPaymentHeader();
		printPaymentDetails();
		printPaymentSummary();
	}

	private void printCompanyInfo() {
		alignment=1;
		attribute=16;
		size=0;
		
		CompanyInfo companyInfo = myPreferences.getCompanyInfo();
		// This appends the country to the last non-blank address line on the CompanyInfo object:
		// blank address3 gives "address2, country", otherwise address3 becomes "address3, country".
		// Each address line is printed once.
		if (companyInfo.getAddress3().trim().equals(""))
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
		else
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());

		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getName().trim(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress1().trim(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress2().trim(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress3().trim(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText("Phone: " + companyInfo.getPhone().trim(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText("------------------------------", alignment, attribute, size, false);
	}
	
	private void printPaymentHeader() {
		accountDb.open();
		Account account = S2kUtility.getAccount(context, accountDb);
		accountDb.close();
		
		alignment=0;
		// attribute is still 16 from printCompanyInfo, so the date and account number print with
		// it; it drops to 0 for the address lines.
		ZebraPrinterActivity.mMobilePrinter.printText(payment.getPaymentDate().trim(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		ZebraPrinterActivity.mMobilePrinter.printText("Account Number: " + account.getCustomer(), alignment, attribute, size, false);
		
		attribute=0;
		ZebraPrinterActivity.mMobilePrinter.printText(account.getCname(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(account.getCaddress1(), alignment, attribute, size, false);
		// Blank second and third address lines are skipped, while the first address line and the
		// city line always print.
		if (!account.getCaddress2().trim().equals("")) {ZebraPrinterActivity.mMobilePrinter.printText(account.getCaddress2(), alignment, attribute, size, false);}
		if (!account.getCaddress3().trim().equals("")) {ZebraPrinterActivity.mMobilePrinter.printText(account.getCaddress3(), alignment, attribute, size, false);}
		ZebraPrinterActivity.mMobilePrinter.printText(account.getCcity() + ", " + account.getCstate() + " " + account.getCzip() + " " + account.getCcountry(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
	}
	
	private void printPaymentDetails() {
		attribute=0x14;
		// Trimmed, the heading is 30 characters and in full it is 32. Rows are padded to 30
		// characters and then get a 2-character marker, so they line up with the 32-character
		// heading and the dashed line.
		String heading="Invoice Number     Amount Paid  ";
		ZebraPrinterActivity.mMobilePrinter.printText(heading, alignment, attribute, size, false);
		
		attribute=0;
		ArrayList<OpenAR> openARList = payment.getOpenARList();
		for (OpenAR openAR: openARList) {
			
			// Mark partial payments with "P"
			String partialPayment = " P";
			// Amounts are compared as formatted strings, so they count as equal when they match to
			// two decimals. For example, due 50.0 and current 50.004 both give "50.00", so the
			// marker is blank; any other pair keeps " P".
			if (df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim())) {
				partialPayment = "  ";
			}
			
			ZebraPrinterActivity.mMobilePrinter.printText(
				    getPrintText(heading.trim().length(), openAR.getInv(), "$" + df.format(openAR.getCurrentAmount()), " ") + partialPayment
					, alignment, attribute, size, false);
		}

		attribute=16;
		// With both texts empty, the filler fills the whole width, giving 32 dashes.
		ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(),"","","-"), alignment, attribute, size, false);
	}
	
	private void printPaymentSummary() {
		alignment=2;
		attribute=16;
		// The total is printed as the Payment stores it, without the two-decimal format used for
		// invoice lines.
		ZebraPrinterActivity.mMobilePrinter.printText("Total Payment $" + payment.getPaymentTotal(), alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		ZebraPrinterActivity.mMobilePrinter.printText("Paid using " + payment.getPaymentType(), alignment, attribute, size, false);
		// A check number line appears only when the stored value is not blank.
		if (!payment.getCheckNumber().trim().equals("")) {ZebraPrinterActivity.mMobilePrinter.printText(payment.getCheckNumber(), alignment, attribute, size, false);}
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		
		alignment=1;
		int width=200;
		int level=88;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		// A sample size of 4 makes the decoder keep one pixel in four along each side, and RGB_565
		// uses 2 bytes per pixel.
		opts.inSampleSize = 4;
		opts.inPreferredConfig= Bitmap.Config.RGB_565;
		// The signature is stored Base64-encoded and must decode to image bytes that BitmapFactory
		// can read.
		byte[] decodedSignature = Base64.decode(payment.getSignature(), Base64.DEFAULT);
		Bitmap signatureBitmap = BitmapFactory.decodeByteArray(decodedSignature, 0, decodedSignature.length, opts);
		ZebraPrinterActivity.mMobilePrinter.printBitmap(signatureBitmap, alignment, width, level, false);
		ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
		ZebraPrinterActivity.mMobilePrinter.printText("Thanks for your business", alignment, attribute, size, false);
		ZebraPrinterActivity.mMobilePrinter.printText(myPreferences.getName(), alignment, attribute, size, false);
		
		// QR code holds the md5 hex string of user id, payment date and payment total
		ZebraPrinterActivity.mMobilePrinter.printQrCode(md5(payment.getUserId().trim() + payment.getPaymentDate().trim() + payment.getPaymentTotal().trim()), 
				alignment, 0x31, size, false);
		
		ZebraPrinterActivity.mMobilePrinter.lineFeed(3, false);
	}
	
	/**
	 * Puts text1 and text2 at the two ends of the line and fills the gap with filler, once for
	 * each missing character. For example, size 30 with "1001" and "$25.00" adds 30 - 4 - 6 = 20
	 * fillers. If the texts together exceed size, no filler is added and the result is longer than
	 * size.
	 */
	private String getPrintText(int size, String text1, String text2, String filler) {
		String returnText = text1.trim();
		int length = size - text1.trim().length() - text2.trim().length();
		for (int i = 0; i < length; i++) {
			returnText = returnText+filler;
		}
		returnText = returnText + text2.trim();
   		return returnText;
	}
	
	/**
	 * Hashes the string's default-charset bytes and writes each byte as hex without zero padding.
	 * For example, byte 0x0A adds just "a", so the result is 16 to 32 characters long. It returns
	 * "" if MD5 is unavailable.
	 */
	private static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	       
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // The 0xFF mask turns the signed byte into 0–255 before the hex conversion.
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        }
	        return hexString.toString();
	       
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
}
