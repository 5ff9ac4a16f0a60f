/*
 * Tests order history, order inquiry, the sales summary and analytics against the replacement
 * back-office server. Most tests start from orderAndPay. It logs in as rep1 unless the test
 * already did, picks one customer as the customer screen does, and puts a cart line in through
 * OrderDetailDb. It then pays part in cash, submits, and opens history so the order is sent.
 * Screens open from the intents the app started, services run only at runServices, and row() lays
 * lists out so the views read are those a user would see. age() backdates cache timestamps to test
 * the inquiry cache's one-hour and thirty-day rules.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import backoffice.BackOfficeServer;

import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.InquiryDatabaseHelper;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.OrderInquiryDb;
import com.talrorel.mobile.util.S2kUtility;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class HistoryInquiryTest extends AppTestBase {

    /**
     * Kept between helper calls, so a test that logs in first, for example to go offline, stops
     * orderAndPay from logging in again.
     */
    private Activity stores;

    /** Picks customer 10010 ship-to 1 as the customer screen does. */
    private void pickCustomer() {
        AccountDb accounts = new AccountDb(app);
        accounts.open();
        // The doc id comes from the account table, so the preferences hold the same customer
        // record the customer screen would set. S2kUtility.setAccount is called after the
        // preferences are written.
        new MyPreferences(app).setAccount("1", "10010", "1", accounts.getDocId("1", "10010", "1"));
        S2kUtility.setAccount(app);
    }

    /**
     * Logs in as rep1 and orders 10 x item 1001 at 0.79 for 10010/1 with 5.00 paid in cash; then, as the
     * customer screen does when an order completes, opens order history, which sends the order.
     */
    private Activity orderAndPay() throws Exception {
        if (stores == null) {
            stores = loginAndSync("rep1", "apple12");
        }
        pickCustomer();
        OrderDetail line = new OrderDetail();
        line.setItemNumber("1001");
        line.setDepartment("10");
        line.setUom("EA");
        line.setQuantity("10");
        // One line of 10 at 0.79 makes the 7.90 total that later tests expect, and the 5.00 in
        // cash leaves 2.90 owing.
        line.setPrice(0.79);
        line.setLinePrice(0.79);
        line.setPriceCode("");
        line.setPriceSource("");
        OrderDetailDb cart = new OrderDetailDb(app);
        cart.open();
        // The line goes straight into the cart for company 1, customer 10010 and ship-to 1,
        // skipping the order-entry screens.
        cart.addToCart("1", "10010", "1", line, "", false);
        Activity summary = start("OrderSummary", new Intent());
        summary.findViewById(R.id.Cash).performClick();
        Activity cash = next(summary);
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("5");
        cash.findViewById(R.id.submit).performClick();
        // resume reaps the finished cash screen and brings the summary back, as when the user
        // returns to it.
        resume(summary);
        shadowOf(summary).clickMenuItem(R.id.submitOrder);
        // Submitting asks for confirmation, which clickYes answers.
        clickYes();
        runServices();
        // History is started with the summary's result intent, with all customers shown; the
        // runServices call after it sends the order.
        Activity history = start("OrderHistory", shadowOf(summary).getResultIntent().putExtra("singleCustomer", false));
        runServices();
        return history;
    }

    private static void clickYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets anything the button queued run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        // String.valueOf turns a dialog without a message into the text null instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The row a list shows at a position, laid out as the user sees it. */
    private static View row(ListView list, int position) {
        // Idling first applies pending adapter changes. Measuring at an exact 1000 x 4000 and
        // laying out then creates the child views that a screen of that size would show.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row: with position 2 and first visible 0,
        // the child at index 2 is returned.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Activity inquiry() throws Exception {
        // AccountInformation is started fresh for the picked account, and its open-AR request is
        // run before the inquiry button is used.
        Activity account = start("AccountInformation", new Intent());
        runServices();
        account.findViewById(R.id.orderInquiry).performClick();
        return next(account);
    }

    @Test
    public void historyShowsTheSentOrderAndItsDetail() throws Exception {
        Activity history = orderAndPay();
        // Sending the order while history starts shows its number in an alert.
        assertEquals("Order 400200 received", dialogText());
        shadowOf(history).clickMenuItem(R.id.refresh);
        ListView list = history.findViewById(R.id.historyList);
        View row = row(list, 0);
        assertEquals("400200", text(row, R.id.orderNumber));
        assertEquals("$7.90", text(row, R.id.orderTotal));
        // A sent order has a sync date and no single-sync button.
        assertNotEquals("Not yet!", text(row, R.id.syncDate));
        assertEquals(View.GONE, row.findViewById(R.id.syncSingleOrderBtn).getVisibility());

        shadowOf(list).performItemClick(0);
        Activity detail = next(history);
        assertEquals("7.90", text(detail, R.id.orderTotal));
        // The cash deposit shows in parentheses and is taken off the total: 7.90 - 5.00 = 2.90.
        assertEquals("(5.00)", text(detail, R.id.deposit));
        assertEquals("2.90", text(detail, R.id.balance));
        View line = row(detail.findViewById(R.id.productList), 1);
        assertEquals("1001", text(line, R.id.customerItem));
        // The line's extension gives quantity and amount: 10 x 0.79 = 7.90.
        assertEquals("10 in cart for $7.90", text(line, R.id.ext));
    }

    @Test
    public void syncAndResendOfOneOrderRefreshHistory() throws Exception {
        // Logging in first lets the network go off before orderAndPay, so the order stays unsent.
        stores = loginAndSync("rep1", "apple12");
        setNetwork(false);
        Activity history = orderAndPay();
        ListView list = history.findViewById(R.id.historyList);
        View row = row(list, 0);
        // An unsent order shows 'Not yet!' as its sync date.
        assertEquals("Not yet!", text(row, R.id.syncDate));

        setNetwork(true);
        // With the network back, the row's own sync button sends just this order.
        row.findViewById(R.id.syncSingleOrderBtn).performClick();
        runServices();
        row = row(list, 0);
        assertEquals("400200", text(row, R.id.orderNumber));
        assertNotEquals("Not yet!", text(row, R.id.syncDate));
        assertEquals(View.GONE, row.findViewById(R.id.syncSingleOrderBtn).getVisibility());

        // The back office loses the order: the status check offers to resend it.
        server.stop();
        server = BackOfficeServer.start(Integer.parseInt(
                app.getString(R.string.serviceURL).replaceAll(".*:(\\d+)/.*", "$1")));
        // The refresh checks order status with the server, which no longer knows the order, so the
        // row offers a resend.
        shadowOf(history).clickMenuItem(R.id.refresh);
        row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.resendOrderBtn).getVisibility());
        row.findViewById(R.id.resendOrderBtn).performClick();
        assertEquals("Do you want to resend your order 400200?", dialogText());
        // Confirming resends the order; the resend button is then gone, and the order keeps its
        // number.
        clickYes();
        runServices();
        row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.resendOrderBtn).getVisibility());
        assertEquals("400200", text(row, R.id.orderNumber));
    }

    @Test
    public void inquiryShowsTheServersOrdersAndAnOrdersDetail() throws Exception {
        orderAndPay();
        Activity inquiry = inquiry();
        runServices();
        ListView list = inquiry.findViewById(R.id.inquiryList);
        // There are three orders: the server's own plus the one just sent, which is listed last.
        assertEquals(3, list.getCount());
        View invoiced = row(list, 0);
        assertEquals("Invoiced", text(invoiced, R.id.status));
        assertEquals("#500101", text(invoiced, R.id.invNo));
        assertEquals("$78.48", text(invoiced, R.id.orderTotal));
        // The order number and its suffix show as '400200 - 000'.
        View row = row(list, 2);
        assertEquals("400200 - 000", text(row, R.id.orderNo));
        assertEquals("Open", text(row, R.id.status));
        assertEquals("$7.90", text(row, R.id.orderTotal));
        ((SearchView) inquiry.findViewById(R.id.searchView)).setQuery("PO-101", false);
        // The search narrows the list to the one order whose text holds PO-101.
        assertEquals(1, list.getCount());
        ((SearchView) inquiry.findViewById(R.id.searchView)).setQuery("", false);

        shadowOf(list).performItemClick(2);
        Activity detail = next(inquiry);
        // The detail screen fetches the order's lines and totals at runServices.
        runServices();
        assertEquals("7.90", text(detail, R.id.total));
        assertEquals("(5.00)", text(detail, R.id.deposit));
        assertEquals("Corner Market Inc", text(detail, R.id.bname));
        assertEquals("Corner Market Main St", text(detail, R.id.sname));
        View line = row(detail.findViewById(R.id.detailList), 0);
        assertEquals("1001", text(line, R.id.customerItem));
        // The ship quantity is shown with two decimals.
        assertEquals("10.00", text(line, R.id.shipQty));
        assertEquals("$7.90", text(line, R.id.lineTotal));

        detail.findViewById(R.id.deposit).performClick();
        // The deposit opens a list of payments, and its first row names the cash payment.
        View deposit = row(next(detail).findViewById(R.id.depositListView), 0);
        assertTrue(text(deposit, R.id.paymentType).contains("Cash"));

        shadowOf(detail).clickMenuItem(R.id.reorder);
        Activity repeat = next(detail);
        // Reorder passes the order's lines on in an extra; one line was ordered, so one arrives.
        assertEquals(1, repeat.getIntent().getParcelableArrayListExtra("detailArray").size());
    }

    @Test
    public void cancelledOrderShowsCancelledAndARefusedCancelIsReported() throws Exception {
        orderAndPay();
        Activity inquiry = inquiry();
        runServices();
        ListView list = inquiry.findViewById(R.id.inquiryList);
        shadowOf(list).performItemClick(2);
        Activity detail = next(inquiry);
        runServices();
        // The alert already shown is kept, so the checks below can tell whether cancelling raised
        // a new one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(detail).clickMenuItem(R.id.cancelOrder);
        runServices();
        // The first cancel brings no new alert; the second, which the server refuses, reports the
        // failure.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(detail).clickMenuItem(R.id.cancelOrder);
        runServices();
        assertEquals("Failed to cancel order.", dialogText());

        detail.finish();
        shadowOf(inquiry).clickMenuItem(R.id.refresh);
        runServices();
        // After a refresh the first cancel shows: the order's status reads Cancelled in both the
        // list and the detail.
        assertEquals("Cancelled", text(row(list, 2), R.id.status));
        shadowOf(list).performItemClick(2);
        detail = next(inquiry);
        assertEquals("Cancelled", text(detail, R.id.status));
        // A fresh menu is built by onCreateOptionsMenu for the cancelled order, and cancel is
        // hidden in it.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.cancelOrder).isVisible());
    }

    @Test
    public void salesSummaryTotalsTheDaysOrdersAndPayments() throws Exception {
        orderAndPay();
        shadowOf(stores).clickMenuItem(R.id.salesSummary);
        Activity summary = next(stores);
        ListView list = summary.findViewById(R.id.salesList);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        // One regular order out of one, with its total; cash holds the 5.00 payment and checks
        // stay at zero.
        assertEquals("(1/1)", text(row, R.id.regularOrder));
        assertEquals("$ 7.90", text(row, R.id.regularTotal));
        assertEquals("$ 5.00", text(row, R.id.cashTotal));
        assertEquals("$ 0.00", text(row, R.id.checkTotal));

        row.findViewById(R.id.orderHistoryBtn).performClick();
        Activity history = next(summary);
        // The summary row's history button opens history, which lists the one order.
        assertEquals(1, ((ListView) history.findViewById(R.id.historyList)).getCount());
    }

    /** Net sales per invoice date (days from today) of rep 12's and rep 15's invoices in data.json. */
    private static final double[][] REP12 = {{-50, 78.48}, {-10, 185.30}, {-8, 36.25}};
    /**
     * Each pair is {days from today, amount}; the -400 entry lands one or two years back,
     * depending on today's date.
     */
    private static final double[][] REP15 = {{-70, 168.40}, {-400, 90.00}};

    private static void assertYearToDate(Activity screen, double[][] sales) {
        int year = LocalDate.now().getYear();
        // Rows 1 to 12 are months and row 13 is the total, with row 0 unused. Columns are years
        // back: 0 is this year, 1 last year, 2 the year before.
        double[][] cells = new double[14][3];
        for (double[] s : sales) {
            LocalDate day = LocalDate.now().plusDays((long) s[0]);
            // Sales three or more calendar years back have no column and are dropped. Example: if
            // today were 10 March, -50 days is 19 January, which adds 78.48 to cells[1][0] and
            // cells[13][0].
            if (year - day.getYear() < 3) {
                cells[day.getMonthValue()][year - day.getYear()] += s[1];
                cells[13][year - day.getYear()] += s[1];
            }
        }
        for (int month = 1; month <= 13; month++) {
            // Each month's row is found by the resource name tableRow plus its number, with
            // tableRow13 holding the totals.
            TableRow row = screen.findViewById(screen.getResources().getIdentifier("tableRow" + month, "id", PKG));
            for (int y = 0; y < 3; y++) {
                // Cells are compared as text with two decimals in US format, and the message
                // month/year-back names the failing cell.
                assertEquals(month + "/" + y, String.format(Locale.US, "%.2f", cells[month][y]),
                        ((TextView) row.getChildAt(y)).getText().toString());
            }
        }
    }

    @Test
    public void analyticsShowRepYearToDateSalesFromTheServer() throws Exception {
        // Analytics are checked as the office user, whose rep spinner holds two reps; the first
        // analytics item opens year-to-date sales, fetched at runServices.
        stores = loginAndSync("office", "pear34");
        shadowOf(stores).clickMenuItem(R.id.analyticsData);
        Activity analytics = next(stores);
        shadowOf((ListView) analytics.findViewById(R.id.analyticsList)).performItemClick(0);
        Activity ytd = next(analytics);
        runServices();
        Spinner reps = ytd.findViewById(R.id.salesRepSpinner);
        assertEquals(2, reps.getCount());
        // The first rep is selected when the screen opens.
        assertEquals("SalesRep #12 - Rita Reyes", reps.getSelectedItem());
        assertYearToDate(ytd, REP12);
        reps.setSelection(1);
        // Idling lets the spinner's selection listener reload the table for the second rep.
        shadowOf(Looper.getMainLooper()).idle();
        assertYearToDate(ytd, REP15);
    }

    /** Stores an order of the given age and type as OrderSummary does. */
    private static void storedOrder(OrderHeaderDb db, int daysAgo, String type) {
        OrderHeader header = new OrderHeader();
        header.setOrderType(type);
        header.setInvoiceNumber("7101");
        header.setUserId("rep1");
        header.setCompany("1");
        header.setCustomer("10010");
        header.setShipto("1");
        header.setOrderTotal("1.00");
        // The cart id is a time daysAgo days back, in the format the app uses for cart ids.
        String cartId = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ", Locale.US)
                .format(System.currentTimeMillis() - daysAgo * 86400000L);
        db.submitOrder(header, cartId, false);
    }

    @Test
    public void historyKeepsPendingOrdersAndSentOnesOfTheLastDaysAndPurgesOlder() throws Exception {
        stores = loginAndSync("rep1", "apple12");
        OrderHeaderDb orders = new OrderHeaderDb(app);
        orders.open();
        storedOrder(orders, 0, "S");
        storedOrder(orders, 14, "O");
        storedOrder(orders, 16, "O");
        setNetwork(false);
        shadowOf(stores).clickMenuItem(R.id.orderHistory);
        Activity history = next(stores);
        ListView list = history.findViewById(R.id.historyList);
        // Offline, all three stored orders show, as none has been sent.
        assertEquals(3, list.getCount());

        setNetwork(true);
        shadowOf(history).clickMenuItem(R.id.syncOrders);
        runServices();
        shadowOf(history).clickMenuItem(R.id.refresh);
        // After the sync and a refresh, only two remain listed.
        assertEquals(2, list.getCount());
        View sale = list.getAdapter().getView(0, null, list);
        assertEquals("Invoice No - 7101", text(sale, R.id.invoiceNo));
        // Row 0's view is passed back in as the recycled view for row 1, so the invoice label must
        // be cleared for a row that shows none.
        assertEquals("", text(list.getAdapter().getView(1, sale, list), R.id.invoiceNo));
        shadowOf(history).clickMenuItem(R.id.purgeHistory);
        clickYes();
        // Purging after confirmation leaves both listed orders, and a 100-day query of the
        // database also finds two.
        assertEquals(2, list.getCount());
        assertEquals(2, orders.getOrderHistory("rep1", 100, null, null, "").getCount());
    }

    /** Makes the inquiry cache's records of a type look as old as given. */
    private void age(String type, long millis) {
        // Every record of the type gets a timestamp millis in the past, stored as text; a new
        // helper is opened on each call.
        new InquiryDatabaseHelper(app).getWritableDatabase().execSQL("UPDATE UserSync SET timeStamp=? WHERE type=?",
                new Object[] {String.valueOf(System.currentTimeMillis() - millis), type});
    }

    @Test
    public void inquiryCacheIsUsedForAnHourAndPurgedAfterThirtyDays() throws Exception {
        stores = loginAndSync("rep1", "apple12");
        pickCustomer();
        setNetwork(false);
        Activity inquiry = inquiry();
        ((SearchView) inquiry.findViewById(R.id.searchView)).setQuery("PO", false);
        // Offline with nothing cached, the screen says it has never updated.
        assertEquals("Updated: Never", text(inquiry, R.id.message));
        setNetwork(true);
        inquiry = inquiry();
        // Online with no fresh cache, the screen asks the server and says so.
        assertEquals("Updating... ", text(inquiry, R.id.message));
        runServices();
        inquiry = inquiry();
        // Reopened straight after, the cache is used: the screen has an update time and the
        // customer's two orders.
        assertTrue(text(inquiry, R.id.message).startsWith("Updated: "));
        assertEquals(2, ((ListView) inquiry.findViewById(R.id.inquiryList)).getCount());
        // An hour old is old enough, so the next opening asks the server again.
        age("getOrders", 3600000L);
        inquiry = inquiry();
        assertEquals("Updating... ", text(inquiry, R.id.message));
        runServices();

        ListView list = inquiry.findViewById(R.id.inquiryList);
        shadowOf(list).performItemClick(0);
        // The first opening of an order's detail fetches it; the second, after runServices, reads
        // the cache.
        assertEquals("Updating... ", text(next(inquiry), R.id.message));
        runServices();
        shadowOf(list).performItemClick(0);
        Activity detail = next(inquiry);
        assertTrue(text(detail, R.id.message).startsWith("Updated: "));
        assertEquals("78.48", text(detail, R.id.total));

        OrderInquiryDb cache = new OrderInquiryDb(app);
        cache.open();
        shadowOf(inquiry).clickMenuItem(R.id.purgeHistory);
        // A fresh detail record survives the purge.
        assertEquals(1, cache.checkUserSyncEntryExist("1/400101/0", "getOrderDetails").getCount());
        age("getOrderDetails", 31 * 86400000L);
        shadowOf(inquiry).clickMenuItem(R.id.purgeHistory);
        // Aged 31 days (31 x 86,400,000 ms), the record is purged.
        assertEquals(0, cache.checkUserSyncEntryExist("1/400101/0", "getOrderDetails").getCount());
    }
}
