package com.talrorel.mobile.util;

import android.content.Context;
import android.database.Cursor;

import com.talrorel.mobile.R;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.OrderDetail;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarPOSShoppingList {

	private Context context;
	private DecimalFormat df = new DecimalFormat("0.00");
	private Account myAccount;
	private DecimalFormat priceFormat;
	private MyPreferences myPreferences;

	public StarPOSShoppingList(Context context) {
		super();
		this.context = context;
		priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
	}

	public ArrayList<Byte> generatePrintCommand() {

		ArrayList<Byte> command = new ArrayList<Byte>();
		myPreferences = new MyPreferences(context);

		// read the account from db
		AccountDb mDb = new AccountDb(context);
		mDb.open();
		myAccount = S2kUtility.getAccount(context, mDb);
		mDb.close();

		ProductDb productDb = new ProductDb(context);
		productDb.open();
		productDb.attachDatabase();

		ArrayList<OrderDetail> shoppingList = new ArrayList<OrderDetail>();

		Cursor cursor = productDb.getItems(myAccount, "SHOPLIST", "", true,
				myPreferences.isGroupItems(), "", false, false);
		if (cursor.getCount() > 0) do {
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setpBookDesc(cursor.getString(cursor
					.getColumnIndexOrThrow("priceBookDesc")));
			if (orderDetail.getpBookDesc().trim().equals("")) {
				String docid = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				orderDetail = productDb.getItem(myAccount, docid);
				shoppingList.add(orderDetail);
			}
		} while (cursor.moveToNext());
		cursor.close();

		productDb.close();

		// LOGO
		StarPrinterUtility.generateStarPOSLogoImageCommand(command, context);

		// COMPANY INFO
		generateCompanyInfoCommand(command);

		// ACCOUNT INFO
		generateAccountInfoCommand(command);

		// Shopping List
		generateShoppingListCommand(command, shoppingList);

		// cut the paper
		StarPrinterUtility.cutPaper(command, myPreferences);

		return command;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> command) {

		CompanyInfo companyInfo = myPreferences.getCompanyInfo();

		if (companyInfo.getAddress3().trim().equals("")) {
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", "
					+ companyInfo.getCountry().trim());
		} else {
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", "
					+ companyInfo.getCountry().trim());
		}

		Byte[] commandToSendToPrinter1 = { 0x1b, 0x1d, 0x61, 0x01 };
		command.addAll(Arrays.asList(commandToSendToPrinter1));

		Byte[] commandToSendToPrinter = { 0x1b, 0x45 }; // set on
		command.addAll(Arrays.asList(commandToSendToPrinter));

		byte[] byteArray = ("\n" + companyInfo.getName().trim() + "\r\n")
				.getBytes();
		Byte[] list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		byteArray = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		byteArray = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		byteArray = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		byteArray = ("Phone: " + companyInfo.getPhone().trim() + "\r\n")
				.getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		Byte[] commandToSendToPrinter2 = { 0x1b, 0x46 }; // set off
		command.addAll(Arrays.asList(commandToSendToPrinter2));

		byteArray = "------------------------------------------------\r\n"
				.getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

	}

	private void generateAccountInfoCommand(ArrayList<Byte> command) {

		String date = S2kUtility.getCurrentTime();
		byte[] byteArray = (date.trim() + "\r\n").getBytes();
		Byte commandToSendToPrinter1[] = { 0x1b, 0x1d, 0x61, 0x00 };
		Byte[] list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(commandToSendToPrinter1));

		Byte commandToSendToPrinter[] = { 0x1b, 0x45, }; // set on
		command.addAll(Arrays.asList(commandToSendToPrinter));

		command.addAll(Arrays.asList(list));

		Byte CommandToSendToPrinter2[] = { 0x1b, 0x45, };
		command.addAll(Arrays.asList(CommandToSendToPrinter2));

		Byte CommandToSendToPrinter3[] = { 0x1b, 0x1d, 0x61, 0x00 };
		command.addAll(Arrays.asList(CommandToSendToPrinter3));

		// ship to address
		String storeId = myAccount.getCustomer();
		if (!myAccount.getShipto().trim().equals("")) {
			storeId = storeId + " - " + myAccount.getShipto().trim();
		}
		byteArray = ("\nAccount Number: " + storeId.trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		Byte commandToSendToPrinter4[] = { 0x1b, 0x46, };
		command.addAll(Arrays.asList(commandToSendToPrinter4));

		byteArray = (myAccount.getSname().trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		byteArray = (myAccount.getSaddress1().trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		if (!myAccount.getSaddress2().trim().equals("")) {
			byteArray = (myAccount.getSaddress2().trim() + "\r\n").getBytes();
			list = new Byte[byteArray.length];
			StarPrinterUtility.CopyArray(byteArray, list);
			command.addAll(Arrays.asList(list));
		}

		if (!myAccount.getSaddress3().trim().equals("")) {
			byteArray = (myAccount.getSaddress3().trim() + "\r\n").getBytes();
			list = new Byte[byteArray.length];
			StarPrinterUtility.CopyArray(byteArray, list);
			command.addAll(Arrays.asList(list));
		}

		byteArray = (myAccount.getScity().trim() + ", "
				+ myAccount.getSstate().trim() + " " + myAccount
				.getSzip().trim()
				+ " "
				+ myAccount
						.getScountry()
						.trim() + "\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

	}

	private void generateShoppingListCommand(ArrayList<Byte> command,
			ArrayList<OrderDetail> shoppingList) {
		Byte commandToSendToPrinter1[] = { 0x1b, 0x1d, 0x61, 0x00 };
		command.addAll(Arrays.asList(commandToSendToPrinter1));

		Byte commandToSendToPrinter[] = { 0x1b, 0x45, }; // set on
		command.addAll(Arrays.asList(commandToSendToPrinter));

		String lineItem = "\u001B-\u0001Products               \t                 Quantity"
				+ "\u001B-\u0000";

		byte[] byteArray = ("\n" + lineItem + "\r\n").getBytes();
		Byte[] list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

		for (OrderDetail orderDetail : shoppingList) {

			String itemNumber = orderDetail.getItemNumber().trim();

			byteArray = (itemNumber + "\r\n").getBytes();
			list = new Byte[byteArray.length];
			StarPrinterUtility.CopyArray(byteArray, list);
			Byte commandToSendToPrinter2[] = { 0x1b, 0x45, }; // bolden font
			command.addAll(Arrays.asList(commandToSendToPrinter2));
			command.addAll(Arrays.asList(list));
			Byte CommandToSendToPrinter2[] = { 0x1b, 0x46, };
			command.addAll(Arrays.asList(CommandToSendToPrinter2));

			if (!orderDetail.getDesc2().trim().isEmpty()) {// Line 1
				String desc1 = orderDetail.getDesc1().trim();
				byteArray = (desc1 + "\r\n").getBytes();
				list = new Byte[byteArray.length];
				StarPrinterUtility.CopyArray(byteArray, list);
				command.addAll(Arrays.asList(list));
				// Line 2
				String printingText = getPrintText(lineItem.length(),
						orderDetail.getDesc2().trim(), "", " ");
				desc1 = "\u001B-\u0001" + printingText + "\u001B-\u0000";
				byteArray = (desc1 + "\r\n").getBytes();
				list = new Byte[byteArray.length];
				StarPrinterUtility.CopyArray(byteArray, list);
				command.addAll(Arrays.asList(list));
			} else {
				// Line 1
				String printingText = getPrintText(lineItem.length(),
						orderDetail.getDesc1().trim(), "", " ");
				String desc1 = "\u001B-\u0001" + printingText + "\u001B-\u0000";
				byteArray = (desc1 + "\r\n").getBytes();
				list = new Byte[byteArray.length];
				StarPrinterUtility.CopyArray(byteArray, list);
				command.addAll(Arrays.asList(list));
			}
		}

		byteArray = ("\r\n\r\n\r\nThank you for your business\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		Byte commandToSendToPrinter2[] = { 0x1b, 0x1d, 0x61, 0x01 };
		command.addAll(Arrays.asList(commandToSendToPrinter2));
		command.addAll(Arrays.asList(list));

		byteArray = (myPreferences.getName() + "\r\n\r\n").getBytes();
		list = new Byte[byteArray.length];
		StarPrinterUtility.CopyArray(byteArray, list);
		command.addAll(Arrays.asList(list));

	}

	private String getPrintText(int size, String text1, String text2,
			String filler) {
		String returnText;

		returnText = text1.trim();

		int length = size - text1.trim().length() - text2.trim().length() - 7;
		for (int i = 0; i < length; i++) {
			returnText = returnText + filler;
		}

		returnText = returnText + text2.trim();

		return returnText;
	}

}
