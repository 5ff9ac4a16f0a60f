/*
 * Drives the app's request services from tests the way its screens do. send() builds the Intent a
 * screen would send, starts the named service and hands off to reply(). reply() runs the queued
 * services and picks that request's reply out of the broadcasts. Each test then checks where the
 * result landed: the SQLite databases, read through q(), or the "S2kSharedPrefs" preferences.
 * Those preferences are shared state: every request copies the service URL and session id from
 * them, so a test must log in before its first send().
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.objects.ShipToAddress;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.S2kUtility;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each request type goes through the app's own service to the back-office server and lands where the app reads it. */
public class ServiceLayerTest extends AppTestBase {

    @Test
    public void loginSyncsEveryTableAndASyncSinceADateSendsOnlyNewerRows() throws Exception {
        // The later steps read the session id and service URL that this login leaves in the
        // preferences.
        Activity stores = loginAndSync("rep1", "apple12");
        assertEquals("1", prefs().getString("company", ""));
        // Every table a sync fills has rows; a sales rep gets only the accounts of his reps.
        String[] tables = {"Account", "RouteFTS", "PaymentType", "Country", "State", "CreditReason", "AccountLicence",
            "TaxRate", "Truck", "DriverRoute", "SaleRepRoute", "RouteCalendar", "Bid", "Department", "Product",
            "ItemMessage", "ProductRestriction", "ProductUPCList", "OrderGuide", "PriceList", "PromoPriceList",
            "CustomerPriceList", "CustomerDivPriceList", "DivPromoPrice", "ShoppingList", "SalesDetailList", "Inventory",
            "Location", "InventoryLotList", "OpenReceivable"};
        for (String t : tables) {
            // The table name is the assertion message, so a failure names the empty table. q()
            // returns count(*) as text, hence the comparison with "0".
            assertNotEquals(t, "0", q("select count(*) from " + t).get(0));
        }
        // Exactly one distinct rep number may appear: an account of any other rep would add a
        // second value and fail the list comparison.
        assertEquals(Arrays.asList("12"), q("select distinct salesrep from Account"));
        // More than ten rows must be logged in SyncHistory with status P.
        assertTrue(Integer.parseInt(q("select count(*) from SyncHistory where status=?", "P").get(0)) > 10);

        // Products changed since June 2024 are 1002 and 3002: only they come back and overwrite the local rows.
        q("update Product set description1=?", "old");
        // syncDate goes over as epoch milliseconds of UTC midnight on 1 June 2024, passed as a
        // string extra. Every description was first set to "old" (the update above goes through
        // q's execSQL path), so only rows the sync rewrote differ.
        long june = LocalDate.of(2024, 6, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        assertEquals("true", send("MyWebService", "syncProducts", "syncDate", String.valueOf(june)));
        // Exactly items 1002 and 3002 lost the "old" description, so the delta sync brought back
        // only the rows changed since that date.
        assertEquals(Arrays.asList("1002", "3002"), q("select itemNumber from Product where description1<>? order by itemNumber", "old"));
        // The row count stays 6: returned rows overwrite their local copies and the unchanged rows
        // are left in place, so nothing is duplicated or dropped.
        assertEquals("6", q("select count(*) from Product").get(0));

        assertEquals("true", send("MyWebService", "getMessage"));
        assertEquals("2", q("select count(*) from OrderMessageDb").get(0));
        // sendRegistrationIdNow starts its own request, so reply() rather than send() runs it and
        // reads the answer.
        S2kUtility.sendRegistrationIdNow(stores, url(), prefs().getString("sessionId", ""), "token-1");
        assertEquals("true", reply("setDeviceToken"));
        // The read defaults to true, so the test also fails if the flag was never written, not
        // only if it stayed set.
        assertFalse(prefs().getBoolean("registrationIdChange", true));
        assertEquals("1.0", new JSONObject(send("MyWebService", "checkAppVersion", "myApp", "s2kMobile")).getString("version"));
        JSONObject sales = new JSONObject(send("AnalyticsWebService", "getRepSales"));
        assertEquals(1, sales.getJSONArray("repList").length());
        assertTrue(sales.getJSONArray("salesData").getJSONObject(0).getDouble("netAmount") > 0);
    }

    @Test
    public void ordersAndPaymentsAreNumberedStoredAndReadBack() throws Exception {
        loginAndSync("rep1", "apple12");
        // The order number is fetched first and put in the header, so the synced order and the
        // later inquiry calls all use the same number.
        String order = new JSONObject(send("MyWebService", "getNextCustomerOrder")).getString("nextOrder");
        OrderDetailDb cart = new OrderDetailDb(app).open();
        // The line from line() starts with price 0 and is keyed to company 1, customer 10010,
        // ship-to 1, the account send() always names.
        cart.addToCart("1", "10010", "1", line("1002", "3"), "", false);
        OrderHeader header = new OrderHeader();
        header.setCompany("1");
        header.setCustomer("10010");
        header.setShipto("1");
        header.setUserId("rep1");
        header.setOrderType("O");
        header.setS2kOrderNo(order);
        OrderHeaderDb orders = new OrderHeaderDb(app).open();
        // submitOrder returns the cart id. The header keeps that id so the later single-order
        // resend, which names only cartId and userId, finds this order.
        String cartId = orders.submitOrder(header, "", false);
        header.setCartId(cartId);
        cart.updateCart("1", "10010", "1", "@S2kShoppingCart", cartId);
        // sendOrdersNow queues the order sync itself; reply("syncOrders") runs it and returns the
        // message that names the order number.
        S2kUtility.sendOrdersNow(app, url(), prefs().getString("sessionId", ""));
        assertEquals("Order " + order + " received", reply("syncOrders"));
        // Status and order number are concatenated so one query checks both, for example "P"
        // followed by the number fetched above.
        assertEquals("P" + order, q("select status||s2kOrderNumber from OrderHeader").get(0));

        // OrderHistory's status check hides "resend" for an order the server has, shows it for one it has not.
        Button resend = new Button(app);
        // Before this first check, a new Button is made only to receive the visibility the status
        // task sets.
        assertEquals(View.GONE, checkStatus(resend, header));
        OrderHeader unknown = new OrderHeader();
        unknown.setCompany("1");
        unknown.setCustomer("10010");
        // Order 12 is expected to be unknown to the server for this account, so the resend button
        // stays visible.
        unknown.setS2kOrderNo("12");
        assertEquals(View.VISIBLE, checkStatus(resend, unknown));
        // Resent alone from OrderHistory: kept once by the server, synced again here.
        orders.resetSyncStatus(header);
        // Just before this, resetSyncStatus marks the order unsent; syncSingleOrder then sends
        // only it, and the status back at P shows it synced again.
        assertEquals("true", send("MyWebService", "syncSingleOrder", "cartId", cartId, "userId", "rep1"));
        assertEquals("P", q("select status from OrderHeader").get(0));

        assertEquals("true", send("OrderInquiryWebService", "getOrders"));
        // getOrders refreshes the local OrderInquiry table; OA here and CN after the cancel show
        // the cancel reached the server and came back on the next refresh.
        assertEquals(Arrays.asList("OA"), q("select status from OrderInquiry where ordNumber=?", order));
        JSONObject detail = new JSONObject(send("OrderInquiryWebService", "getOrderDetails", "orderNo", order,
                "backOrderCode", "0")).getJSONObject("order");
        assertEquals("1002", detail.getJSONArray("orderDetailList").getJSONObject(0).getString("itemNumber"));
        // Empty reason; success is read from the JSON reply rather than from any local table.
        assertTrue(new JSONObject(send("OrderInquiryWebService", "cancelOrder", "orderNo", order, "backOrderCode", "0",
                "reason", "", "orderType", "O")).getBoolean("success"));
        send("OrderInquiryWebService", "getOrders");
        assertEquals(Arrays.asList("CN"), q("select status from OrderInquiry where ordNumber=?", order));

        // A check paying 100.00 of invoice 500101 (412.50): sent, then seen in the customer's open AR.
        Payment payment = new Payment();
        // Before this line a new Payment is made. It pays 100.00 by check 5521 against invoice
        // 500101.
        payment.setCompany("1");
        payment.setCustomer("10010");
        payment.setUserId("rep1");
        payment.setPaymentType("Check");
        payment.setCheckNumber("5521");
        payment.setPaymentTotal("100.00");
        // detailInformation is a JSON list, written with single quotes. inv and fileSeq pick the
        // invoice line, and currentAmount is the amount applied to it.
        payment.setDetailInformation("[{'company':'1','customer':'10010','inv':'500101','fileSeq':'1','currentAmount':100.0}]");
        new PaymentHeaderDb(app).open().submitPayment(payment);
        S2kUtility.sendPaymentsNow(app, url(), prefs().getString("sessionId", ""));
        assertEquals("true", reply("syncPayments"));
        assertEquals("P", q("select status from PaymentHeader").get(0));
        assertEquals("true", send("MyWebService", "syncCustOpenAR"));
        // After syncCustOpenAR refreshes OpenReceivable, the invoice's due amount is 412.50 −
        // 100.00 = 312.50.
        assertEquals("312.50", q("select dueAmount from OpenReceivable where invoiceNo=?", "500101").get(0));

        // An invoice e-mailed with "update e-mail" changes the ship-to's address, which a single-account sync brings back.
        assertEquals("", send("OrderInquiryWebService", "sendS2kEmail", "order", "400101", "backOrder", "0",
                "updMail", "Y", "docType", "INV", "emailId", "billing@corner.example"));
        // The e-mail request just before this is expected to answer with an empty string; its
        // effect is checked here through a fresh sync of ship-to 1.
        assertEquals("true", send("MyWebService", "syncSingleAccount", "customer", "10010", "shipTo", "1"));
        // E-mail and creditCheck are concatenated: the new address followed by "Y".
        assertEquals("billing@corner.exampleY", q("select email||creditCheck from Account where shipto=?", "1").get(0));
    }

    @Test
    public void pricesAndRefusedSessions() throws Exception {
        // With the wrong password no session is kept, so the read falls back to "" and a failure
        // toast is shown.
        assertEquals("", sessionAfterLogin("rep1", "apple13"));
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(sessionAfterLogin("rep1", "apple12").length() > 0);

        JSONObject price = new JSONObject(send("MyWebService", "getPrice", "department", "10", "itemNumber", "1002",
                "quantity", "1", "location", "01", "uom", "EA", "docid", "")).getJSONObject("productInfo");
        // Price and source are joined in one string, so the assertion checks both the amount and
        // which price rule supplied it.
        assertEquals("7.25 Customer & Item", price.getDouble("price") + " " + price.getString("priceSource"));
        // Product info comes from a separate service class, MyWebService1, for item 2001 in
        // department 20.
        JSONObject info = new JSONObject(send("MyWebService1", "getProductInfo", "department", "20", "itemNumber", "2001",
                "quantity", "1", "location", "01", "uom", "EA")).getJSONObject("productInfo");
        assertEquals(2, info.getJSONArray("inventoryList").length());
        assertEquals(2, info.getJSONArray("lotsList").length());
        // Added to the cart, a line gets the server's price; the cart reprice prices every line and the tax.
        OrderDetailDb cart = new OrderDetailDb(app).open();
        // addToCart returns the new row's docid. Passing it as the docid extra lets the server's
        // price be written back to that row only.
        String row = cart.addToCart("1", "10010", "1", line("1002", "2"), "", false);
        cart.addToCart("1", "10010", "1", line("3002", "2"), "", false);
        assertEquals("true", send("MyWebService", "addToCart", "department", "10", "itemNumber", "1002", "quantity", "2",
                "location", "01", "uom", "EA", "docid", row));
        assertEquals(Arrays.asList("7.25"), q("select price from OrderDetail where docid=?", row));
        // No discount, and an empty ShipToAddress serialised with Gson.
        assertEquals("true", send("MyWebService", "cartReprice", "discountPct", "0.0", "location", "01",
                "shiptoAddress", new Gson().toJson(new ShipToAddress())));
        // Each row gives "item price", sorted by that text, so the list order is fixed: 1002
        // before 3002.
        assertEquals(Arrays.asList("1002 7.25", "3002 2.0"), q("select itemNumber||?||price from OrderDetail order by 1", " "));
        // The tax total is kept in the preferences as text with two decimals.
        assertEquals("0.22", prefs().getString("taxAmount", ""));

        // A session the server did not issue: the screen that asked drops it and closes.
        prefs().edit().putString("sessionId", "rep1.forged.0123456789abcdef0123").commit();
        // Just before this, commit() writes the forged id synchronously, so the service reads it.
        // The service answers "login" instead of data for a session the server did not issue.
        assertEquals("login", send("MyWebService", "syncListPrice", "syncDate", "0"));
        Activity messages = start("Message", new Intent());
        runServices();
        // The default "x" separates the cases: a removed key would read "x", while the app is
        // expected to store an empty id.
        assertEquals("", prefs().getString("sessionId", "x"));
        assertTrue(messages.isFinishing());
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("S2kSharedPrefs", 0);
    }

    private String url() {
        return prefs().getString("serviceUrl", "");
    }

    /** Logs in on the launcher screen; returns the session id it keeps. */
    private String sessionAfterLogin(String user, String password) throws Exception {
        login(user, password);
        return prefs().getString("sessionId", "");
    }

    /**
     * Starts the app's service with the extras a screen gives it: URL and session from the prefs, the picked
     * account 1/10010/1 (as company, customerId, shiptoId) and the given ones; returns the reply it broadcasts.
     */
    private String send(String service, String type, String... extras) throws Exception {
        // The component is the service class named by PKG + "." + service. The account extras are
        // fixed at 1/10010/1, but a later extra with the same key replaces them.
        Intent intent = new Intent().setComponent(new ComponentName(PKG, PKG + "." + service))
                .putExtra("requestType", type).putExtra("requestURL", url())
                .putExtra("sessionId", prefs().getString("sessionId", ""))
                .putExtra("company", "1").putExtra("customerId", "10010").putExtra("shiptoId", "1");
        // Extras come in name/value pairs. An odd count makes extras[k + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) {
            intent.putExtra(extras[k], extras[k + 1]);
        }
        // startService only queues the request; reply() runs it.
        app.startService(intent);
        return reply(type);
    }

