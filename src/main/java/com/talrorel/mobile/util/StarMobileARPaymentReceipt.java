/*
 * Builds the raw byte command stream for a printed receipt of one customer payment batch.
 * generatePrintCommand loads the Payment from PaymentHeaderDb. It then appends, in order, the
 * logo, the company block, the customer header, one row per open invoice, and the totals block
 * with an optional signature and a QR code, all into one shared ArrayList<Byte>. Formatting
 * switches are inline ESC/POS-style sequences (ESC a n for alignment, ESC E n for bold), so each
 * section sets the state it needs and later sections inherit whatever was left on. The section
 * methods read the payment, myPreferences and accountDb fields, so generatePrintCommand must set
 * those first.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobile.StarBitmap;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.Payment;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileARPaymentReceipt {

	private MyPreferences myPreferences;
	private AccountDb accountDb;
	private PaymentHeaderDb paymentHeaderDb;
	private Context context;
	
	/**
	 * Loaded once per generatePrintCommand call and then read by the header, detail and summary
	 * sections; null until that call.
	 */
	private Payment payment;
	/**
	 * Two-decimal formatter used to print invoice amounts and to compare due against paid at cent
	 * precision; its rounding is switched to HALF_UP in generatePrintCommand.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Set in generatePaymentDetailCommand and reused there to derive the width of each invoice
	 * row.
	 */
	private String heading = "";
	
	public StarMobileARPaymentReceipt(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the complete command list for the payment identified by company, customer and batch;
	 * the database helpers and preferences are recreated on every call.
	 */
	public ArrayList<Byte> generatePrintCommand(String company, String customerId, String batchId) {
		ArrayList<Byte> command = new ArrayList<Byte>();
		
		paymentHeaderDb = new PaymentHeaderDb(context);
		accountDb = new AccountDb(context);
		myPreferences = new MyPreferences(context);
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		paymentHeaderDb.open();
		// The payment must be read here, before any section method runs, because every section
		// dereferences it; the store is closed right after since this single read is all it is
		// needed for.
		payment = paymentHeaderDb.getPayment(company, customerId, batchId);
		paymentHeaderDb.close();
		
		//Generate Logo Image Command
		StarPrinterUtility.generateStartMobileLogoImageCommand(command, context);
		
		//Generate Company Info Command
		generateCompanyInfoCommand(command);
		
		//Generate Payment Header Command
		generatePaymentHeaderCommand(command);
		
		//Generate Payment Detail Command
		generatePaymentDetailCommand(command);
		
		//Generate Payment Summary Command
		generatePaymentSummaryCommand(command);
		
		return command;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> command) {
		CompanyInfo companyInfo = myPreferences.getCompanyInfo();
		// The country is appended to the last address line in use: to address3 when it is filled,
		// otherwise to address2. For example, address2 "Springfield" with a blank address3 and
		// country "US" prints "Springfield, US", and address3 then prints as an empty line.
		if(companyInfo.getAddress3().trim().equals(""))
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
		else
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
		
		//Align Center
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x61, (byte) 0x01
			));
		}
		//Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x01
			));
		}
		//Company Info
		{
			// The leading newline puts one blank line before the bold, centered company name.
			byte[] data = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		{
			byte[] data = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		{
			byte[] data = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		{
			byte[] data = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		{
			byte[] data = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		//End Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x00
			));
		}
		{
			// Bold was switched off just above, so the separator prints in normal weight, still
			// centered.
			byte[] data = ("------------------------------------------------\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
	}

	
	
	private void generatePaymentHeaderCommand(ArrayList<Byte> command) {
		accountDb.open();
		// Customer details come from the account store, not from the payment; the store is opened
		// and closed just around this call.
		Account account = S2kUtility.getAccount(context, accountDb);
		accountDb.close();
		
		//Align Center
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x61, (byte) 0x01
			));
		}
		//Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x01
			));
		}
		{
			// The payment date is centered and followed by a blank line; bold stays on through the
			// account number line below.
			byte[] data = (payment.getPaymentDate().trim() + "\r\n\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		
		//Alignment Left
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x61, (byte) 0x00
			));
		}
		{
			byte[] data = ("Account Number: " + account.getCustomer().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		//End Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x00
			));
		}
		{
			byte[] data = (account.getCname().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		{
			byte[] data = (account.getCaddress1().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		
		// Optional address lines are skipped when blank, so no empty line is printed for them.
		if(!account.getCaddress2().trim().equals("")) {
			byte[] data = (account.getCaddress2().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		if(!account.getCaddress3().trim().equals("")) {
			byte[] data = (account.getCaddress3().trim() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		{
			// Only the city is trimmed; state, zip and country print as stored, including any
			// padding.
			byte[] data = (account.getCcity().trim() + ", " + 
		                   account.getCstate() + " " +
						   account.getCzip() + " " + 
		                   account.getCcountry() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}

		
	}





	/**
	 * Bold is turned on here and not turned off before the summary, so the heading, every invoice
	 * row and the closing separator all print bold.
	 */
	private void generatePaymentDetailCommand(ArrayList<Byte> command) {
		
		
		//Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x01
			));
		}
		//Left Alignment
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x61, (byte) 0x00
			));
		}
	
		//Underlined column heading
		heading = "\033-\001Invoice Number               \t        Amount Paid\033-\0";
		
		{
			// The ESC - 1 and ESC - 0 bytes inside heading switch underline on and off, so only
			// the heading text is underlined.
			byte[] data = ("\n" + heading + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
			
		
		ArrayList<OpenAR> openARList = payment.getOpenARList();
		for(OpenAR openAR : openARList) {
			// Rows whose due and paid amounts differ after formatting to cents get a trailing "
			// P"; equal ones get two spaces so every row keeps the same width. For example, due
			// 120.00 and paid 50.00 gives a row ending "$50.00 P".
			String partialPayment = " P";
			//Mark the invoice with "P" when the amount paid differs from the amount due
			if(!df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()))
			{
				partialPayment = " P";
			}else
			{
				partialPayment = "  ";
			}
			// Row width comes from the heading. trim strips only the leading ESC and the trailing
			// NUL, both below space, so the length still counts the remaining control characters
			// and the tab, and 7 is subtracted from it. The invoice number and the dollar amount
			// are then padded apart with spaces to that width.
			String detailText = getPrintText(heading.trim().length() - 7, 
				   						     openAR.getInv(), "$" + df.format(openAR.getCurrentAmount()), " ")
				   + partialPayment;
			
			{
				byte[] data = (detailText + "\r\n").getBytes();
				Byte[] tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				command.addAll(Arrays.asList(tempList));
			}
		}
		{
			byte[] data = ("------------------------------------------------\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
	}
	
	private void generatePaymentSummaryCommand(ArrayList<Byte> command) {
				
		//Alignment Right
		{
			// Totals are right-aligned; getPaymentTotal is printed as stored, not through the
			// decimal formatter.
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x61, (byte) 0x02
			));
		}		
		//Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x01
			));
		}
		//Total Payment
		{
			byte[] data = ("Total Payment $" + payment.getPaymentTotal() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		//Payment Type and Check Number
		{
			byte[] data = ("\nPaid using " + payment.getPaymentType() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		// The check number line appears only when one was recorded, and it prints untrimmed.
		if(!payment.getCheckNumber().trim().equals("")) {
			byte[] data = (payment.getCheckNumber() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		//End Bold
		{
			command.addAll(Arrays.asList(
				(byte) 0x1b, (byte) 0x45, (byte) 0x00
			));
		}
		//Print Signature Logo
		{
			//Alignment Center
			{
				command.addAll(Arrays.asList(
					(byte) 0x1b, (byte) 0x61, (byte) 0x01
				));
			}
			// The signature is printed only when its Base64 string is non-blank; centering is set
			// just before so the image sits in the middle.
			if(!payment.getSignature().trim().equals(""))
				PrintBitmapImage(command, payment);
			
			//End Bold
			{
				command.addAll(Arrays.asList(
					(byte) 0x1b, (byte) 0x45, (byte) 0x00
				));
			}
			//Alignment Left
			{
				command.addAll(Arrays.asList(
					(byte) 0x1b, (byte) 0x61, (byte) 0x00
				));
			}
		}
		//Message and MD5 ID
		{
			// Alignment was reset to left just above, so the thank-you line and the preference
			// name print left-aligned.
			byte[] data = ("Thanks for your business \r\n" + myPreferences.getName() + "\r\n").getBytes();
			Byte[] tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		// The QR code carries an MD5 hex digest of user id, payment date and total concatenated
		// without separators, so the same three values always give the same code.
		String QRCodeData = md5(payment.getUserId().trim() + payment.getPaymentDate().trim() + payment.getPaymentTotal().trim());
		StarPrinterUtility.starMobileGenerateQRCodeCommand(command, QRCodeData);
	}
	
	
	/**
	 * Decodes the Base64 signature into a bitmap, converts it with StarBitmap and appends the
	 * resulting image command bytes. If the conversion throws StarIOPortException, nothing is
	 * appended and the receipt continues without the signature.
	 */
	public static void PrintBitmapImage(ArrayList<Byte> printerCommand, Payment payment) {
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 4;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		byte[] decodedSignature = Base64.decode(payment.getSignature(), Base64.DEFAULT);
		Bitmap bitmapSignatureDecoded = BitmapFactory.decodeByteArray(decodedSignature, 0, decodedSignature.length, null);
		
		StarBitmap starbitmap = new StarBitmap(bitmapSignatureDecoded, false, 384);
		try {
			byte[] command = starbitmap.getImageEscPosDataForPrinting(true, false);
			Byte[] tempList = new Byte[command.length];
			StarPrinterUtility.CopyArray(command, tempList);
			printerCommand.addAll(Arrays.asList(tempList));
		} catch (StarIOPortException e) {
		}
	}


	
	/**
	 * Places the trimmed text1 at the left and the trimmed text2 at the right of a field of size
	 * characters, with filler between them. For example, size 12 with "INV1" and "$5.00" gives
	 * 12-4-5=3 fillers, so the result is "INV1   $5.00". When the texts already exceed size, the
	 * loop runs zero times and the result is simply longer than size.
	 */
	private String getPrintText(int size, String text1, String text2, String filler) {
		String returnText = text1.trim();
		int length = size - text1.trim().length() - text2.trim().length();
		for(int count = 0; count < length; count++)
			returnText += filler;
		returnText += text2.trim();
		return returnText;
	}          


	
	/**
	 * Returns the MD5 of the string's default-charset bytes as lowercase hex, or an empty string
	 * if MD5 is unavailable.
	 */
	private static String md5(String inputString) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(inputString.getBytes());
            byte[] messageDigest = digest.digest();
          
          // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte is written without zero padding, so a byte such as 0x0a adds a single "a"
            // and the digest string can be shorter than 32 characters.
            for (int i=0; i<messageDigest.length; i++)
            		hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
          
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}


}
