package com.talrorel.mobile.util;

import android.content.Context;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.CrossApps;
import com.talrorel.mobile.objects.OpenAR;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarPOSOpenAR {
	private Context context;
	private AccountDb mDb;
	private OpenReceivableDb openReceivableDb;
	private ArrayList<OpenAR> openARList;
	private Account account;
	private DecimalFormat df = new DecimalFormat("0.00");
	private final String CURRENCYUNIT = "$";
	
	private String heading = "";
	private CrossApps crossApps;
	
	private MyPreferences myPreferences;
	private Boolean summaryOnly;
	
	public StarPOSOpenAR(Context context, Boolean summaryOnly){
		this.context = context;
		this.summaryOnly = summaryOnly;
	}
	
	public ArrayList<Byte> generatePrintCommand(){
		ArrayList<Byte> command = new ArrayList<Byte>();
		myPreferences = new MyPreferences(context);
		this.openARList = new ArrayList<OpenAR>();
		
		mDb  = new AccountDb(context);
		mDb.open();
		myPreferences = new MyPreferences(context);
		this.account = S2kUtility.getAccount(context, mDb);
		mDb.close();
		
		if(!summaryOnly){
			openReceivableDb = new OpenReceivableDb(context);
			openReceivableDb.open();
			
			this.openARList = openReceivableDb.getOpenARList(account);
			System.out.println("get the openARList's size: " + openARList.size());
			openReceivableDb.close();
		}
		

		// Generate Star Image Command
		StarPrinterUtility.generateStarPOSLogoImageCommand(command, context);
		
		// Generate Company Information Command
		generateCompanyInfoCommand(command);
		
		// Generate Account Information Command
		generateAccountInfoCommand(command);
		
		// Generate Open AR Summary to print
		generateOpenARSummaryCommand(command);
		
		if(!summaryOnly){
			// Generate Open AR Invoices to print
			generateOpenARInvoiceCommand(command);
		}
		
		// Generate footer to print
		generateOpenARInvoiceFooterCommand(command);
		
		StarPrinterUtility.cutPaper(command, myPreferences);

		return command;
	}// End of generatePrintCommand
	
	// Generate Company Name as Header tag Command
	private void generateCompanyInfoCommand(ArrayList<Byte> command){
		CompanyInfo companyInfo = myPreferences.getCompanyInfo();
		if(companyInfo.getAddress3().trim().equals("")){
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
		}else{
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
		}
		
		// Set center alignment
		command.addAll(Arrays.asList(
			        new Byte[] {0x1b, 0x1d, 0x61, (byte) 1}));
			
		// Set Bold
        command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x45}));
        
        
		byte[] byData = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
		Byte[] ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		// Set Unbold to finish the company info
        command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x46}));
        
		byData = ("------------------------------------------------" + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
	}// End of generateCompanyInfoCommand
	
	private void generateAccountInfoCommand(ArrayList<Byte> command){
		// Set alignment to left
		command.addAll(Arrays.asList(
			        new Byte[] {0x1b, 0x1d, 0x61, (byte) 0}));
		
		// Set bold for account info
        command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x45}));
        
        // Print Current time
		String currentTime = S2kUtility.getCurrentTime();
		byte[] byData = (currentTime.trim() + "\r\n").getBytes();
		Byte[] ByData = new Byte[byData.length];
		
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = ("\nAccount Number: " + this.account.getCustomer().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		// Set unbold for customer name and address
		command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x46}));
		
		byData = (this.account.getCname().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = (this.account.getCaddress1().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		if(!this.account.getCaddress2().trim().equals("")){
			
			byData = (this.account.getCaddress2().trim() + "\r\n").getBytes();
			ByData = new Byte[byData.length];
			// Copy to ByData array from byData. byData --> CopyArray --> ByData
			StarPrinterUtility.CopyArray(byData, ByData);	
					
			// Appends the array copied byData to the command ArrayList.
			command.addAll(Arrays.asList(ByData));
		}
		
		if(!this.account.getCaddress3().trim().equals("")){
			byData = (this.account.getCaddress3().trim() + "\r\n").getBytes();
			ByData = new Byte[byData.length];
			// Copy to ByData array from byData. byData --> CopyArray --> ByData
			StarPrinterUtility.CopyArray(byData, ByData);	
					
			// Appends the array copied byData to the command ArrayList.
			command.addAll(Arrays.asList(ByData));
		}
		
		byData = (this.account.getCcity().trim() + ", " + this.account.getCstate().trim() + " " 
				  + this.account.getCzip().trim() + " " + this.account.getCcountry().trim() + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = ("Ph# " + this.account.getPhone().trim() + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
		
		byData = (this.account.getEmail().trim() + "\r\n").getBytes();
		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
        
		// Set bold for A/R terms
        command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x45}));
        
        // Set alignment to left
        command.addAll(Arrays.asList(
                new Byte[] { 0x1b, 0x1d, 0x61, (byte) 0 }));
        
        byData = ("\nA/R Terms " + this.account.getTermsDesc().trim() + "\r\n").getBytes();

		ByData = new Byte[byData.length];
		// Copy to ByData array from byData. byData --> CopyArray --> ByData
		StarPrinterUtility.CopyArray(byData, ByData);	
				
		// Appends the array copied byData to the command ArrayList.
		command.addAll(Arrays.asList(ByData));
	}
	
	private void generateOpenARSummaryCommand(ArrayList<Byte> command){
		heading = "\u001b-"+"\u0001"+"Aging Information          \t               Amount"+"\u001b-"+"\0";
		byte[] byData = ("\n" + heading + "\r\n").getBytes();

		Byte[]  ByData = new Byte[byData.length];

		StarPrinterUtility.CopyArray(byData, ByData);		
		command.addAll(Arrays.asList(ByData));
		
		//set left alignment to show aging info
		command.addAll(Arrays.asList(
                new Byte[] { 0x1b, 0x1d, 0x61, (byte) 0 }));
		
		command.addAll(Arrays.asList(
		        new Byte[]{0x1b, 0x46}));
		
		this.crossApps = myPreferences.getCompanyInfo().getArBuckets();
		
		String futureData = getPrintText(heading.length() - 7, crossApps.getFutureText(), CURRENCYUNIT + df.format(account.getFuture()), " ");
		byData = (futureData + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		
		String currData = getPrintText(heading.length() - 7, crossApps.getCurrText(), CURRENCYUNIT + df.format(account.getCurr()), " ");
		byData = (currData + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		String age1Data = getPrintText(heading.length() - 7, crossApps.getAge1Text(), CURRENCYUNIT + df.format(account.getAge1()), " ");
		byData = (age1Data + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		String age2Data = getPrintText(heading.length() - 7, crossApps.getAge2Text(), CURRENCYUNIT + df.format(account.getAge2()), " ");
		byData = (age2Data + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		String age3Data = getPrintText(heading.length() - 7, crossApps.getAge3Text(), CURRENCYUNIT + df.format(account.getAge3()), " ");
		byData = (age3Data + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		String age4Data = getPrintText(heading.length() - 7, crossApps.getAge4Text(), CURRENCYUNIT + df.format(account.getAge4()), " ");
		byData = (age4Data + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		command.addAll(Arrays.asList(
		        new Byte[]{0x1b, 0x45}));
		
		String balDueData = getPrintText(heading.length() - 7, "Balance Due", CURRENCYUNIT + df.format(account.getBaldue()), " ");
		byData = (balDueData + "\r\n").getBytes();
		
		ByData = new Byte[byData.length];
		StarPrinterUtility.CopyArray(byData, ByData);	
		command.addAll(Arrays.asList(ByData));
		
		
	}
	
	private void generateOpenARInvoiceCommand(ArrayList<Byte> command){
		// Set bold for heading
        command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x45}));
        
        // Set left alignment
        command.addAll(Arrays.asList(
                new Byte[] { 0x1b, 0x1d, 0x61, (byte) 0 }));
        
		heading = "\u001b-"+"\u0001"+"Invoice Number             \t               Amount"+"\u001b-"+"\0";
		byte[] byData = ("\n" + heading + "\r\n").getBytes();
		
		Byte[] ByData = new Byte[byData.length];

		StarPrinterUtility.CopyArray(byData, ByData);		
		command.addAll(Arrays.asList(ByData));
		
		// Set right aligment for Amount
        command.addAll(Arrays.asList(
                new Byte[] { 0x1b, 0x1d, 0x61, (byte) 2 }));
        
        // Set Unbold for Invoices
		command.addAll(Arrays.asList(
        new Byte[]{0x1b, 0x46}));
		
		// Display the open AR transactions one by one
		System.out.println("get the openARList's size3: " + openARList.size());
		for(int i = 0; i < openARList.size(); i++){
			OpenAR aOpenAR = (OpenAR)openARList.get(i);
			
			String aData = "";
			String type = aOpenAR.getTransType();
			
			if(!type.trim().equals("Invoice")){
				aData = getPrintText(heading.length() - 7, (aOpenAR.getInv() + "(" + type + ")"), 
						"Inv  Amt "+setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getInvAmt())), " ");
				
			}else{
				aData = getPrintText(heading.length() - 7, aOpenAR.getInv(), 
						"Inv  Amt "+setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getInvAmt())), " ");
			}
			
			byData = (aData + "\r\n").getBytes();
			ByData = new Byte[byData.length];

			StarPrinterUtility.CopyArray(byData, ByData);		
			command.addAll(Arrays.asList(ByData));
			
			
			aData = getPrintText(heading.length() - 7, "as of " + S2kUtility.convertInvReceiptDate(aOpenAR.getInvDate()),
					 "Paid Amt "+setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getPaidAmt())), " ");
			
			byData = (aData + "\r\n").getBytes();
			ByData = new Byte[byData.length];

			StarPrinterUtility.CopyArray(byData, ByData);		
			command.addAll(Arrays.asList(ByData));
			
			aData = getPrintText(heading.length() - 7, "Due On " + S2kUtility.convertInvReceiptDate(aOpenAR.getDueDate()), 
					"Due  Amt "+setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getDueAmount())), " ");
			
			byData = (aData + "\r\n").getBytes();
			ByData = new Byte[byData.length];

			StarPrinterUtility.CopyArray(byData, ByData);		
			command.addAll(Arrays.asList(ByData));
			
			//if the current AR is not the last one, it will print out a line dimiter
			if(i != (openARList.size() - 1)){
				byData = ("------------------------------------------------" + "\r\n").getBytes();
				ByData = new Byte[byData.length];

				StarPrinterUtility.CopyArray(byData, ByData);		
				command.addAll(Arrays.asList(ByData));	
			}
		}
	}
		
	private void generateOpenARInvoiceFooterCommand(ArrayList<Byte> command){
		//set center alignment
		command.addAll(Arrays.asList(
                new Byte[] { 0x1b, 0x1d, 0x61, (byte) 1 }));
		
		//unbold the font
		command.addAll(Arrays.asList(
		        new Byte[]{0x1b, 0x46}));

		byte[] byData = ("------------------------------------------------" + "\r\n").getBytes();
		Byte[] ByData = new Byte[byData.length];

		StarPrinterUtility.CopyArray(byData, ByData);		
		command.addAll(Arrays.asList(ByData));
		
		byData = ("Thanks for your business " + "\r\n" + myPreferences.getName() + "\r\n\n\n").getBytes();
		ByData = new Byte[byData.length];

		StarPrinterUtility.CopyArray(byData, ByData);		
		command.addAll(Arrays.asList(ByData));		
	}
	
	
	/**
	 * 
	 * @param totalSize - the maximum length of the amount of items in a format
	 * 		item1     item2
	 * @param item1	- First item which is to be aligned left
	 * @param item2	- Second item which is to be aligned right
	 * @param filler - character to filled between items
	 * @return
	 */
	private String getPrintText(int totalSize, String item1,String item2, String filler){
		
		String returnText = item1.trim();
		int newLen = totalSize - item1.trim().length() - item2.trim().length();
		
		for(int i = 0 ; i < newLen; i++){
			returnText += filler;
		}
		returnText += item2.trim();
		return returnText;
	}
	
	private String getPrintText(int totalSize, String item1,String item2, String item3, String filler){
			
		String returnText = item1.trim();
		int newLen = 15 - item1.trim().length();
		int i ;
		
		for(i = 0; i < newLen; i++){
			returnText += filler;
		}
		returnText += item2.trim();
		
		newLen = totalSize - returnText.length() - item3.trim().length();

		for(i = 0; i < newLen; i++){
			returnText += filler;
		}	
		returnText += item3;
		return returnText;
	}
	
	
	/**
	 * Right-aligns an amount to a fixed width; blank input yields only spaces.
	 * @param amt
	 * @return
	 */

	private String setEqualWidthAmount(String amt){
		StringBuilder sb = new StringBuilder();
		int LEN2 = "$+1234567.12".length();
		String s = amt.trim();
		if(s != null && s.length() !=0){
			for (int i = 0; i < LEN2 - s.length(); i++) {
				sb.append(" ");
			}
			sb.append(s);
			return sb.toString();
		}else{
			for (int i = 0; i < LEN2; i++) {
				sb.append(" ");
			}
			return sb.toString();
		}

	}
}
