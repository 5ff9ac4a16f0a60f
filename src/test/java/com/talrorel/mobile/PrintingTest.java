package com.talrorel.mobile;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.Gson;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OpenAR;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.objects.SummaryInfo;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OpenReceivableDb;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;
import com.zebra.printer.MobilePrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

/** Print jobs reach a paired Bluetooth printer through StarIO; this side plays the printer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrintingTest.ShadowPairedDevice.class)
public class PrintingTest extends AppTestBase {
    private static final String MAC = "00:15:0E:E6:01:23";
    private BluetoothDevice device;

    /** The host's Bluetooth hands out the same RFCOMM socket for a device, insecure or not. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPairedDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * Answers StarIO on the device's next socket as a Star printer does: a desktop (line mode) one
     * through its status (ASB) and ETB counter, a portable one (its port opens with DLE EOT) through
     * one-byte status and its version.
     */
    static class StarPrinter extends Thread {
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        final InputStream in;
        final OutputStream out;
        /** Reported once a desktop job ends. */
        volatile boolean coverOpen;

        StarPrinter(BluetoothDevice device) throws IOException {
            ShadowBluetoothDevice.reset();
            ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(null));
            in = socket.getOutputStreamSink();
            out = socket.getInputStreamFeeder();
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            String s = "";
            boolean portable = false;
            int etb = 0;
            try {
                for (int b; (b = in.read()) >= 0; ) {
                    portable |= got.size() == 0 && b == 0x10;
                    got.write(b);
                    s = (s + (char) b).substring(s.length() < 16 ? 0 : 1);
                    if (portable && (s.endsWith("\u0010\u0004\u0004") || s.endsWith("\u001bv"))) {
                        out.write(0);
                    } else if (portable && got.size() == 5) {
                        out.write("SM-T300Ver1.0\n".getBytes(ISO_8859_1));
                    } else if (s.endsWith("\u001b#*\n\0")) {
                        out.write("\u001b#*,TSP100Ver1.0\n\0".getBytes(ISO_8859_1));
                    } else if (s.endsWith("\u001b\u001eE\0")) {
                        etb = 0;
                    } else if (s.endsWith("\u0017\u001b\u001d\u0003\u0004\0\0")) {
                        etb++;
                    } else if (s.endsWith("\u001b\u0006\u0001")) {
                        out.write(new byte[] {0x23, 0, (byte) (etb == 2 && coverOpen ? 0x28 : 0), 0, 0, 0, 0,
                                (byte) (etb << 1), 0});
                    }
                }
            } catch (IOException e) {
                // the port was closed
            }
        }

        /** What the printer was sent, once the job has released the port. */
        String received() throws InterruptedException {
            // The job runs on its own thread; its port open and end-block waits last up to 40 s.
            join(40000);
            return new String(got.toByteArray(), ISO_8859_1);
        }
    }

    /** Turns Bluetooth on with one bonded device of that name. */
    private void pair(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** Logs in, picks customer 10010 and ship-to as the customer list does and pairs a Star printer. */
    private Activity customer(String shipto) throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        AccountDb accounts = new AccountDb(app);
        accounts.open();
        new MyPreferences(app).setAccount("1", "10010", shipto, accounts.getDocId("1", "10010", shipto));
        accounts.close();
        S2kUtility.setAccount(app);
        pair("Star Micronics");
        return stores;
    }

    private Account account() {
        AccountDb accounts = new AccountDb(app);
        accounts.open();
        Account account = S2kUtility.getAccount(app, accounts);
        accounts.close();
        return account;
    }

    /** Saves the paired printer as POS printer, as printer setup does; it answers the next job. */
    private StarPrinter posPrinter() throws IOException {
        MyPreferences prefs = new MyPreferences(app);
        prefs.setPosPrinterMacAddress(MAC);
        prefs.setPosPrinterPortName("Star Micronics");
        return new StarPrinter(device);
    }

    /** Opens the print screen the given screen started and prints with the given printer button. */
    private String print(Activity from, int button, StarPrinter printer) throws Exception {
        Activity job = next(from);
        job.findViewById(button).performClick();
        String got = printer.received();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Printing process is now complete", status(job));
        return got;
    }

    private static String status(Activity job) {
        return text(job, R.id.printerStatus);
    }

    /** Asserts a printed line of these columns, spaces between them. */
    private static void assertLine(String printed, String... columns) {
        String line = String.join(" +", Arrays.stream(columns).map(Pattern::quote).toArray(String[]::new));
        assertTrue(String.join(" ", columns), Pattern.compile(line).matcher(printed).find());
    }

    private static void printNow(Activity screen, int list) {
        ListView rows = screen.findViewById(list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.printNow).performClick();
    }

    /** Adds to today's sales summary, as the order and payment screens do. */
    private void addToDay(DailyOrderSummary day) {
        day.setDate(S2kUtility.generateDailySummaryDate());
        DailyOrderSummaryDb days = new DailyOrderSummaryDb(app);
        days.open();
        days.updateOrderSummary(day);
        days.close();
    }

    /**
     * Orders 3 x 1001 at 0.79 and 2 x 1002 at 7.25 (16.87) for 10010/1 with 5.00 paid on the cash
     * payment screen, stored as order summary stores it.
     */
    private void placeOrder() throws Exception {
        Account account = account();
        ProductDb products = new ProductDb(app);
        products.open();
        OrderDetailDb lines = new OrderDetailDb(app);
        lines.open();
        for (String[] item : new String[][] {{"1", "3", "0.79"}, {"2", "2", "7.25"}}) {
            OrderDetail line = products.getItem(account, item[0]);
            line.setQuantity(item[1]);
            ItemPrice price = products.getPrice(account, line, item[1], false);
            line.setPriceSource(price.getPriceSource());
            line.setPriceCode(price.getPriceCode());
            line.setPrice(Double.valueOf(item[2]));
            lines.addToCart("1", "10010", "1", line, "", false);
        }
        products.close();
        Activity cash = start("CashPayment", new Intent().putExtra("balance", "16.87"));
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("5");
        cash.findViewById(R.id.submit).performClick();
        SummaryInfo summary = lines.getOrderSummary(account, "");
        DecimalFormat df = new DecimalFormat("0.00");
        OrderHeader header = new OrderHeader();
        header.setCompany("1");
        header.setCustomer("10010");
        header.setShipto("1");
        header.setUserId("rep1");
        header.setOrderType("O");
        header.setPoNumber("PO-7");
        header.setShiptoName(account.getSname());
        header.setShiptoAddress1(account.getSaddress1());
        header.setShiptoCity(account.getScity());
        header.setShiptoState(account.getSstate());
        header.setShiptoZip(account.getSzip());
        header.setShiptoCountry(account.getScountry());
        header.setSubTotal(df.format(summary.getSubTotal()));
        header.setDiscount(df.format(summary.getDiscount()));
        header.setTax(df.format(summary.getTax()));
        header.setOrderTotal(df.format(summary.getOrderTotal()));
        OrderHeaderDb headers = new OrderHeaderDb(app);
        headers.open();
        String cartId = headers.submitOrder(header, "", false);
        headers.close();
        lines.updateCart("1", "10010", "1", "@S2kShoppingCart", cartId);
        lines.close();
        DepositDb deposits = new DepositDb(app);
        deposits.open();
        deposits.updateCart("1", "10010", "1", cartId);
        deposits.close();
        DailyOrderSummary day = new DailyOrderSummary();
        day.setOrderType("O");
        day.setOrderTotal(summary.getOrderTotal());
        day.setRegularCount(1);
        day.setRegularTotal(summary.getOrderTotal());
        addToDay(day);
    }

    /** Pays 60.00 of invoice 500144 in cash, stored as the invoice payment screens store it. */
    private void pay() {
        Account account = account();
        OpenReceivableDb invoices = new OpenReceivableDb(app);
        invoices.open();
        for (OpenAR invoice : invoices.getOpenARList(account)) {
            if (invoice.getInv().equals("500144")) {
                invoice.setCurrentAmount(60.0);
                invoices.payNow(invoice);
            }
        }
        ArrayList<OpenAR> paid = invoices.getDetails(account);
        Payment payment = new Payment();
        payment.setCompany("1");
        payment.setCustomer("10010");
        payment.setUserId("rep1");
        payment.setPaymentTotal("60.00");
        payment.setPaymentType("Cash");
        payment.setDetailInformation(new Gson().toJson(paid));
        PaymentHeaderDb payments = new PaymentHeaderDb(app);
        payments.open();
        payments.submitPayment(payment);
        payments.close();
        invoices.updateInvoices(paid);
        invoices.close();
        DailyOrderSummary day = new DailyOrderSummary();
        day.setPaymentType("Cash");
        day.setOrderCashTotal(60.0);
        addToDay(day);
    }

    @Test
    public void printerSetupListsPairedPrintersAndStoresTheChosenOnes() throws Exception {
        Activity stores = customer("1");
        StarPrinter printer = new StarPrinter(device);
        shadowOf(stores).clickMenuItem(R.id.printerStatus);
        Activity setup = next(stores);
        Spinner list = setup.findViewById(R.id.printerSpinner);
        assertEquals(MAC + " (Star Micronics)", list.getItemAtPosition(1));
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.testButton).performClick();
        assertEquals("", text(setup, R.id.PrinterSelectText));
        setup.findViewById(R.id.savePrinter).performClick();
        ((Switch) setup.findViewById(R.id.mobilePrinterSwtich)).setChecked(false);
        setup.findViewById(R.id.savePrinter).performClick();
        setup.findViewById(R.id.testPrint).performClick();
        setup.findViewById(R.id.Disconnect).performClick();
        setup.findViewById(R.id.goback).performClick();
        resume(stores);
        assertTrue(setup.isDestroyed());

        MyPreferences prefs = new MyPreferences(app);
        assertEquals(MAC + " Star Micronics " + MAC + " Star Micronics", prefs.getMobilePrinterMacAddress() + " "
                + prefs.getMobilePrinterPortName() + " " + prefs.getPosPrinterMacAddress() + " " + prefs.getPosPrinterPortName());
        assertEquals(MAC + "(Star Micronics)", text(setup, R.id.posPrinter));
        // The POS test print is a raster document: its text drawn as dot lines.
        String got = printer.received();
        assertTrue(got.contains("\u001b*rA\u001b*rQ1\0\u001b*rF9\0\u001b*rE9\0") && got.endsWith("\u001b*rB"));

        // A connected EM220 answers Status and Battery on the screen.
        pair("EM220II");
        shadowOf(stores).clickMenuItem(R.id.printerStatus);
        setup = next(stores);
        ((Spinner) setup.findViewById(R.id.printerSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.testButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Printer is now connected", text(setup, R.id.PrinterSelectText));
        setup.findViewById(R.id.PrinterStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No error", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.testBattery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full voltage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printerSetupTakesAPairedDeviceWithoutAName() throws Exception {
        pair(null);
        Activity setup = start("ZebraPrinterSetup", new Intent());
        ((Spinner) setup.findViewById(R.id.printerSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAC, new MyPreferences(app).getPrinterMacAddress());
        assertFalse(setup.findViewById(R.id.testButton).isEnabled());
    }

    @Test
    public void orderReceiptCarriesTheOrdersLinesTotalsAndDeposit() throws Exception {
        Activity stores = customer("1");
        placeOrder();
        StarPrinter printer = posPrinter();
        shadowOf(stores).clickMenuItem(R.id.orderHistory);
        Activity history = next(stores);
        printNow(history, R.id.historyList);
        String got = print(history, R.id.POSPrinterBtn, printer);
        assertTrue(got.contains("100 Pier Road\r\nSuite 4\r\nPortland, ME 04101, US\r\n"));
        assertTrue(got.contains("Account Number: 10010 - 1\r\n\u001bFCorner Market Main St\r\n12 Main St\r\n"));
        assertTrue(got.contains("1001\r\n\u001bFDiced Tomatoes\r\n14.5 OZ can\r\n"));
        assertLine(got, "3 @ 0.79/EA", "2.37");
        assertLine(got, "2 @ 7.25/EA", "14.50");
        assertLine(got, "Order Total", "$16.87");
        assertLine(got, "Deposit Amt", "$5.00");
        assertLine(got, "Balance Due", "$11.87");
        assertLine(got, "Cash", "$5.00");
    }

    @Test
    public void paymentReceiptCarriesThePaymentAndOpensTheDrawerForCash() throws Exception {
        Activity stores = customer("1");
        pay();
        StarPrinter printer = posPrinter();
        shadowOf(stores).clickMenuItem(R.id.paymentHistory);
        Activity history = next(stores);
        printNow(history, R.id.historyList);
        String got = print(history, R.id.POSPrinterBtn, printer);
        assertTrue(got.contains("Account Number: 10010\r\n\u001bFCorner Market Inc\r\n"));
        assertLine(got, "500144", "$60.00 P");
        assertTrue(got.contains("Total Payment $60.00\r\n\nPaid using Cash\r\n"));
        assertTrue(got.contains("\u001b*rB\u0007"));
    }

    @Test
    public void dailySummaryCarriesTheDaysTotalsOnTheMobilePrinter() throws Exception {
        Activity stores = customer("1");
        placeOrder();
        pay();
        DailyOrderSummary giftCard = new DailyOrderSummary();
        giftCard.setPaymentType("GiftCard");
        giftCard.setOrderGiftCardTotal(10.0);
        addToDay(giftCard);
        MyPreferences prefs = new MyPreferences(app);
        prefs.setMobilePrinterMacAddress(MAC);
        prefs.setMobilePrinterPortName("Star Micronics");
        StarPrinter printer = new StarPrinter(device);
        shadowOf(stores).clickMenuItem(R.id.salesSummary);
        Activity sales = next(stores);
        printNow(sales, R.id.salesList);
        String got = print(sales, R.id.MobilePrinterBtn, printer);
        assertTrue(got.contains("Rep Name: Rita Reyes"));
        assertLine(got, "Order Total:", "$16.87");
        assertLine(got, "Cash Payment:", "$65.00");
        assertLine(got, "Gift Card:", "$10.00");
        assertLine(got, "Total Payment:", "$75.00");
        assertLine(got, "10010-1", "ORD#", "$11.87");
        assertLine(got, "10010-1", "ORD#", "$5.00");
        assertLine(got, "10010", "INV# 500144", "$60.00");
    }

    @Test
    public void shoppingListCarriesTheCustomersPriorItems() throws Exception {
        Activity stores = customer("1");
        StarPrinter printer = posPrinter();
        Activity departments = start("DepartmentSelection", new Intent());
        shadowOf((ListView) departments.findViewById(R.id.orderOptionList)).performItemClick(2);
        Activity entry = next(departments);
        shadowOf(entry).clickMenuItem(R.id.printer);
        String got = print(entry, R.id.POSPrinterBtn, printer);
        assertTrue(got.contains("Account Number: 10010 - 1"));
        assertTrue(got.contains("1001\r\n\u001bFDiced Tomatoes\r\n") && got.contains("2002\r\n\u001bFWhole Milk\r\n")
                && got.contains("3001\r\n\u001bFPaper Towels\r\n"));

        // A ship-to without prior purchases prints an empty list.
        AccountDb accounts = new AccountDb(app);
        accounts.open();
        new MyPreferences(app).setAccount("1", "10010", "", accounts.getDocId("1", "10010", ""));
        accounts.close();
        S2kUtility.setAccount(app);
        printer = new StarPrinter(device);
        shadowOf(entry).clickMenuItem(R.id.printer);
        got = print(entry, R.id.POSPrinterBtn, printer);
        assertTrue(got.contains("Account Number: 10010\r\n"));
        assertFalse(got.contains("Diced Tomatoes"));
    }

    @Test
    public void openARCarriesAgingAndInvoicesOrTheSummaryOnly() throws Exception {
        customer("");
        StarPrinter printer = posPrinter();
        Activity info = start("AccountInformation", new Intent());
        info.findViewById(R.id.printBtn).performClick();
        Activity job = next(info);
        job.findViewById(R.id.POSPrinterBtn).performClick();
        String got = printer.received();
        assertLine(got, "Current", "$160.00");
        assertLine(got, "Over 90", "$95.20");
        assertLine(got, "Balance Due", "$667.70");
        assertLine(got, "500144", "Inv  Amt", "$210.00");
        assertLine(got, "Paid Amt", "$50.00");

        printer = new StarPrinter(device);
        ((Switch) job.findViewById(R.id.SummaryOnlySwitchBtn)).setChecked(true);
        job.findViewById(R.id.POSPrinterBtn).performClick();
        got = printer.received();
        assertLine(got, "Balance Due", "$667.70");
        assertFalse(got.contains("500144"));
    }

    @Test
    public void em220MobilePrinterPrintsTheOrderReceipt() throws Exception {
        Activity stores = customer("1");
        placeOrder();
        pair("EM220II");
        MyPreferences prefs = new MyPreferences(app);
        prefs.setMobilePrinterMacAddress(MAC);
        prefs.setMobilePrinterPortName("EM220II");
        shadowOf(stores).clickMenuItem(R.id.orderHistory);
        Activity history = next(stores);
        printNow(history, R.id.historyList);
        Activity job = next(history);
        MobilePrinter.getPrintedLines().clear();
        job.findViewById(R.id.MobilePrinterBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String printed = String.join("\n", MobilePrinter.getPrintedLines());
        assertTrue(printed.contains("Store Number: 10010 - 1\nCorner Market Main St\n"));
        assertLine(printed, "3 @ 0.79/EA", "2.37");
        assertLine(printed, "Order Total", "$16.87");
        assertTrue(job.isFinishing());

        // Leaving the screen while the printer still connects prints nothing.
        resume(history);
        printNow(history, R.id.historyList);
        job = next(history);
        MobilePrinter.getPrintedLines().clear();
        job.findViewById(R.id.MobilePrinterBtn).performClick();
        job.findViewById(R.id.goback).performClick();
        resume(history);
        assertTrue(job.isDestroyed());
        assertEquals("[]", MobilePrinter.getPrintedLines().toString());
    }

    @Test
    public void swipedCardReturnsItsTracksToTheCaller() throws Exception {
        Activity job = start("ZebraPrinterActivity", new Intent().putExtra("jobType", "swipeCreditCard"));
        // The card reader hands the tracks to the handler the screen gave the printer.
        Field handler = ZebraPrinterActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Message swipe = ((Handler) handler.get(job)).obtainMessage(2, 23, 0);
        swipe.getData().putByteArray("msr_track2", "4111111111111111=2812".getBytes(ISO_8859_1));
        swipe.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(job.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(job).getResultCode());
        assertEquals("4111111111111111=2812",
                new String(shadowOf(job).getResultIntent().getByteArrayExtra("msr_track2"), ISO_8859_1));
    }

    @Test
    public void cashPaymentOpensTheDrawerOnlyWithAPosPrinter() throws Exception {
        customer("1");
        StarPrinter printer = posPrinter();
        Activity cash = start("CashPayment", new Intent().putExtra("balance", "16.87"));
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("20");
        cash.findViewById(R.id.submit).performClick();
        assertTrue(printer.received().contains("\u001b\u001d\u0003\u0003\0\0\u0007\u0017"));

        new MyPreferences(app).setPosPrinterPortName("");
        printer = new StarPrinter(device);
        cash = start("CashPayment", new Intent().putExtra("balance", "16.87"));
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("20");
        cash.findViewById(R.id.submit).performClick();
        assertEquals(0, printer.got.size());
        DepositDb deposits = new DepositDb(app);
        deposits.open();
        assertEquals(33.74, deposits.getPaidAmount("1", "10010", "1", "@S2kShoppingCart"), 0.001);
        deposits.close();
    }

    @Test
    public void bitmapsBecomeStarRasterLinesAndEscPosImages() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            bitmap.setPixel(x + 8, 2, Color.BLACK);
        }
        StarBitmap image = new StarBitmap(bitmap, false, 16);
        // Trailing white bytes and the white line are left out of the compressed raster.
        assertArrayEquals("b\1\0\u00ff\u001b*rY1\0b\2\0\0\u00ff".getBytes(ISO_8859_1),
                image.getImageRasterDataForPrinting(true));
        assertArrayEquals("\u001dv0\0\2\0\3\0\u00ff\0\0\0\0\u00ff".getBytes(ISO_8859_1),
                image.getImageEscPosDataForPrinting(true, false));
        RasterDocument document = new RasterDocument(RasterDocument.RasSpeed.Medium,
                RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None,
                RasterDocument.RasTopMargin.Standard, 0, 10, 0);
        assertEquals("\u001b*rA\u001b*rQ1\0\u001b*rF1\0\u001b*rE1\0\u001b*rT0\0\u001b*rP0\0\u001b*rml10\0\u001b*rmr0\0",
                new String(document.BeginDocumentCommandData(), ISO_8859_1));
        assertEquals("\u001b*rB", new String(document.EndDocumentCommandData(), ISO_8859_1));
    }

    @Test
    public void printerFaultsAndAMissingPrinterShowOnThePrintScreen() throws Exception {
        customer("");
        StarPrinter printer = posPrinter();
        Activity job = start("ZebraPrinterActivity", new Intent().putExtra("jobType", "openAR"));
        printer.coverOpen = true;
        job.findViewById(R.id.POSPrinterBtn).performClick();
        printer.received();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Printer cover is open", status(job));

        // The job runs on its own thread, so the click returns before the connect fails.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        job.findViewById(R.id.POSPrinterBtn).performClick();
        assertEquals("Printing process started...", status(job));
        for (int i = 0; i < 800 && status(job).equals("Printing process started..."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Fail to connect printer within the timeout period.", status(job));
    }
}