    /** Runs the started services; returns the last reply broadcast for the request type. */
    private String reply(String type) throws Exception {
        // Clearing first means broadcasts from earlier requests of the same type cannot be
        // mistaken for this reply.
        shadowOf(app).clearBroadcastIntents();
        runServices();
        String response = null;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // The last broadcast whose requestType matches wins; if none matches, the result is
            // null.
            response = type.equals(b.getStringExtra("requestType")) ? b.getStringExtra("response") : response;
        }
        return response;
    }

    private int checkStatus(Button resend, OrderHeader header) throws Exception {
        // get() waits for the task's result; idling the main looper then runs whatever the task
        // posted there, such as the visibility change.
        new CheckOrderStatusTask(resend, header, app).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return resend.getVisibility();
    }

    /** A cart line as the order entry screen makes it, priced 0 until the server prices it. */
    private static OrderDetail line(String item, String quantity) {
        OrderDetail line = new OrderDetail();
        line.setItemNumber(item);
        line.setUom("EA");
        line.setLocation("01");
        line.setQuantity(quantity);
        // Price code and source start empty, as they are before any server pricing.
        line.setPriceCode("");
        line.setPriceSource("");
        return line;
    }

    /** Runs SQL on whichever of the app's databases has the table; returns the first column of each row. */
    private List<String> q(String sql, String... args) {
        // The databases are tried in this order, and the first one that accepts the statement is
        // used.
        for (String name : new String[] {"S2kMobileDatabase", "S2kMobileDatabase1", "S2kMobileDatabase2", "S2kInquiryDatabase"}) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            List<String> rows = new ArrayList<>();
            // Only text starting with lowercase "select" is run as a query. Anything else goes to
            // execSQL with args as bind values and returns an empty list.
            try (Cursor c = sql.startsWith("select") ? db.rawQuery(sql, args) : null) {
                if (c == null) {
                    db.execSQL(sql, args);
                }
                while (c != null && c.moveToNext()) {
                    rows.add(c.getString(0));
                }
                // A SQLiteException, such as a missing table, moves on to the next database. A
                // write therefore touches only the first database that accepts it.
                return rows;
            } catch (SQLiteException e) {
                // not a table of this database
            } finally {
                db.close();
            }
        }
        // Reached only when every database rejected the statement.
        throw new AssertionError("No table for " + sql);
    }
}
