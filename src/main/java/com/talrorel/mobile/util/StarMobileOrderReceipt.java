package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobile.R;
import com.talrorel.mobile.StarBitmap;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileOrderReceipt {
	private OrderHeaderDb orderHeaderDb;
	private ArrayList<OrderDetail> orderDetailList;
	private OrderHeader orderHeader;
	private MyPreferences myPreferences;
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat priceFormat;
	private DepositDb depositDb;
	private ArrayList<Deposit> depositList;
	private double depositAmount;
	private String heading = "";
	
	private Context context;
	
	public StarMobileOrderReceipt(Context context) {
		this.context = context;
		priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
	}
	
	public ArrayList<Byte> generatePrintCommand(String company, String customerId, String shiptoId, String cartId){
		ArrayList<Byte> command = new ArrayList<Byte>();
		
		// load data
		this.myPreferences = new MyPreferences(context);
		this.orderHeaderDb = new OrderHeaderDb(context);
		this.depositDb = new DepositDb(context);
		
		this.orderHeaderDb.open();
		this.orderHeader = this.orderHeaderDb.getOrder(company, customerId, shiptoId, cartId, this.myPreferences.getUserId().trim());
		if(this.orderHeader.getStatus().trim().equals("Q"))
			this.orderDetailList = this.orderHeaderDb.getOrderDetails(company, customerId, shiptoId, "", this.myPreferences.getUserId().trim());
		else
			this.orderDetailList = this.orderHeaderDb.getOrderDetails(company, customerId, shiptoId, cartId, this.myPreferences.getUserId().trim());
		
		this.orderHeaderDb.close();
		
		this.depositDb.open();
		this.depositList = this.depositDb.getDepositList(company, customerId, shiptoId, cartId);
		this.depositAmount = this.depositDb.getPaidAmount(company, customerId, shiptoId, cartId);
		this.depositDb.close();
		
		// print logo
		StarPrinterUtility.generateStartMobileLogoImageCommand(command, context);
		
		// print company info
		this.generateCompanyInfoCommand(command);
		
		// print order header
		this.generateOrderHeaderCommand(command);
		
		// print order detail
		this.generateOrderDetailCommand(command);
		
		// print order summary
		this.generateOrderSummaryCommand(command);
		
		return command;
	}
	
	private void generateCompanyInfoCommand(ArrayList<Byte> command){		
		CompanyInfo companyInfo = this.myPreferences.getCompanyInfo();
		
		// Format 2nd address
		if(companyInfo.getAddress3().trim().equals("")){
			companyInfo.setAddress2(companyInfo.getAddress2().trim()  + ", " + companyInfo.getCountry().trim());
		}
		else {
			companyInfo.setAddress3(companyInfo.getAddress3().trim()  + ", " + companyInfo.getCountry().trim());
		}
		
		// Align center
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x01}));
		
		// Emphasis on
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));
		
		// Add Company name
		byte[] data = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();

		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		// Print address1, address2, address3
		data = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		data = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		data = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Print company phone
		data = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Emphasis off
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x00}));	
		
		data = "------------------------------------------------\r\n".getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
	}
	
	private void generateOrderHeaderCommand(ArrayList<Byte> command){
		String name = "";
		// Align left
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x00}));
		
		// Emphasis on
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));
		
		// Print order date
		byte[] data = (orderHeader.getOrderDate().trim() + "\r\n").getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		if(!orderHeader.getS2kOrderNo().trim().equals("")){
			data = ("\n" + "Order Number: " + orderHeader.getS2kOrderNo().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		
		if(orderHeader.getOrderType().trim().equalsIgnoreCase("S")){
			// Print Invoice Number
			data = ("Invoice Number: " + orderHeader.getInvoiceNumber().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		
		// Emphasis on
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));
		
		// Align left
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x00}));
		
		// Print account number
		name = orderHeader.getCustomer();
		if(!orderHeader.getShipto().trim().equals("")){
			name = name + " - " + orderHeader.getShipto().trim();
		}
		data = ("Account Number: " + name.trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Emphasis off
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x00}));
		
		// Print shipping name
		data = (orderHeader.getShiptoName().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));		
		
		// Print shipping address1
		data = (orderHeader.getShiptoAddress1().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Print shipping address2, 3
		if(!orderHeader.getShiptoAddress2().trim().equals("")){
			data = (orderHeader.getShiptoAddress2().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));		
		}
		if(!orderHeader.getShiptoAddress3().trim().equals("")){
			data = (orderHeader.getShiptoAddress3().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));		
		}
		
		// Print shipping city, state, zip, country
		data = (orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip() + " " + orderHeader.getShiptoCountry() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Print PO Number
		if(!orderHeader.getPoNumber().trim().equals("")){
			data = ("\n" + "PO Number: " + orderHeader.getPoNumber().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}
	}
	
	private void generateOrderDetailCommand(ArrayList<Byte> command){
		
		String taxData, invisibleAsteriskData; 
		Double unitPrice;
		
		// Emphasis on
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));
		
		// Align left
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x00}));
		
		// Print underlined products and ext. price heading
		heading = "\u001b" + "-" + "\u0001" +  "Products               " + "\t               " + "Ext. Price" + "\u001b" + "-" + "\u0000";
		byte[] data = ("\n" + heading + "\r\n").getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Emphasis off
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x00}));
		
		// Print order detail
		for(OrderDetail orderDetail: orderDetailList){
			// Format tax
			if(orderDetail.getTaxable().trim().equals("Y")){
				taxData = " T";
			}
			else
				taxData = "  ";
			
			// Format return sign
			if(orderDetail.getAllowReturn().trim().equals("Y"))
				invisibleAsteriskData = "-";
			else
				invisibleAsteriskData = "";
			
			// Format unit price
			unitPrice = 0.0;
			if(orderDetail.isOverridePriceFlag())
				unitPrice = orderDetail.getOverridePrice();
			else
				unitPrice = orderDetail.getPrice();
			
			// Emphasis on
			command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));				
			
			// Print product number
			data = (orderDetail.getItemNumber().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));		
			
			// Emphasis off
			command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x00}));
			
			data = (orderDetail.getDesc1().trim() + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));	
			
			if(!orderDetail.getDesc2().trim().equals("")){
				data = (orderDetail.getDesc2() + "\r\n").getBytes(); 
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				command.addAll(Arrays.asList(tempList));
			}
	
			Double extPrice = Integer.parseInt(orderDetail.getQuantity().trim()) * unitPrice;
			
			String quantityData = orderDetail.getQuantity().trim() + " @ " + priceFormat.format(unitPrice) + "/" + orderDetail.getUom();
			data = (getPrintText(heading.trim().length() - 7, quantityData, invisibleAsteriskData + df.format(extPrice), " ") + taxData + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));		
		}
		
		data = "------------------------------------------------\r\n".getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
	}
	
	private void generateOrderSummaryCommand(ArrayList<Byte> command){
		String orderTotal = orderHeader.getOrderTotal();
		String subTotal = orderHeader.getSubTotal();
		String tax = orderHeader.getTax();
		String discount = orderHeader.getDiscount();
		byte[] data;
		
		// Align right
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x02}));
		
		// Emphasis on
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));				
		
		// Print sub total
		String formatedData = (getPrintText(heading.length() - 7, "Subtotal", "$" + subTotal, " ") + "\r\n");
		data = formatedData.getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Print discount
		formatedData = (getPrintText(heading.length() - 7, "Discount", "$" + discount, " ") + "\r\n");
		data = formatedData.getBytes();
        tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		
		// Print tax
		formatedData = (getPrintText(heading.length() - 7, "Tax", "$" + tax, " ") + "\r\n");
		data = formatedData.getBytes();
        tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		
		// Print order total
		formatedData = (getPrintText(heading.length() - 7, "Order Total", "$" + orderTotal, " ") + "\r\n\r\n");
		data = formatedData.getBytes();
        tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		// Print Deposit information
		if(orderHeader.getStatus().trim().equals("Q")){
			data = ("Quotation Only!" + "\r\n\r\n").getBytes();
	        tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));		
		}
		else{
			
			String depositAmt = df.format(depositAmount);		
			formatedData = (getPrintText(heading.length() - 7, "Deposit Amt", "$" + depositAmt, " ") + "\r\n");
			data = formatedData.getBytes();
	        tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
			
			// Print Balance Due
			double dueAmount = Double.parseDouble(orderTotal) - depositAmount;
			String balanceDue = df.format(dueAmount);		
			formatedData = (getPrintText(heading.length() - 7, "Balance Due", "$" + balanceDue, " ") + "\r\n\r\n");
			data = formatedData.getBytes();
	        tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));

			// Emphasis on
			command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x01}));
			
			// Align left
			command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x00}));
			heading = "\u001b" + "-" + "\u0001" +  "Deposit Information               " + "\t        " + "Amount" + "\u001b" + "-" + "\u0000";
			data = ("\n" + heading + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
			
			// Emphasis off
			command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x00}));
			
			for(Deposit deposit : depositList){
				String paymentType = deposit.getPaymentType();
				String checkNumber = deposit.getCheckNumber();
				String requiredAmt = "$" + df.format(deposit.getTenderAmt());

				if(paymentType.trim().equalsIgnoreCase("Credit Card")){
					paymentType = "Credit";
					checkNumber = deposit.getLast4Digits().trim();				
				}
				else if(paymentType.trim().equalsIgnoreCase("Total")){
					break;
				}

				formatedData = (getPrintText(heading.trim().length() - 5, paymentType, checkNumber, requiredAmt, " ") + "\r\n");
				data = formatedData.getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				command.addAll(Arrays.asList(tempList));
			}
		}
		
		if(!orderHeader.getSignature().trim().equals("")) {
			PrintBitmapImage(command,orderHeader);
		}

		// Align left
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x61, 0x00}));
				
		// Emphasis off
		command.addAll(Arrays.asList(new Byte[] {0x1b, 0x45, 0x00}));	
		
		// Print footer
		data = ("Thanks for your business " + "\r\n" + myPreferences.getName() + "\r\n"
		).getBytes();
        tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
		// QR code holds the MD5 of user id, order date and order total
		String QRCodeData = md5(orderHeader.getUserId().trim() + orderHeader.getOrderDate().trim() + orderHeader.getOrderTotal().trim());
        StarPrinterUtility.starMobileGenerateQRCodeCommand((command), QRCodeData);
	}

	public static void PrintBitmapImage(ArrayList<Byte> printerCommand , OrderHeader orderHeader)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inMutable = true;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 4;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			String signature = orderHeader.getSignature();
			/// Convert from Base64 String type to Byte[] type
			byte[] decodedString =Base64.decode(signature,Base64.DEFAULT);

			/// Create Bitmap type of image
			Bitmap signatureBitmapImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);

			StarBitmap starbitmap = new StarBitmap(signatureBitmapImage, false, 384);
			try {
					printerCommand.addAll(
							Arrays.asList(new Byte[]{0x1d , 0x24 , 0x01 , 0x20}));

				byte[] data = starbitmap.getImageEscPosDataForPrinting(true , false);
				Byte[] tempList = new Byte[data.length];
				com.talrorel.mobile.util.StarPrinterUtility.CopyArray(data, tempList);
				printerCommand.addAll(Arrays.asList(tempList));
			} catch (StarIOPortException e) {
			}

	}
	
	private String getPrintText(int size, String text1, String text2, String filler){
		String returnText = text1.trim();
		int length = size - text1.trim().length() - text2.trim().length();
		
		for(int i=0;i < length;i++)
			returnText = returnText + filler;
		
		returnText = returnText + text2.trim();
		
		return returnText;
	}
	
	private String getPrintText(int size, String text1, String text2, String text3, String filler){
		String returnText = text1.trim();
		int defaultPrinterCharSize = 15;
		
		int length1 = defaultPrinterCharSize - text1.trim().length();
		for(int i=0;i < length1;i++)
			returnText = returnText + filler;
		
		returnText = returnText + text2.trim();
		
		int length2 = size - returnText.length() - text3.trim().length();
		for(int i=0;i < length2;i++)
			returnText = returnText + filler;
		
		returnText = returnText + text3;
		
		return returnText;
	}
	
	private static String md5(String s){
        MessageDigest digest;
        try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte[] messageDigest = digest.digest();

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++)
                        hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
        }
	}
}
