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

public class StarPOSDailySummary {

	private Context context;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private MyPreferences myPreferences;
	private OrderHeaderDb orderHeaderDb;
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat priceFormat;
	private boolean allowOffLine, allowGiftCard;

	public StarPOSDailySummary(Context context) {
		this.context = context;
		priceFormat = new DecimalFormat(context.getResources().getString(
				R.string.priceFormat));

		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);

		allowOffLine = this.context.getResources()
				.getString(R.string.OfflinePayment)
				.equalsIgnoreCase("True");

		allowGiftCard = this.context.getResources().getString(R.string.giftCardPayment).equalsIgnoreCase("True");
	}

	public ArrayList<Byte> generatePrintCommand(String Date) {

		ArrayList<Byte> command = new ArrayList<Byte>();

		myPreferences = new MyPreferences(context);

		dailyOrderSummaryDb = new DailyOrderSummaryDb(context);
		orderHeaderDb = new OrderHeaderDb(context);

		dailyOrderSummaryDb.open();
		DailyOrderSummary dailyOrderSummary = dailyOrderSummaryDb
				.getDailySummaryForDate(Date);
		dailyOrderSummaryDb.close();

		orderHeaderDb.open();
		ArrayList<OrderHeader> headerList = orderHeaderDb.getOrderHeaderForDate(Date,
				myPreferences.getUserId(), myPreferences.getDaysKeepHistory());
		orderHeaderDb.close();

		generateCompanyInfoCommand(command);
		generateDailySummaryAdditionalInfoCommand(command, dailyOrderSummary);
		generateDailySummaryPaymentInfo(command, dailyOrderSummary);
		generateDailySummaryDetail(command, headerList,
				dailyOrderSummary.getDate());

		StarPrinterUtility.cutPaper(command,myPreferences);

		return command;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> command) {
		CompanyInfo companyInfo = myPreferences.getCompanyInfo();

		if (companyInfo.getAddress3().trim().equals(""))
			companyInfo.setAddress2(new StringBuilder().append(companyInfo.getAddress2().trim()).append(", ").append(companyInfo.getCountry().trim()).toString());
		else
			companyInfo.setAddress3(new StringBuilder().append(companyInfo.getAddress3().trim()).append(", ").append(companyInfo.getCountry().trim()).toString());

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0x01 }));
		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
		byte[] data = new StringBuilder().append("\n")
				.append(companyInfo.getName().trim()).append("\r\n").toString().getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		data = new StringBuilder().append(companyInfo.getAddress1().trim()).append("\r\n")
				.toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		data = new StringBuilder().append(companyInfo.getAddress2().trim()).append("\r\n")
				.toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		data = new StringBuilder().append(companyInfo.getAddress3().trim()).append("\r\n")
				.toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		data = new StringBuilder().append("Phone: ")
				.append(companyInfo.getPhone().trim()).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x46 }));

		data = new StringBuilder().append(
				"------------------------------------------------")
				.append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));
	}


	private void generateDailySummaryAdditionalInfoCommand(
			ArrayList<Byte> command, DailyOrderSummary dailyOrderSummary) {

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0x00 }));
		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
		byte[] data = new StringBuilder().append(
				S2kUtility.convertDate(dailyOrderSummary.getDate()))
				.append("\r\n").toString().getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		data = new StringBuilder().append("Rep Name: ")
				.append(myPreferences.getName()).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x46 }));
	}

	private void generateDailySummaryPaymentInfo(ArrayList<Byte> command,
												 DailyOrderSummary dailyOrderSummary) {

		String heading = "------------------------------------------------";

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0x02 }));

		String orderTotalText = getPrintText(heading.length() - 16, "", "Order Total:", " ");

		byte[] data = new StringBuilder().append("\r\n").append(orderTotalText).toString().getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		orderTotalText = getPrintText(16, "", "$"
				+ df.format(dailyOrderSummary.getRegularTotal()), " ");
		data = new StringBuilder().append(orderTotalText).append("\r\n")
				.toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		String quoteText = getPrintText(heading.length()
				- 16, "", "Quote Total:", " ");
		data = quoteText.getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		quoteText = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getQuoteTotal()), " ");
		data = new StringBuilder().append(quoteText).append("\r\n").toString().getBytes();

		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		String cashPaymentText = getPrintText(heading.length() - 16, "",
				"Cash Payment:", " ");

		data = new StringBuilder().append("\r\n").append(cashPaymentText)
				.toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		cashPaymentText = getPrintText(16, "", "$"
				+ df.format(dailyOrderSummary
				.getOrderCashTotal()), " ");

		data = new StringBuilder().append(cashPaymentText).append("\r\n")
				.toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		String checkPaymentText = getPrintText(heading.length() - 16, "", "Check Payment:", " ");
		data = checkPaymentText.getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		String CheckPaymentlData = getPrintText(16, "", "$"
				+ df.format(dailyOrderSummary
				.getOrderCheckTotal()), " ");

		data = new StringBuilder().append(CheckPaymentlData).append("\r\n").toString().getBytes();

		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		if (allowOffLine) {
			String offlinePaymentText = getPrintText(heading.length() - 16, "", "Offline Payment:", " ");
			data = offlinePaymentText.getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));

			String offlinePaymentlData = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderOfflinePaymentTotal()), " ");

			data = new StringBuilder().append(offlinePaymentlData).append("\r\n").toString().getBytes();

			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}

		if (allowGiftCard) {
			String offlinePaymentText = getPrintText(heading.length() - 16, "", "Gift Card Payment:", " ");
			data = offlinePaymentText.getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));

			String offlinePaymentlData = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderGiftCardTotal()), " ");

			data = new StringBuilder().append(offlinePaymentlData).append("\r\n").toString().getBytes();

			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);
			command.addAll(Arrays.asList(tempList));
		}

		String creditPaymentText = getPrintText(heading.length() - 16, "", "Credit Payment:", " ");
		data = creditPaymentText.getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		String creditPaymentlData = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCreditTotal()), " ");
		data = new StringBuilder().append(creditPaymentlData).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));

		String totalPaymentText = getPrintText(heading.length() - 16, "", "Total Payment:", " ");
		data = totalPaymentText.getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));

		double totalPayment = dailyOrderSummary.getOrderCashTotal()
				+ dailyOrderSummary.getOrderCheckTotal()
				+ dailyOrderSummary.getOrderCreditTotal()
				+ dailyOrderSummary.getOrderOfflinePaymentTotal()
				+ dailyOrderSummary.getOrderGiftCardTotal();

		String TotalPaymentData = getPrintText(16, "", "$" + df.format(totalPayment), " ");
		data = new StringBuilder().append(TotalPaymentData).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		command.addAll(Arrays.asList(tempList));
	}


	private void generateDailySummaryDetail(ArrayList<Byte> command,
											ArrayList<OrderHeader> headerList, String dailySumaryDate) {

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0x00 }));
		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));

		DepositDb depositDb = new DepositDb(context);
		depositDb.open();

		String heading = "\u001b-\u0001On Account Orders               \t          Amount\u001b-\0";
		byte[] data = new StringBuilder().append("\n").append(heading).append("\r\n").toString().getBytes();
		Byte[] tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);
		command.addAll(Arrays.asList(tempList));


		for (OrderHeader od : headerList) {
			double orderTotal = Double.valueOf(od.getOrderTotal());
			double depositAmt = depositDb.getPaidAmount(od.getCompany(), od.getCustomer(), od.getShipto(), od.getCartId());

			double dueAmt = orderTotal - depositAmt;
			if (dueAmt > 0) {

				String text1 = od.getCustomer().trim();
				if (!od.getShipto().trim().isEmpty())
					text1 += "-" + od.getShipto().trim();

				String text2 = "";
				if (od.getOrderType().trim().equalsIgnoreCase("O"))
					text2 = "ORD# " + od.getS2kOrderNo();
				else if (od.getOrderType().trim().equalsIgnoreCase("Q"))
					text2 = "QTE# " + od.getS2kOrderNo();

				String text3 = "$" + df.format(dueAmt);

				String printText = getPrintingText(heading.length(), text1, text2, text3, " ");

				data = new StringBuilder().append(printText).append("\r\n").toString().getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
				command.addAll(Arrays.asList(tempList));

				String printText2 = getPrintingText(heading.length(), od.getShiptoName().trim(), "", "", " ");
				data = new StringBuilder().append(printText2).append("\n").toString().getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x46 }));
				command.addAll(Arrays.asList(tempList));
			}
		}

		depositDb.close();

		//Cash
		heading = "\u001b-\u0001Cash Deposits                   \t          Amount\u001b-\0";

		data = new StringBuilder().append("\n")
				.append(heading).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
		command.addAll(Arrays.asList(tempList));

		printDailySummaryOrderAndInvioce(command, headerList, heading, "Cash", dailySumaryDate);

		//Check
		heading = "\u001b-\u0001Check Deposits                  \t          Amount\u001b-\0";

		data = new StringBuilder().append("\r\n\n").append(heading).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
		command.addAll(Arrays.asList(tempList));

		printDailySummaryOrderAndInvioce(command, headerList, heading, "Check", dailySumaryDate);

		//Offline
		if (allowOffLine) {

			heading = "\u001b-\u0001Offline Deposits                \t          Amount\u001b-\0";

			data = new StringBuilder().append("\r\n\n").append(heading).append("\r\n").toString().getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);

			command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
			command.addAll(Arrays.asList(tempList));

			printDailySummaryOrderAndInvioce(command, headerList, heading, "Offline", dailySumaryDate);
		}

		//GiftCard
		if (allowGiftCard) {

			heading = "\u001b-\u0001Gift Card Deposits                \t        Amount\u001b-\0";

			data = new StringBuilder().append("\r\n\n").append(heading).append("\r\n").toString().getBytes();
			tempList = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, tempList);

			command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
			command.addAll(Arrays.asList(tempList));

			printDailySummaryOrderAndInvioce(command, headerList, heading, "GiftCard", dailySumaryDate);
		}

		//CreditCard
		heading = "\u001b-\u0001Credit Deposits                 \t          Amount\u001b-\0";

		data = new StringBuilder().append("\r\n\n").append(heading).append("\r\n").toString().getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
		command.addAll(Arrays.asList(tempList));

		printDailySummaryOrderAndInvioce(command, headerList, heading, "Credit Card", dailySumaryDate);

		data = "\r\n\n**Daily Summary**\r\n".getBytes();
		tempList = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, tempList);

		command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0x01 }));
		command.addAll(Arrays.asList(tempList));
	}

	private void printDailySummaryOrderAndInvioce(ArrayList<Byte> command,
												  ArrayList<OrderHeader> orderHeaderList, String heading,
												  String paymentType, String dailySummaryDate) {
		byte[] data;
		Byte[] tempList;

		DepositDb depositDb = new DepositDb(context);
		depositDb.open();

		for (OrderHeader orderHeader : orderHeaderList) {
			ArrayList<Deposit> depositList = depositDb.getPrintingDepositList(orderHeader.getCartId(), paymentType);

			for (Deposit deposit : depositList) {
				String text1 = orderHeader.getCustomer().trim();
				if (!orderHeader.getShipto().trim().isEmpty())
					text1 += "-" + orderHeader.getShipto().trim();

				String text2 = "ORD# " + orderHeader.getS2kOrderNo().trim();

				String text3 = "$" + df.format(deposit.getTenderAmt());

				String printText = getPrintingText(heading.length(), text1, text2, text3, " ");

				data = printText.getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
				command.addAll(Arrays.asList(tempList));

				String printText2 = getPrintingText(heading.length(), orderHeader.getShiptoName().trim(), "", "", " ");
				data = new StringBuilder().append(printText2).append("\r")
						.toString().getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x46 }));
				command.addAll(Arrays.asList(tempList));
			}
		}

		depositDb.close();

		PaymentHeaderDb paymentHeaderDb = new PaymentHeaderDb(context);
		paymentHeaderDb.open();

		ArrayList<Payment> paymentList = paymentHeaderDb.getPaymentListForDailySummaryPrinting(myPreferences.getUserId(), dailySummaryDate, paymentType, myPreferences.getDaysKeepHistory());

		for (Payment payment : paymentList) {
			String text1 = payment.getCustomer().trim();

			for (OpenAR openAR : payment.getOpenARList()) {
				String text2 = "INV# " + openAR.getInv().trim();
				String text3 = "$" + df.format(openAR.getCurrentAmount());

				String printText = getPrintingText(heading.length(), text1,
						text2, text3, " ");

				data = printText.getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x45 }));
				command.addAll(Arrays.asList(tempList));


				String printText2 = getPrintingText(heading.length(), payment.getSname().trim(), "", "", " ");
				data = new StringBuilder().append(printText2).append("\r").toString().getBytes();
				tempList = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, tempList);

				command.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte) 0x46 }));
				command.addAll(Arrays.asList(tempList));
			}
		}

		paymentHeaderDb.close();
	}

	private String getPrintText(int size, String text1, String text2,
								String filler) {
		String returnText = text1.trim();

		int length = size - text1.trim().length() - text2.trim().length();

		for (int i = 0; i < length; i++) {
			returnText += filler;
		}

		returnText += text2.trim();

		return returnText;
	}

	// Pads the first column to 16 characters, then right-aligns text3 within the line.
	private String getPrintingText(int size, String customer, String text2,
								   String text3, String filler) {
		String returnText = customer.trim();

		int length = 16 - customer.trim().length();

		for (int i = 0; i < length; i++) {
			returnText += filler;
		}

		returnText += text2.trim();

		length = size - returnText.length() - text3.trim().length() - 7;

		for (int i = 0; i < length; i++) {
			returnText += filler;
		}

		returnText += text3.trim();

		return returnText;
	}

}
