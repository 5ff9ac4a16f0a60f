/*
 * Builds byte command streams for Star printers and appends them to ArrayList<Byte> buffers that
 * the caller supplies. Text is drawn into an Android bitmap through StaticLayout and turned into
 * raster data by StarBitmap. For the drawer, cut and logo sequences, that raster data sits between
 * RasterDocument begin and end data. The barcode and QR helpers instead write fixed command
 * headers followed by the payload bytes. CopyArray and AddRange box bytes into the lists, and
 * convertFromListByteArrayTobyteArray unboxes a finished buffer, so a receipt's byte order is
 * simply the order of the builder calls.
 */
package com.talrorel.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.mobile.R;
import com.talrorel.mobile.RasterDocument;
import com.talrorel.mobile.StarBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StarPrinterUtility {
    public enum Alignment {
        Left, Center, Right
    }

    public static enum BarCodeOption {
        No_Added_Characters_With_Line_Feed,
        Adds_Characters_With_Line_Feed,
        No_Added_Characters_Without_Line_Feed,
        Adds_Characters_Without_Line_Feed
    };
    public static enum CutType {
        FULL_CUT,
        PARTIAL_CUT,
        FULL_CUT_FEED,
        PARTIAL_CUT_FEED
    }
    public static enum Limit {
        USE_LIMITS,
        USE_FIXED
    }
    public static enum Min_Mod_Size {
        _2_dots,
        _3_dots,
        _4_dots
    }
    public static enum Model {
        Model1,
        Model2
    }
    public static enum CorrectionLevelOption {
        Low,
        Middle,
        Q,
        High
    }
    public static enum NarrowWide {
        _2_6,
        _3_9,
        _4_12,
        _2_5,
        _3_8,
        _4_10,
        _2_4,
        _3_6,
        _4_8
    }
    public static enum NarrowWideV2 {
        _2_5,
        _4_10,
        _6_15,
        _2_4,
        _4_8,
        _6_12,
        _2_6,
        _3_9,
        _4_12
    }

    /**
     * Width in dots used both as the StaticLayout wrap width and as the StarBitmap width argument
     * for every createRasterCommand call.
     */
    private static int printableArea =  576;

    /**
     * Draws printText in black on white and returns StarBitmap's raster bytes. bold is passed as
     * the Typeface style, so 0 is the normal style and Typeface.BOLD (1) is bold. The paint size
     * is textSize doubled, so 13 becomes 26 px.
     */
    public static byte[] createRasterCommand( String printText,int textSize, int bold)
    {
        Paint myPaint;
        Bitmap myBitmap;
        byte[] commands;

        myPaint = new Paint();
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.BLACK);
        myPaint.setAntiAlias(true);

        Typeface typeface;

        try
        {
            // If creating the serif face throws, the default family with the same style is used
            // instead.
            typeface = Typeface.create(Typeface.SERIF, bold);
        }
        catch (Exception e)
        {
            // Typeface.DEFAULT typeface.
            typeface=Typeface.create(Typeface.DEFAULT,bold);
        }

        myPaint.setTypeface(typeface);
        myPaint.setTextSize(textSize*2);
        myPaint.setLinearText(true);

        TextPaint textpaint = new TextPaint(myPaint);
        textpaint.setLinearText(true);
        // Wraps at printableArea pixels, left aligned, with spacing multiplier 1 and no added
        // spacing; newline characters in printText start new lines, so the height grows with each
        // one.
        Layout layout = new StaticLayout(printText,textpaint,printableArea, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);


        // The pixel height of all wrapped lines sets the bitmap height.
        int height=layout.getHeight();


        // The bitmap is 10 px wider than the layout, so with printableArea 576 it is 586 px wide;
        // drawColor fills it white before the layout draws onto it.
        myBitmap = Bitmap.createBitmap(layout.getWidth()+10, height, Bitmap.Config.RGB_565);

        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawColor(Color.WHITE);

        myCanvas.translate(0, 0);
        layout.draw(myCanvas);
        StarBitmap starbitmap = new StarBitmap(myBitmap, false, printableArea);
        commands = starbitmap.getImageRasterDataForPrinting(true);
        return commands;
    }

    /**
     * Appends the single byte 0x07 only when paymentType, trimmed and compared ignoring case,
     * equals Cash, so " cash " matches; anything else appends nothing.
     */
    public static void OpenCashDrawerCommand( ArrayList<Byte> command,MyPreferences myPre,String paymentType) {

        //Open CashDrawer
        if (paymentType.trim().equalsIgnoreCase("Cash")) {
            command.addAll(Arrays.asList(new Byte[]{0x07}));
        }
    }

    /**
     * Appends a full raster document printing "-" and two line breaks, then the drawer byte under
     * the same Cash rule as OpenCashDrawerCommand. Begin data must come before the raster bytes
     * and end data after them, and the drawer byte follows the closed document.
     */
    public static void generateOpenCashDrawerCommand(
            ArrayList<Byte> command,
            MyPreferences myPre,
            String paymentType) {
        byte[] data;

        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] commands;
        commands = rasterDoc.BeginDocumentCommandData();
        Byte[] tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));


        data = createRasterCommand("-\r\n\r\n",13,0);
        tempList = new Byte[data.length];
        CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));



        commands = rasterDoc.EndDocumentCommandData();
        tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));


        //Open CashDrawer
        if (paymentType.trim().equalsIgnoreCase("Cash")) {
            command.addAll(Arrays.asList(new Byte[]{0x07}));
        }

    }

    /**
     * Appends the same begin, text and end sequence as generateOpenCashDrawerCommand but never a
     * drawer byte; the end data comes from the FeedAndFullCut settings given to RasterDocument.
     */
    public static void cutPaper(
            ArrayList<Byte> command,
            MyPreferences myPre) {
        byte[] data;

        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] commands;
        commands = rasterDoc.BeginDocumentCommandData();
        Byte[] tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));


        data = createRasterCommand("-\r\n\r\n",13,0);
        tempList = new Byte[data.length];
        CopyArray(data, tempList);
        command.addAll(Arrays.asList(tempList));



        commands = rasterDoc.EndDocumentCommandData();
        tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));

    }

    /**
     * Copies cpyArray.length entries, so srcArray must be at least that long or
     * ArrayIndexOutOfBoundsException is thrown; every caller here sizes cpyArray from the source
     * length.
     */
    public static void CopyArray( byte[] srcArray, Byte[] cpyArray){

        for(int index = 0; index< cpyArray.length; index++ )
        {
            cpyArray[index] = srcArray[index];
        }
    }


    /**
     * Unboxes each Byte in list order; an empty list yields an empty array and a null element
     * throws NullPointerException.
     */
    public static byte[] convertFromListByteArrayTobyteArray( List<Byte> ByteArray) {
        byte[] byteArray = new byte[ByteArray.size()];
        for (int index = 0; index < byteArray.length; index++) {
            byteArray[index] = ByteArray.get(index);
        }

        return byteArray;
    }

    /**
     * Appends three six-byte settings commands, each carrying its value at index 5 (model 1, level
     * 0, size 5), then the data command, a two-byte length, the payload and a closing four-byte
     * command.
     */
    public static void generateQRCodeCommand(
            ArrayList<Byte> command,
            String QRData) {
        byte[] data;
        int model = 1;
        // Set Input QR Code Model
        Byte[] commands;
        commands = new Byte[] { 0x1b, 0x1d, 0x79, 0x53, 0x30, 0x00 };
        commands[5] = (byte) model;
        AddRange(command, commands);
        // Set Input QRCode Correction Level
        int level = 0;
        commands = new Byte[] { 0x1b, 0x1d, 0x79, 0x53, 0x31, 0x00 };

        commands[5] = (byte) level;
        AddRange(command, commands);
        // Set Input QRCode Cell Size
        int size = 5;
        commands = new Byte[] { 0x1b, 0x1d, 0x79, 0x53, 0x32, 0x00 };
        commands[5] = (byte) size;
        AddRange(command, commands);
        // Get Input String
        data = QRData.getBytes();
        // Pass QR Code data to Command
        commands = new Byte[] { 0x1b, 0x1d, 0x79, 0x44, 0x31, 0x00 };
        AddRange(command, commands);
        // The length goes low byte first: a 300-byte payload writes 44 then 1, since 300 = 1*256 +
        // 44.
        command.add((byte) (data.length % 256));
        command.add((byte) (data.length / 256));
        for (int index = 0; index < data.length; index++) {
            command.add(data[index]);
        }
        commands = new Byte[] { 0x1b, 0x1d, 0x79, 0x50 };
        AddRange(command, commands);
    }

    public static void AddRange( ArrayList<Byte> array, Byte[] newData)
    {
        for(int index = 0; index < newData.length; index++)
        {
            array.add(newData[index]);
        }
    }


    /**
     * Builds one array with a six-byte header, the payload from index 6 and RS (30) in the last
     * slot. For "12345" that is 6 + 5 + 1 = 12 bytes, with RS at index 11.
     */
    public static void generateBarCodeCommand(ArrayList<Byte> command , String barcodeData)
    {

        byte[] data = barcodeData.getBytes();
        int symbology = 54;
        int printOptions = 50;
        byte height = 51;

        final Byte ESC = 27;
        final Byte RS = 30;

        Byte[] barCodeCmd = new Byte[6 + barcodeData.getBytes().length + 1];
        barCodeCmd[0] = ESC;
        barCodeCmd[1] = 'b';
        barCodeCmd[2] = (byte) symbology;
        barCodeCmd[3] = (byte) printOptions;
        barCodeCmd[4] = (byte) height;
        barCodeCmd[5] = (byte) 80;
        for(int index = 0; index < data.length; index++)
        {
            barCodeCmd[index + 6] = data[index];
        }

        barCodeCmd[barCodeCmd.length - 1] = RS;
        AddRange(command, barCodeCmd);


    }


    /**
     * Appends height (80) and width (3) settings and a fixed three-byte command. Next comes the
     * print command, with the payload length in byte 3, followed by the payload and a closing
     * 0x1e, and finally one line feed.
     */
    public static void starMobileGenerateBarCodeCommand(ArrayList<Byte> command , String data) {
        byte[] barcodeData = data.getBytes();

        Byte[] height_Commands = new Byte[] { 0x1d, 0x68, 0x00 };
        height_Commands[2] = (byte) 80;
        AddRange(command, height_Commands);

        Byte[] width_Commands = new Byte[] { 0x1d, 0x77, 0x00 };
        width_Commands[2] = (byte) 3;
        AddRange(command, width_Commands);

        Byte[] underline = new Byte[] { 0x1d, 0x48, 0x01};
        AddRange(command,underline);

        Byte[] print_Barcode = new Byte[4 + barcodeData.length + 1];
        print_Barcode[0] = 0x1d;
        print_Barcode[1] = 0x6b;
        print_Barcode[2] = 0x49;
        print_Barcode[3] = (byte) barcodeData.length;
        for(int index = 0; index < barcodeData.length; index++)
        {
            print_Barcode[index + 4] = barcodeData[index];
        }
        print_Barcode[print_Barcode.length - 1] = 0x1e;

        AddRange(command, print_Barcode);

        Byte[] lineFeed = new Byte[] {0x0a};
        AddRange(command,lineFeed);
    }

    /**
     * Appends a three-byte selector, then a seven-byte header whose indexes 5 and 6 hold the
     * length low byte first, then the payload, then four bytes of 10. A 20-byte string puts 20 and
     * 0 at indexes 5 and 6.
     */
    public static void starMobileGenerateQRCodeCommand(ArrayList<Byte> command , String QRData) {

        Byte[] selectedBarcodeType = new Byte[] { 0x1d, 0x5a, 0x02 };
        AddRange(command, selectedBarcodeType);

        byte[] barcodeData = QRData.getBytes();

        Byte[] print2dbarcode  = new Byte[7 + barcodeData.length];
        print2dbarcode[0] = 27;
        print2dbarcode[1] = 90;
        print2dbarcode[2] = 0;
        print2dbarcode[3] = 76;
        print2dbarcode[4] = 6;
        print2dbarcode[5] = (byte)(barcodeData.length % 256);
        print2dbarcode[6] = (byte)(barcodeData.length / 256);

        for(int index = 0; index < barcodeData.length; index++)
        {
            print2dbarcode[index + 7] = barcodeData[index];
        }

        AddRange(command,print2dbarcode);
        command.add((byte)10);
        command.add((byte)10);
        command.add((byte)10);
        command.add((byte)10);

    }

    /**
     * Appends the logo drawable as begin data, StarBitmap raster data at width 384 and end data,
     * using page-end mode None rather than the feed-and-cut settings used by cutPaper.
     */
    public static void generateStarPOSLogoImageCommand(
            ArrayList<Byte> command,
            Context context) {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 10, 0);
        byte[] commands;
        Bitmap Savedbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.s2kmobile_logo);

        StarBitmap starbitmap = new StarBitmap(Savedbitmap, false, 384);
        commands = rasterDoc.BeginDocumentCommandData();
        Byte[] tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));
        commands = starbitmap.getImageRasterDataForPrinting(true);
        tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));
        commands = rasterDoc.EndDocumentCommandData();
        tempList = new Byte[commands.length];
        CopyArray(commands, tempList);
        command.addAll(Arrays.asList(tempList));
    }

    /**
     * Converts the same logo at width 832 into ESC/POS data rather than a raster document. Bytes
     * are appended only after conversion returns, so a StarIOPortException leaves printerCommand
     * unchanged.
     */
    public static void generateStartMobileLogoImageCommand(
            ArrayList<Byte> printerCommand,
            Context context){
        Bitmap Savedbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.s2kmobile_logo);
        StarBitmap starbitmap = new StarBitmap(Savedbitmap, false,832);
        try {
            byte[] command = starbitmap.getImageEscPosDataForPrinting(true, false);
            Byte[] tempList = new Byte[command.length];
            CopyArray(command, tempList);
            printerCommand.addAll(Arrays.asList(tempList));

        }
        catch(StarIOPortException e)
        {

        }
    }


}
