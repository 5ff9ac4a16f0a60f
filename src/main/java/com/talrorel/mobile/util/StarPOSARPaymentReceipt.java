package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.mobile.RasterDocument;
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

public class StarPOSARPaymentReceipt {
    private Context context;
    private Payment payment;
    private DecimalFormat df = new DecimalFormat("0.00");

    private PaymentHeaderDb paymentHeaderDb;
    private AccountDb accountDb;
    private MyPreferences myPreferences;
    private String heading = "";

    public StarPOSARPaymentReceipt(Context context) {
        this.context = context;
    }

    public ArrayList<Byte> generatePrintCommand(String company, String customerId, String batchId)
    {
        ArrayList<Byte> command = new ArrayList<>();

        // Load the data from database
        paymentHeaderDb = new PaymentHeaderDb(context);
        accountDb = new AccountDb(context);
        myPreferences = new MyPreferences(context);

        df.setRoundingMode(RoundingMode.HALF_UP);

        paymentHeaderDb.open();
        payment = paymentHeaderDb.getPayment(company, customerId, batchId);
        paymentHeaderDb.close();

        //add the logo image command
        StarPrinterUtility.generateStarPOSLogoImageCommand(command, context);

        generateCompanyInfoCommand(command);

        generatePaymentHeaderCommand(command);

        generatePaymentDetailCommand(command);

        generatePaymentSummaryCommand(command);

        //Open cash drawer
        StarPrinterUtility.generateOpenCashDrawerCommand(command, myPreferences, payment.getPaymentType());

        return command;
    }

    private void generateCompanyInfoCommand(ArrayList<Byte> command)
    {
        CompanyInfo companyInfo = myPreferences.getCompanyInfo();

        if(companyInfo.getAddress3().trim().equals(""))
        {
            companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
        }
        else
        {
            companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
        }

        // Align company information center.
        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0x01));

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x45));      // Bold On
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

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x46));        // Bold off

        data = "------------------------------------------------\r\n".getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private void generatePaymentHeaderCommand(ArrayList<Byte> command)
    {
        accountDb.open();
        Account account = S2kUtility.getAccount(context, accountDb);
        accountDb.close();

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 1));

        // Print Header
        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x45));      // Bold on
        byte[] data = (payment.getPaymentDate().trim() + "\r\n\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0));

        data = ("Account Number: " + account.getCustomer().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x46));        // Bold off
        data = (account.getCname().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        data = (account.getCaddress1().trim() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));


        if(!account.getCaddress2().trim().equals("")) {
            data = (account.getCaddress2().trim() + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));
        }

        if(!account.getCaddress3().trim().equals("")) {
            data = (account.getCaddress3().trim() + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));
        }

        data = (account.getCcity().trim()
                + ", "
                + account.getCstate()
                + " "
                + account.getCzip()
                + " "
                + account.getCcountry()
                + "\r\n").getBytes();

        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private void generatePaymentDetailCommand(ArrayList<Byte> command)
    {
        // Print heading
        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x45));  // Bold on
        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 0));

        heading = "\u001b-\u0001Invoice Number               " +
                "\t        " +
                "Amount Paid\u001b-\0";

        byte[] data = ("\n" + heading + "\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        // Print payment details list here
        ArrayList<OpenAR> openARList = payment.getOpenARList();
        for(OpenAR openAR : openARList)
        {
            String partialPayment = " P";

            if(df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()))
            {
                partialPayment = "  ";
            }

            String detailText = getPrintText(heading.trim().length() - 7,
                    openAR.getInv(),
                    "$" + df.format(openAR.getCurrentAmount()),
                    " ") + partialPayment;

            data = (detailText + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));
        }

        data = "------------------------------------------------\r\n".getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private void generatePaymentSummaryCommand(ArrayList<Byte> command)
    {
        // Set Alignment to Right
        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 2));
        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x45));      // Bold on

        byte[] data = ("Total Payment $" + payment.getPaymentTotal() + "\r\n").getBytes();
        Byte[] tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        data = ("\nPaid using " + payment.getPaymentType() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        if(!payment.getCheckNumber().trim().equals("")) {
            data = (payment.getCheckNumber() + "\r\n").getBytes();
            tempList = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, tempList);
            command.addAll(Arrays.asList(tempList));
        }

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x46));        // Bold off

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x1d, (byte) 0x61, (byte) 1));

        if(!payment.getSignature().trim().equals("")) {
            // Decode Base64 encoded byte array
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            byte[] decodedSignature = Base64.decode(payment.getSignature(), Base64.DEFAULT);
            Bitmap signatureBitmap = BitmapFactory.decodeByteArray(decodedSignature, 0, decodedSignature.length, null);

            generateSignatureImageCommand(command, signatureBitmap);
        }

        data = ("\nThanks for your business \r\n" + myPreferences.getName() + "\r\n").getBytes();
        tempList = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));

        command.addAll(Arrays.asList((byte) 0x1b, (byte) 0x46));        // Bold off

        String QRCodeData = md5(payment.getUserId().trim() + payment.getPaymentDate().trim() + payment.getPaymentTotal().trim());

        StarPrinterUtility.generateQRCodeCommand(command, QRCodeData);

    }

    private void generateSignatureImageCommand(ArrayList<Byte> command, Bitmap signatureBitmap)
    {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 10, 0);
        StarBitmap starbitmap = new StarBitmap(signatureBitmap, false, 384);

        byte[] imgCmd = rasterDoc.BeginDocumentCommandData();
        Byte[] tempList = new Byte[imgCmd.length];
        StarPrinterUtility.CopyArray(imgCmd, tempList);
        command.addAll(Arrays.asList(tempList));

        imgCmd = starbitmap.getImageRasterDataForPrinting(true);
        tempList = new Byte[imgCmd.length];
        StarPrinterUtility.CopyArray(imgCmd, tempList);
        command.addAll(Arrays.asList(tempList));

        imgCmd = rasterDoc.EndDocumentCommandData();
        tempList = new Byte[imgCmd.length];
        StarPrinterUtility.CopyArray(imgCmd, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    private String getPrintText(int size, String text1, String text2, String filler)
    {
        String returnText = text1.trim();
        int length = size - text1.trim().length() - text2.trim().length();

        for(int i = 0; i < length; i++)
        {
            returnText += filler;
        }

        return returnText + text2.trim();
    }

    private static String md5(String value) {
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());

            byte byteData[] = md.digest();

            //convert the bytes to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                sb.append(Integer.toHexString(byteData[i] & 0xff));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

}
