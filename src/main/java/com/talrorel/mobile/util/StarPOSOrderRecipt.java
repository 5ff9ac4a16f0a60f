package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.mobile.R;
import com.talrorel.mobile.RasterDocument;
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

public class StarPOSOrderRecipt {
	
	private Context context;
	private DecimalFormat priceFormat;
	private MyPreferences myPreferences;
	private OrderHeaderDb orderHeaderDb;
	private DepositDb depositDb;
	private OrderHeader orderHeader; 
	private ArrayList<OrderDetail> orderDetailList;
	private ArrayList<Deposit> depositList;
	private DecimalFormat df = new DecimalFormat("0.00");
	private double depositAmount;
    private String heading = ""; 
	
	public StarPOSOrderRecipt(Context context){
		this.context = context;
		priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
	}

	public ArrayList<Byte> generatePrintCommand(String company,String customerId, String shiptoId, String cartId) {

		ArrayList<Byte> command = new ArrayList<Byte>();

		myPreferences = new MyPreferences(context);
        
		//get order header info from the database
		orderHeaderDb = new OrderHeaderDb(context);
		depositDb = new DepositDb(context);
		orderHeaderDb.open();
		orderHeader = orderHeaderDb.getOrder(company,customerId, shiptoId, cartId, myPreferences.getUserId().trim());
		
		//get order details; quotations are looked up with an empty cart id
		if(orderHeader.getStatus().trim().equals("Q")){
			orderDetailList = orderHeaderDb.getOrderDetails(company,customerId, shiptoId, "", myPreferences.getUserId().trim());
		}else{
			orderDetailList = orderHeaderDb.getOrderDetails(company,customerId, shiptoId, cartId, myPreferences.getUserId().trim());
		}
		
		orderHeaderDb.close();
		
		depositDb.open();
		depositList = depositDb.getDepositList(company, customerId, shiptoId, cartId);
		depositAmount = depositDb.getPaidAmount(company, customerId, shiptoId, cartId);
		depositDb.close();
		
		//generate logo
		StarPrinterUtility.generateStarPOSLogoImageCommand(command,context);
		
		//generate company info
		generateCompanyInfoCommand(command);
		
		//generate order header
		generateOrderHeaderCommand(command);
			
		//generate order details
		generateOrderDetailCommand(command);
		
		//generate order summary
		generateOrderSummaryCommand(command);
		
		return command;
	} 
	
