package com.talrorel.mobile.util;

import android.content.Context;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.CrossApps;
import com.talrorel.mobile.objects.OpenAR;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileOpenAR {

    private Context context;

    private MyPreferences myPreferences;

    private CrossApps crossApps;

    private DecimalFormat df = new DecimalFormat("0.00");
    
    private final String CURRENCYUNIT = "$";

    //for open receivables
    private OpenReceivableDb openReceivableDb;

    private Account account;
    
    private ArrayList<OpenAR> openARList;

    private String heading = "";

    private Boolean summaryOnly;

    //for general system tables
    private AccountDb mDb;

    public StarMobileOpenAR(Context context, Boolean summaryOnly) {
        this.context = context;
        this.summaryOnly = summaryOnly;
    }
    
    public ArrayList<Byte> generatePrintCommand() {
        ArrayList<Byte> command = new ArrayList<Byte>();

        myPreferences = new MyPreferences(context);

        //get account array list from open receivable table
        openARList = new ArrayList<OpenAR>();

        mDb = new AccountDb(context);
        mDb.open();
        myPreferences = new MyPreferences(context);

        account = S2kUtility.getAccount(context, mDb);
        mDb.close();

        if (!summaryOnly) {
            openReceivableDb = new OpenReceivableDb(context);
            openReceivableDb.open();
            openARList = openReceivableDb
                    .getOpenARList(account);
            System.out.println("get the openARList's size: "
                    + openARList.size());
            openReceivableDb.close();
        }
        //generate logo
        StarPrinterUtility.generateStartMobileLogoImageCommand(command, context);
        generateCompanyInfoCommand(command);
        generateAccountInfoCommand(command);
        generateOpenARSummaryCommand(command);
        if (!summaryOnly) {
            generateOpenARInvoiceCommand(command);
        }
        generateOpenARInvoiceFooterCommand(command);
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
        
        //align center
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x01 }));
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x01 }));

        byte[] data = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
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
        
        data = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        //bold off
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x00 }));
        data = ("------------------------------------------------\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private void generateAccountInfoCommand(ArrayList<Byte> command) {

        //print account info and currect date
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x01 })); //strong
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x00 }));

        String date = S2kUtility.getCurrentTime();
        byte[] data = (date.trim() + "\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        data = ("\nAccount Number: " + account.getCustomer().trim() + "\r\n").getBytes();

        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x00 }));

        data = (account.getCname().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        data = (account.getCaddress1().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        if(!(account.getCaddress2().trim().equals(""))) {
            data = (account.getCaddress2().trim() + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));
        }
        
        if(!(account.getCaddress3().trim().equals(""))) {
            data = (account.getCaddress3().trim() + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));
        }
        //city, state, zip
        data = (account.getCcity().trim() + ", " + account.getCstate().trim() + " " + account.getCzip().trim() + " " + 	account.getCcountry().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        //phone
        data = ("Ph# " + account.getPhone().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        //email
        data = (account.getEmail().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        //Terms
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x01 })); //strong
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x00 }));

        data = ("\nA/R Terms " + account.getTermsDesc().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    }
    
    private void generateOpenARSummaryCommand(ArrayList<Byte> command) {
        heading = new String("\u001B" + "-" + "" + "\u0001"
                + "Aging Information"   + "          "
                + "\t" + "               Amount"
                + "\u001B" + "-" + "" + "\u0000");
        
        byte[] data = ("\n" + heading + "\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x00 }));
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x00 }));
        
        crossApps = myPreferences.getCompanyInfo().getArBuckets();
        String futureData = getPrintText(heading.length() - 7, crossApps.getFutureText(),
                CURRENCYUNIT + df.format(account.getFuture()),
                " ");
        data =( futureData + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        String currData = getPrintText(heading.length() - 7, crossApps.getCurrText(),
        		CURRENCYUNIT + df.format(account.getCurr()),
                " ");
        data =( currData + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        String age1Data = getPrintText(heading.length() - 7, crossApps.getAge1Text(),
        		CURRENCYUNIT + df.format(account.getAge1()),
                " ");
        data =( age1Data + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        String age2Data = getPrintText(heading.length() - 7, crossApps.getAge2Text(),
        		CURRENCYUNIT +df.format(account.getAge2()),
                " ");
        data =( age2Data + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        String age3Data = getPrintText(heading.length() - 7, crossApps.getAge3Text(),
        		CURRENCYUNIT + df.format(account.getAge3()),
                " ");
        data =( age3Data + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        String age4Data = getPrintText(heading.length() - 7, crossApps.getAge4Text(),
        		CURRENCYUNIT + df.format(account.getAge4()),
                " ");
        data =( age4Data + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x01 }));
        String balDueData = getPrintText(heading.length() - 7, "Balance Due",
        		CURRENCYUNIT + df.format(account.getBaldue()),
                " ");
        data =( balDueData + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    
    }

    private void generateOpenARInvoiceCommand(ArrayList<Byte> command) {
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x01 }));
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x00 }));

        heading = new String("\u001B" + "-" + "" + "\u0001"
                + "Invoice Number"   + "             "
                + "\t" + "               Amount"
                + "\u001B" + "-" + "" + "\u0000");

        byte[] data = ("\n" + heading + "\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x02 }));
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x00 }));

        System.out.println("get the openARList's size3: "
                + openARList.size());
        for (int i = 0; i < openARList.size(); i++) {
            OpenAR aOpenAR = openARList.get(i);

            String type = aOpenAR.getTransType();
            String aData;
            if(!(type.trim().equals("Invoice"))){
                aData = getPrintText(heading.length() - 7, aOpenAR.getInv() + "(" + type + ")",
                    "Inv  Amt " + setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getInvAmt())),
                    " ");
            }else{
                aData = getPrintText(heading.length() - 7, aOpenAR.getInv(),
                    "Inv  Amt " + setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getInvAmt())),
                    " ");
            }
            data =( aData + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));

            aData = getPrintText(heading.length() - 7,
                    "as of " + S2kUtility.convertInvReceiptDate(aOpenAR.getInvDate()),
                    "Paid Amt " + setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getPaidAmt())),
                    " ");
            data =( aData + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));

            aData  = getPrintText(heading.length() - 7,
                    "Due On " + S2kUtility.convertInvReceiptDate(aOpenAR.getDueDate()),
                    "Due  Amt " + setEqualWidthAmount(CURRENCYUNIT + df.format(aOpenAR.getDueAmount())),
                    " ");

            data =( aData + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));

            if(i != openARList.size() - 1) {
                data = ("------------------------------------------------\r\n").getBytes();
                tempList = new Byte[data.length];
                StarPrinterUtility.CopyArray(data, tempList);
                command.addAll(Arrays.asList(tempList));
            }
        }
    }

    private void generateOpenARInvoiceFooterCommand(ArrayList<Byte> command) {
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x61, 0x00 }));
        command.addAll(Arrays.asList(new Byte[] {  0x1b, 0x45, 0x00 }));
        byte[] data = ("------------------------------------------------\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
        data = ("Thanks for your business " + "\r\n" + myPreferences.getName() + "\r\n" + "\n\n\n\n\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private String getPrintText(int size, String text1, String text2, String filler) {
        String returnText = text1.trim();
        int length = size - text1.trim().length() - text2.trim().length();
        for(int i = 0; i < length; i++) {
            returnText += filler;
        }
        returnText += text2.trim();
        return returnText;
    }


    private String getPrintText(int size, String text1, String text2, String text3, String filler) {
        String returnText = text1.trim();
        int length1 = 15 - text1.trim().length();
        for(int i = 0; i < length1; i++) {
            returnText += filler;
        }
        returnText += text2.trim();

        int length2 = size - returnText.length() - text3.trim().length();
        for(int i = 0; i < length2; i++) {
            returnText += filler;
        }
        returnText+=text3;
        return returnText;
    }

    private String setEqualWidthAmount(String amt){
        StringBuilder sb = new StringBuilder();
        int LEN = "$+1234567.12".length();
        String s = amt.trim();

        if (s == null || s.length() == 0) {
            for (int i = 0; i < LEN; i++)
                sb.append(" ");
        } else {
            for (int i = 0; i < LEN - s.length(); i++)
                sb.append(" ");
            sb.append(s);
        }
        return sb.toString();

    }
}
