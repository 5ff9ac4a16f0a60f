package com.talrorel.mobile.util;

import android.content.Context;

import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.Payment;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileDailySummary {
	private DecimalFormat df = new DecimalFormat("0.00");
	private OrderHeaderDb orderHeaderDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private Context context;
	private MyPreferences myPreferences;
	private DecimalFormat priceFormat;
	private boolean allowOffLine;
	private boolean allowGiftCard;
	
	public StarMobileDailySummary(Context context){
		this.context= context;
		this.priceFormat= new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		this.priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		allowOffLine= this.context.getResources().getString(R.string.OfflinePayment).equalsIgnoreCase("True");
		allowGiftCard= this.context.getResources().getString(R.string.giftCardPayment).equalsIgnoreCase("True");
	}
	
	public ArrayList<Byte> generatePrintCommand(String date) {
		ArrayList<Byte> printIngCommandList = new ArrayList<Byte>();
		DailyOrderSummary dailyOrderSummary;
		ArrayList<OrderHeader> headerList;
		myPreferences = new MyPreferences(context);
		dailyOrderSummaryDb = new DailyOrderSummaryDb(context);
		orderHeaderDb = new OrderHeaderDb(context);

		dailyOrderSummaryDb.open();
		// get daily sales summary for this date
		dailyOrderSummary = dailyOrderSummaryDb.getDailySummaryForDate(date);

		dailyOrderSummaryDb.close();

		orderHeaderDb.open();
		// get order header list based on date and user
		headerList = orderHeaderDb.getOrderHeaderForDate(date, myPreferences.getUserId(),myPreferences.getDaysKeepHistory());
		orderHeaderDb.close();

		// company info
		generateCompanyInfoCommand(printIngCommandList);
		// Daily Sales Summary info
		generateDailySummaryAdditionalInfoCommand(printIngCommandList, dailyOrderSummary);

		generateDailySummaryPaymentInfo(printIngCommandList, dailyOrderSummary);
		// Daily sales summary order detail
		generateDailySummaryDetail(printIngCommandList, headerList,dailyOrderSummary.getDate());

		return printIngCommandList;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> printIngCommandList) {
		byte[] data = null;
		Byte[] tempList = null;

		CompanyInfo companyInfo = myPreferences.getCompanyInfo();

		if (companyInfo.getAddress3().trim().equals("")) {
			companyInfo.setAddress2((companyInfo.getAddress2().trim()) + ", " + companyInfo.getCountry().trim());
		} else {
			companyInfo.setAddress3((companyInfo.getAddress3().trim()) + ", " + companyInfo.getCountry().trim());
		}

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x01 }));
		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));

		data = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		data = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		data = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		data = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		data = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));

		data = ("------------------------------------------------\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

	}

	private void generateDailySummaryAdditionalInfoCommand(ArrayList<Byte> printIngCommandList, DailyOrderSummary dailyOrderSummary) {
		byte[] data = null;
		Byte[] tempList = null;

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x00 }));
		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));

		data = (S2kUtility.convertDate(dailyOrderSummary.getDate()) + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		data = ("Rep Name: " + myPreferences.getName() + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));
	}

	private void generateDailySummaryPaymentInfo(ArrayList<Byte> printIngCommandList, DailyOrderSummary dailyOrderSummary) {
		byte[] data = null;
		Byte[] tempList = null;
		String summaryPrintText = "------------------------------------------------";

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x02 }));
		
		String orderTotal= "Order Total:";
		String orderTotalText= this.getPrintText(summaryPrintText.length()-16, "", orderTotal, " ");
		data= ("\r\n"+orderTotalText).getBytes();
		tempList= new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		String orderTotalData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getRegularTotal()), " ");
		data = (orderTotalData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		String quoteTotal= "Quote Total:";
		String quoteTotalText= this.getPrintText(summaryPrintText.length()-16, "", quoteTotal, " ");
		data= quoteTotalText.getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		String quoteTotalData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getQuoteTotal()), " ");
		data = (quoteTotalData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		String cashPayment= "Cash Payment:";
		String cashPaymentText= this.getPrintText(summaryPrintText.length()-16, "", cashPayment, " ");
		data= ("\r\n"+cashPaymentText).getBytes();
		tempList= new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		String cashPaymentData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCashTotal()), " ");
		data = (cashPaymentData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		String checkPayment= "Check Payment:";
		String checkPaymentText= this.getPrintText(summaryPrintText.length()-16, "", checkPayment, " ");
		data= checkPaymentText.getBytes();
		tempList= new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		String CheckPaymentlData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCheckTotal()), " ");
		data = (CheckPaymentlData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		if(allowOffLine){
		String offlinePayment= "Offline Payment:";
		String offlinePaymentText= this.getPrintText(summaryPrintText.length()-16, "", offlinePayment, " ");
		data= offlinePaymentText.getBytes();
		tempList= new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		String offlinePaymentlData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderOfflinePaymentTotal()), " ");
		data = (offlinePaymentlData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		}
		
		if(allowGiftCard){
			String offlinePayment= "Gift Card:";
			String offlinePaymentText= this.getPrintText(summaryPrintText.length()-16, "", offlinePayment, " ");
			data= offlinePaymentText.getBytes();
			tempList= new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			printIngCommandList.addAll(Arrays.asList(tempList));

			String offlinePaymentlData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderGiftCardTotal()), " ");
			data = (offlinePaymentlData + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			printIngCommandList.addAll(Arrays.asList(tempList));
			}

		String creditPayment= "Credit Payment:";
		String creditPaymentText= this.getPrintText(summaryPrintText.length()-16, "", creditPayment, " ");
		data= creditPaymentText.getBytes();
		tempList= new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		String creditPaymentlData= this.getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCreditTotal()), " ");
		data = (creditPaymentlData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
	
		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
		
		String totalPayment= "Total Payment:";
		String totalPaymentText= this.getPrintText(summaryPrintText.length()-16, "", totalPayment, " ");
		data= totalPaymentText.getBytes();
		tempList= new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));

		double totalPayment1= dailyOrderSummary.getOrderCashTotal()+dailyOrderSummary.getOrderCheckTotal()+dailyOrderSummary.getOrderCreditTotal()+dailyOrderSummary.getOrderOfflinePaymentTotal()+(allowGiftCard ? dailyOrderSummary.getOrderGiftCardTotal() : 0);
		String TotalPaymentData= this.getPrintText(16, "", "$" + df.format(totalPayment1), " ");
		data = (TotalPaymentData + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
	}

	private void generateDailySummaryDetail(ArrayList<Byte> printIngCommandList, ArrayList<OrderHeader> headerList,String dailySummaryDate) {

		byte[] data = null;
		Byte[] tempList = null;
		
		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x00 }));
		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
		
		DepositDb depositDb= new DepositDb(context);
		depositDb.open();
		
		String summaryPrintText = "\u001b-\u0001On Account Orders               \t          Amount\u001b-\0";

		data = ("\n" + summaryPrintText + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		
	
		for (OrderHeader orderHeader : headerList) {
			double onAccountAmt= Double.valueOf(orderHeader.getOrderTotal());
			double paidAmt= depositDb.getPaidAmount(orderHeader.getCompany(), orderHeader.getCustomer(), orderHeader.getShipto(), orderHeader.getCartId());
			
			double dueAmt= onAccountAmt-paidAmt;
			
			if(dueAmt>0){
				
				String text1= orderHeader.getCustomer().trim();
				
				if(!orderHeader.getShipto().trim().isEmpty()){
					text1= text1+"-"+orderHeader.getShipto().trim();
				}	
				
				String text2= "";
				if(orderHeader.getOrderType().trim().equalsIgnoreCase("O")){
					text2= "ORD# "+orderHeader.getS2kOrderNo();
				}
				else if(orderHeader.getOrderType().equalsIgnoreCase("Q")){
					text2= "QTE# "+orderHeader.getS2kOrderNo();
				}
				String text3= "$"+df.format(dueAmt);
				String filler= " ";
				
				String printText2= this.getPrintingText(summaryPrintText.length(),text1, text2, text3, filler);
				
				data = (printText2 + "\r\n").getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				
				printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
				printIngCommandList.addAll(Arrays.asList(tempList));
				
				String printText3= this.getPrintingText(summaryPrintText.length(), orderHeader.getShiptoName().trim(), "", "", filler);
				data= (printText3+"\r\n").getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				
				printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));
				printIngCommandList.addAll(Arrays.asList(tempList));
			}
		}
		depositDb.close();
		
		summaryPrintText = "\u001b-\u0001Cash Deposits                   \t          Amount\u001b-\0";

		data = ("\n" + summaryPrintText + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		this.printDailySummaryOrderAndInvioce(printIngCommandList, headerList, summaryPrintText, "Cash", dailySummaryDate);

		summaryPrintText = "\u001b-\u0001Check Deposits                  \t          Amount\u001b-\0";
		data = ("\r\n\n" + summaryPrintText + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		this.printDailySummaryOrderAndInvioce(printIngCommandList, headerList, summaryPrintText, "Check", dailySummaryDate);
		
		if (allowOffLine) {
			summaryPrintText = "\u001b-\u0001Offline Deposits                \t          Amount\u001b-\0";
			data = ("\r\n\n" + summaryPrintText + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);

			printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			printIngCommandList.addAll(Arrays.asList(tempList));
			
			this.printDailySummaryOrderAndInvioce(printIngCommandList, headerList, summaryPrintText, "Offline", dailySummaryDate);
		}
		
		if(allowGiftCard){
			summaryPrintText = "\u001b-\u0001Gift Card Deposits                \t        Amount\u001b-\0";
			data = ("\r\n\n" + summaryPrintText + "\r\n").getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);

			printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
			printIngCommandList.addAll(Arrays.asList(tempList));
			
			this.printDailySummaryOrderAndInvioce(printIngCommandList, headerList, summaryPrintText, "GiftCard", dailySummaryDate);
		}

		summaryPrintText = "\u001b-\u0001Credit Deposits                 \t          Amount\u001b-\0";
		data = ("\r\n\n" + summaryPrintText + "\r\n").getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
		printIngCommandList.addAll(Arrays.asList(tempList));
		
		this.printDailySummaryOrderAndInvioce(printIngCommandList, headerList, summaryPrintText, "Credit Card", dailySummaryDate);

		// add Final Dailysummary String
		String dailySummaryText = "\r\n\r\n\r\n**Daily Summary**\r\n\r\n\r\n\r\n\r\n";

		data = dailySummaryText.getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x61, 0x01 }));
		printIngCommandList.addAll(Arrays.asList(tempList));
	}
	
	private void printDailySummaryOrderAndInvioce(ArrayList<Byte> printIngCommandList,ArrayList<OrderHeader> headerList,String summaryPrintText,String paymentType,String dailySummaryDate){
		byte[] data = null;
		Byte[] tempList = null;
		
		DepositDb depositDb= new DepositDb(this.context);
		depositDb.open();
		
		for (OrderHeader orderHeader : headerList) {

			ArrayList<Deposit> depositList = depositDb.getPrintingDepositList(orderHeader.getCartId(), paymentType);

			for (Deposit deposit : depositList) {
				String text1 = orderHeader.getCustomer().trim();

				if (!orderHeader.getShipto().trim().isEmpty()) {
					text1 = text1 + "-" + orderHeader.getShipto().trim();
				}

				String text2 = "ORD# " + orderHeader.getS2kOrderNo().trim();
				String text3 = "$" + df.format(deposit.getTenderAmt());
				String filler = " ";

				String printText2 = this.getPrintingText(summaryPrintText.length(), text1, text2, text3,filler);

				data = (printText2).getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b,0x45, 0x01 }));
				printIngCommandList.addAll(Arrays.asList(tempList));

				String printText3 = this.getPrintingText(summaryPrintText.length(), orderHeader.getShiptoName().trim(), "","", filler);
				data = (printText3 + "\r").getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b,0x45, 0x00 }));
				printIngCommandList.addAll(Arrays.asList(tempList));
			}
		}
		depositDb.close();
		
		PaymentHeaderDb paymentHeaderDb= new PaymentHeaderDb(context);
		paymentHeaderDb.open();
		ArrayList<Payment> paymentList = paymentHeaderDb.getPaymentListForDailySummaryPrinting(myPreferences.getUserId(),dailySummaryDate, paymentType, myPreferences.getDaysKeepHistory());
		
		for (Payment payment : paymentList) {
			String text1 = payment.getCustomer().trim();
			
			for (OpenAR openAR : payment.getOpenARList()) {
				String text2= "INV# "+openAR.getInv().trim();
				String text3= "$"+df.format(openAR.getCurrentAmount());
				String filler= " ";
				
				String printText2= this.getPrintingText(summaryPrintText.length(), text1, text2, text3, filler);
				
				data = ("\r\n"+printText2).getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				
				printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));
				
				printIngCommandList.addAll(Arrays.asList(tempList));
				
				String printText3= this.getPrintingText(summaryPrintText.length(), payment.getSname().trim(), "", "", filler);
				data = (printText3 + "\r").getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);
				
				printIngCommandList.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));
				printIngCommandList.addAll(Arrays.asList(tempList));
			}
			
		}
		paymentHeaderDb.close();
	
	}
	
	
	private String getPrintText(int size,String text1,String text2,String filter){
		String returnText= text1.trim();
		int length= size-text1.trim().length()-text2.trim().length();
		for(int i=0;i<length;i++){
			returnText= returnText+filter;
		}
		returnText= returnText+text2.trim();
		return returnText;
	}
	private String getPrintingText(int size,String text1,String text2,String text3,String filter){
		String returnText= text1.trim();
		int length= 16-text1.trim().length();
		for(int i=0;i<length;i++){
			returnText= returnText+filter;
		}
		returnText= returnText+text2.trim();
		
		length= size-returnText.length()-text3.trim().length()-7;
		for(int i=0;i<length;i++){
			returnText= returnText+filter;
		} 
		returnText= returnText+text3.trim();
		
		return returnText;
	}

}