	private void generateCompanyInfoCommand(ArrayList<Byte> command) {
		
		CompanyInfo companyInfo = myPreferences.getCompanyInfo();
		
		//determine which field of address2, so they show correctly on the label
		if(companyInfo.getAddress3().trim().equals("")){
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
		}else{
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
		}
		
		//set text to center alignment 
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x01));
		
		//set text to emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x45));
		
		//company name
		byte[] printText = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
		Byte[] tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));

		//compamy address 1
		printText = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));

		//company address 2
		printText = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		//company address 3
		printText = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
				
		//company phone
		printText = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));

		//cancel emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x46));
		
		printText = "------------------------------------------------\r\n".getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
	}

	private void generateOrderHeaderCommand(ArrayList<Byte> command) {
		
		//set text to center alignment 
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x01));
		
		//set text to emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x45));
		
		//order date
		byte[] printText = (orderHeader.getOrderDate().trim() + "\r\n").getBytes();
		Byte[] tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		//cancel emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x46));
		
		//left align
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x00));	
		
		//order number
		if(!orderHeader.getS2kOrderNo().trim().equals("")){
			printText = ("\nOrder Number: " + orderHeader.getS2kOrderNo().trim() + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		//invoice number
		if(orderHeader.getOrderType().trim().equalsIgnoreCase("S")){
			printText = ("Invoice Number: " + orderHeader.getInvoiceNumber().trim() + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
		}
		//set text to emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x45));
		
		//left align
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x00));
		
		//customer number
		String accountNumber = orderHeader.getCustomer();
		if(!orderHeader.getShipto().trim().equals("")){
			accountNumber = accountNumber + " - " + orderHeader.getShipto().trim();
		}
		printText = ("Account Number: " + accountNumber.trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));

		//cancel emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x46));
        
		//ship to name
		printText = (orderHeader.getShiptoName().trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
        
		//ship to address 1
		printText = (orderHeader.getShiptoAddress1().trim() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
        
		//ship to address 2
        if(!orderHeader.getShiptoAddress2().trim().equals("")){
        	printText = (orderHeader.getShiptoAddress2().trim() + "\r\n").getBytes();
        	tempList = new Byte[printText.length];
        	StarPrinterUtility.CopyArray(printText, tempList);
        	command.addAll(Arrays.asList(tempList));
    	}
		
		//ship to address 3
        if(!orderHeader.getShiptoAddress3().trim().equals("")){
        	printText = (orderHeader.getShiptoAddress3().trim() + "\r\n").getBytes();
        	tempList = new Byte[printText.length];
        	StarPrinterUtility.CopyArray(printText, tempList);
        	command.addAll(Arrays.asList(tempList));
    	}

		//ship to city, state, zip
		printText = (orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip() + " " + orderHeader.getShiptoCountry() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
     
		//po number
		if(!orderHeader.getPoNumber().trim().equals("")){
			printText = ("\nPO Number: " + orderHeader.getPoNumber().trim() + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
     	}
	}
	
	private void generateOrderDetailCommand(ArrayList<Byte> command) {
		
		//left align
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x00));
		
		// detail header
		//--------  set text to emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x45));
		heading = "\u001B-\u0001" +        // Set underline-mode ON
        		"Products               \t               Ext. Price" +     
        		"\u001B-\0";  // Set underline-mode OFF      
		byte[] printText = ("\n" + heading  + "\r\n").getBytes();
		Byte[] tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		//cancel emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x46));
		//item details
		for (OrderDetail orderDetail : orderDetailList) {
 	      	    
			String taxable;
			if(orderDetail.getTaxable().trim().equals("Y")){
				taxable = " T";
			}else{
				taxable = "  ";
			}
			String negative;
			if(orderDetail.getAllowReturn().trim().equals("Y")){
				negative = "-";
			}else{
				negative = "";
			}
			Double price = 0.00;
            
			//check if item has override price and use that one if available
            if(orderDetail.isOverridePriceFlag()){
                price = orderDetail.getOverridePrice();
            }else{
                price = orderDetail.getPrice();
			}
			
			//bold
        	command.addAll(Arrays.asList((byte)0x1b,(byte)0x45));
			//item number
			printText = (orderDetail.getItemNumber().trim() + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
			//not bold
			command.addAll(Arrays.asList((byte)0x1b,(byte)0x46));
			//description 1
			printText = (orderDetail.getDesc1().trim() + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
			//description 2
			if(!orderDetail.getDesc2().trim().equals("")){
				printText = (orderDetail.getDesc2() + "\r\n").getBytes();
				tempList = new Byte[printText.length];
				StarPrinterUtility.CopyArray(printText, tempList);
				command.addAll(Arrays.asList(tempList));
			}
				
			//quantity, price, unit of measure and item ext price
			Double extPrice = Integer.parseInt(orderDetail.getQuantity().trim()) * price;
	        
			String detailText = getPrintText(heading.trim().length() - 7,orderDetail.getQuantity().trim()+ " @ " + priceFormat.format(price) + "/" + orderDetail.getUom(), negative+df.format(extPrice)," ") + taxable; 
				        
			printText = (detailText + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
     	}
		
		printText = "------------------------------------------------\r\n".getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
	}
	
	private void generateOrderSummaryCommand(ArrayList<Byte> command) {
		String orderTotal = orderHeader.getOrderTotal();
        String subTotal = orderHeader.getSubTotal();
        String tax = orderHeader.getTax();
        String discount = orderHeader.getDiscount();
		//right align
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x02));
		
		//set text to emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x45));
		
		//subtotal
        String subtotalData = getPrintText(heading.length() - 7,"Subtotal","$"+subTotal," ");
        
		byte[] printText = (subtotalData + "\r\n").getBytes();
		Byte[] tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		//discount
        String discountData = getPrintText(heading.length() - 7,"Discount","$"+discount," ");
        
		printText = (discountData  + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		//tax
        String taxData = getPrintText(heading.length() - 7,"Tax","$"+tax," ");
        
		printText = (taxData + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));			
		
		//order total
        String orderTotalData = getPrintText(heading.length() -7 ,"Order Total","$"+orderTotal," ");
        
		printText = (orderTotalData + "\r\n\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		if(orderHeader.getStatus().trim().equals("Q")){
			printText = "Quotation Only!\r\n\r\n".getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
		
		}else{
			//deposit amount
            String depositAmt = df.format(depositAmount);
			String depositData = getPrintText(heading.length() - 7,"Deposit Amt","$"+depositAmt," ");
	        
			printText = (depositData + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
			//Balance Due
			double balanceDue = Double.parseDouble(orderTotal) - depositAmount;
			String balanceData = getPrintText(heading.length() - 7,"Balance Due", "$" + df.format(balanceDue)," ");
			printText = (balanceData + "\r\n\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
			
            //--------  set text to emphasis
            command.addAll(Arrays.asList((byte)0x1b,(byte)0x45,(byte)0x01));
            
	        //left align 
	 		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x00));
	 		
	 		// detail header
			heading = "\u001B-\u0001" +        // Set underline-mode ON
	        		"Deposit Information               \t        Amount" +     
	        		"\u001B-\0";  // Set underline-mode OFF      
			printText = ("\n" + heading  + "\r\n").getBytes();
			tempList = new Byte[printText.length];
			StarPrinterUtility.CopyArray(printText, tempList);
			command.addAll(Arrays.asList(tempList));
			
            //--------  emphasis command with a 0 argument
            command.addAll(Arrays.asList((byte)0x1b,(byte)0x45,(byte)0x00));
	        
			for (Deposit deposit : depositList) {
				String text1 = deposit.getPaymentType();
				String text2 = deposit.getCheckNumber();
				String text3 = "$" + df.format(deposit.getTenderAmt());
				
				if(text1.trim().equalsIgnoreCase("Credit Card")){
					text1 = "Credit";
					text2 = deposit.getLast4Digits().trim();
				}else if(text1.trim().equalsIgnoreCase("Total")){
					//ignore the total row
					break;
				}
				String printDeposit = getPrintText(heading.trim().length() - 5,text1,text2,text3," ");
				printText = (printDeposit + "\r\n").getBytes();
				tempList = new Byte[printText.length];
				StarPrinterUtility.CopyArray(printText, tempList);
				command.addAll(Arrays.asList(tempList));
			}
		}
		
		//cancel emphasis
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x46));
		
		//center aligh 
		command.addAll(Arrays.asList((byte)0x1b,(byte)0x1d,(byte)0x61,(byte)0x01));	
		
		//order for print signature
		if(!orderHeader.getSignature().trim().equals("")){
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inMutable = true;
			o.inJustDecodeBounds = false;
			o.inSampleSize = 4;	
			o.inPreferredConfig = Bitmap.Config.RGB_565;
			
			//decode string to image
			byte[] decodedByte = Base64.decode(orderHeader.getSignature(), 0);
			Bitmap signatureBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length, null);
			generateSignatureImageCommand(command, signatureBitmap);
		}
		
		//signature footer text
		printText = ("\nThanks for your business \r\n" + myPreferences.getName() + "\r\n").getBytes();
		tempList = new Byte[printText.length];
		StarPrinterUtility.CopyArray(printText, tempList);
		command.addAll(Arrays.asList(tempList));
		
		//QR
		String QRCodeData = md5(orderHeader.getUserId().trim() + orderHeader.getOrderDate().trim() + orderHeader.getOrderTotal().trim());
		StarPrinterUtility.generateQRCodeCommand(command, QRCodeData);
	}
	
	private void generateSignatureImageCommand(ArrayList<Byte> command, Bitmap bitmap) {

		RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 10, 0);
		StarBitmap starbitmap = new StarBitmap(bitmap, false, 384);		// 384 = image width in dots
		
		byte[] commands;

		commands = rasterDoc.BeginDocumentCommandData();
		Byte[] tempList = new Byte[commands.length];
		StarPrinterUtility.CopyArray(commands, tempList);
		command.addAll(Arrays.asList(tempList));

		commands = starbitmap.getImageRasterDataForPrinting(true); 		// true -> compressionEnable

		tempList = new Byte[commands.length];
		StarPrinterUtility.CopyArray(commands, tempList);
		command.addAll(Arrays.asList(tempList));

		commands = rasterDoc.EndDocumentCommandData();
		
		tempList = new Byte[commands.length];
		StarPrinterUtility.CopyArray(commands, tempList);
		command.addAll(Arrays.asList(tempList));
	}

	private String getPrintText(int size,String text1,String text2, String filler){
		String returnText = text1.trim();
		
		int space = size - text1.trim().length() - text2.trim().length();
		
		for(int i = 0;i < space;i++){
			returnText = returnText + filler;
		}
		returnText = returnText + text2.trim();
		
		return returnText;
		
	}
	
	private String getPrintText(int size,String text1,String text2,String text3, String filler){
		String returnText = text1.trim();
		
		int space = 15 - text1.trim().length();
		
		for(int i = 0;i < space;i++){
			returnText = returnText + filler;
		}
		returnText = returnText + text2.trim();
		
		space = size - returnText.length() - text3.trim().length();
		
		for(int i = 0;i < space;i++){
			returnText = returnText + filler;
		}
		returnText = returnText + text3;
		
		return returnText;
		
	}
	
	private static String md5(String s) {
	    try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
			    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();

	    }catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
