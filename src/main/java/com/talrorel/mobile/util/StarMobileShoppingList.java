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

public class StarMobileShoppingList {
    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat priceFormat;
    private MyPreferences myPreferences;
    private Account myAccount;
    private Context context;

    public StarMobileShoppingList(Context context) {
        this.context = context;

        priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));

        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public ArrayList<Byte> generatePrintCommand() {
        ArrayList<Byte> command = new ArrayList<>();

        myPreferences = new MyPreferences(context);

        AccountDb mDb = new AccountDb(context);
        mDb.open();
        myAccount = S2kUtility.getAccount(context, mDb);
        mDb.close();

        ProductDb productDb = new ProductDb(context);
        productDb.open();
        productDb.attachDatabase();

        /*
         * Get all items that are in Shopping list.
		 */
        ArrayList<OrderDetail> shoppingList = new ArrayList<>();
        OrderDetail orderDetail;
        Cursor cursor = productDb.getItems(myAccount, "SHOPLIST", "", true, myPreferences.isGroupItems(), "", false, false);
        if (cursor.getCount() > 0) do {
            orderDetail = new OrderDetail();
            orderDetail.setpBookDesc(cursor.getString(cursor.getColumnIndexOrThrow("priceBookDesc")));
            if (orderDetail.getpBookDesc().trim().equals("")) {
                orderDetail = productDb.getItem(myAccount, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                shoppingList.add(orderDetail);
            }

        } while (cursor.moveToNext());
        cursor.close();
        productDb.close();

        generateCompanyInfoCommand(command);
        generateAccountInfoCommand(command);
        generateShoppingListCommand(command, shoppingList);

        StarPrinterUtility.cutPaper(command, myPreferences);

        return command;
    }

    private void generateCompanyInfoCommand(ArrayList<Byte> command) {
        byte[] dataByte;
        Byte[] tempList;

        CompanyInfo companyInfo = myPreferences.getCompanyInfo();
        if (companyInfo.getAddress3().trim().equals("")) {
            companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
        } else {
            companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
        }

        // Align = Center
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x01}));
        // Heading (Company title)
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
        dataByte = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        // Address
        dataByte = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        // City & State
        dataByte = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        dataByte = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));

        // Phone
        dataByte = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        // End Bold
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x00}));

        dataByte = "------------------------------------------------\r\n".getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private void generateAccountInfoCommand(ArrayList<Byte> command) {
        byte[] dataByte;
        Byte[] tempList;

        // Shopping List Date
        String date = S2kUtility.getCurrentTime();
        dataByte = (date.trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x00}));
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
        command.addAll(Arrays.asList(tempList));

        // Account Number & Name
        String storeId = myAccount.getCustomer();
        if (!myAccount.getShipto().trim().equals("")) {
            storeId += " - " + myAccount.getShipto().trim();
        }
        dataByte = ("\nAccount Number: " + storeId.trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x00}));
        dataByte = (myAccount.getSname().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        // Address
        dataByte = (myAccount.getSaddress1().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));
        if (!myAccount.getSaddress2().trim().equals("")) {
            dataByte = (myAccount.getSaddress2().trim() + "\r\n").getBytes();
            tempList = new Byte[dataByte.length];
            StarPrinterUtility.CopyArray(dataByte, tempList);
            command.addAll(Arrays.asList(tempList));
        }
        if (!myAccount.getSaddress3().trim().equals("")) {
            dataByte = (myAccount.getSaddress3().trim() + "\r\n").getBytes();
            tempList = new Byte[dataByte.length];
            StarPrinterUtility.CopyArray(dataByte, tempList);
            command.addAll(Arrays.asList(tempList));
        }
        // City & State
        dataByte = (myAccount.getScity().trim() + ", " + myAccount.getSstate().trim() + " "
                + myAccount.getSzip().trim() + " " + myAccount.getScountry().trim() + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));

    }

    private void generateShoppingListCommand(ArrayList<Byte> command, ArrayList<OrderDetail> shoppingList) {
        byte[] dataByte;
        Byte[] tempList;

        // Align left
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x00}));

        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
        String heading = "\u001b-\u0001Products               \t                 Quantity\u001b-\0";
        dataByte = ("\n" + heading + "\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));

        for (OrderDetail orderDetail : shoppingList) {
            String itemNumber = orderDetail.getItemNumber().trim();
            // Item number
            dataByte = (itemNumber + "\r\n").getBytes();
            tempList = new Byte[dataByte.length];
            StarPrinterUtility.CopyArray(dataByte, tempList);
            command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
            command.addAll(Arrays.asList(tempList));
            command.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x00}));

            // Description
            if (!orderDetail.getDesc2().trim().isEmpty()) {
                String desc = orderDetail.getDesc1().trim();

                dataByte = (desc + "\r\n").getBytes();
                tempList = new Byte[dataByte.length];
                StarPrinterUtility.CopyArray(dataByte, tempList);
                command.addAll(Arrays.asList(tempList));

                String desc2 = getPrintText(heading.length(),orderDetail.getDesc2().trim(),"", " ");
                String text = "\u001b-\u0001" + desc2 + "\u001b-\0";
                dataByte = (text + "\r\n").getBytes();
                tempList = new Byte[dataByte.length];
                StarPrinterUtility.CopyArray(dataByte, tempList);
                command.addAll(Arrays.asList(tempList));
            }
            else {
                String desc = getPrintText(heading.length(),orderDetail.getDesc1().trim(), "", " ");
                String text = "\u001b-\u0001" + desc + "\u001b-\0";
                dataByte = (text + "\r\n").getBytes();
                tempList = new Byte[dataByte.length];
                StarPrinterUtility.CopyArray(dataByte, tempList);
                command.addAll(Arrays.asList(tempList));
            }

        }
        dataByte = "\r\n\r\n\r\nThank you for your business\r\n".getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        // Align center
        command.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x01}));
        command.addAll(Arrays.asList(tempList));
        dataByte = (myPreferences.getName() + "\r\n\r\n\r\n\r\n\r\n\r\n").getBytes();
        tempList = new Byte[dataByte.length];
        StarPrinterUtility.CopyArray(dataByte, tempList);
        command.addAll(Arrays.asList(tempList));

    }


    // Pads text1 with filler up to the given width, then appends text2.
    private String getPrintText(int size, String text1, String text2, String filler){
        String returnText = text1.trim();
        int length = size - text1.trim().length() - text2.trim().length() - 7;
        for (int i = 0; i < length; i++) {
            returnText = returnText + filler;
        }
        returnText = returnText + text2.trim();
        return returnText;
    }
}
