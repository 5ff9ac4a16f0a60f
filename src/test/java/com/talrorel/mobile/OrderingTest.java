package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ordering jobs from a picked customer to the order the back-office server holds. */
@Config(qualifiers = "w600dp-h2000dp")
public class OrderingTest extends AppTestBase {

    private final Map<Activity, ActivityController<? extends Activity>> mine = new HashMap<>();
    private Activity stores;

    /** As Android does: extras cross between screens as a parcel. */
    private static Intent parcel(Intent in) {
        if (in == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        out.setExtrasClassLoader(OrderingTest.class.getClassLoader());
        return out;
    }

    /** Builds the screen that `from` started last for a result, knowing its caller as Android does. */
    private <T extends Activity> T open(Activity from) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        Intent intent = parcel(r.intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        shadowOf(c.get()).setCallingActivity(from.getComponentName());
        mine.put(c.setup().get(), c);
        return (T) c.get();
    }

    /** Closes a finished screen and hands its result to the screen that started it. */
    private void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        mine.remove(child).pause().stop().destroy();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                parcel(shadowOf(child).getResultIntent()));
        resume(parent);
    }

    @Override
    protected void resume(Activity a) {
        if (mine.containsKey(a)) {
            mine.get(a).pause().stop().restart().start().resume();
            idle();
        } else {
            super.resume(a);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as rep1 (signature asked) and picks customer 10010/1 on the customer screen. */
    private Activity departments() throws Exception {
        stores = loginAndSync("rep1", "apple12");
        while (shadowOf(stores).getNextStartedActivityForResult() != null) { }
        app.getSharedPreferences("S2kSharedPrefs", 0).edit().putBoolean("askSignature", true).commit();
        ((Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(true);
        idle();
        click(stores.findViewById(R.id.accountList), R.id.sname, "Corner Market Main St");
        runServices();
        return open(stores);
    }

    /** Clicks the list row whose view `id` shows `text`. */
    private static void click(ListView list, int id, String text) {
        shadowOf(list).performItemClick(row(list, id, text));
    }

    private static int row(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View view(ListView list, int id, String text) {
        return list.getChildAt(row(list, id, text) - list.getFirstVisiblePosition());
    }

    /** Taps a row as a finger does (the cart reads taps through a gesture detector). */
    private static void tap(ListView list, int id, String text) {
        View row = view(list, id, text);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Opens ProductDetail for an item row, lets the server answer, sets UOM and quantity, adds to cart. */
    private void add(Activity list, String item, String uom, String qty) throws Exception {
        click(list.findViewById(R.id.productList), R.id.customerItem, item);
        Activity pd = open(list);
        runServices();
        RadioGroup uoms = pd.findViewById(R.id.uomSegment);
        for (int i = 0; i < uoms.getChildCount(); i++) {
            if (((TextView) uoms.getChildAt(i)).getText().toString().equals(uom)) {
                uoms.getChildAt(i).performClick();
            }
        }
        runServices();
        type(pd, R.id.quantity, qty);
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, list);
    }

    private SQLiteDatabase db(String name) {
        return SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, 0);
    }

    /** The current cart: "item qty uom @price" per line, in cart order. */
    private String cartLines() {
        Cursor c = db("S2kMobileDatabase").rawQuery("select itemNumber, quantity, uom, price from OrderDetail"
                + " where cartId = '@S2kShoppingCart' order by itemNumber", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2))
                    .append(" @").append(c.getDouble(3)).append("; ");
        }
        return b.toString();
    }

    /** Asks the back-office server over HTTP, as the inquiry screens do. */
    private JSONObject post(String op, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("sessionId=" + new com.talrorel.mobile.util.MyPreferences(app).getSessionId());
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.serviceURL) + "/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Signs on the signature pad and saves. A small pad keeps the stored image small. */
    private void sign(Activity summary) throws Exception {
        RuntimeEnvironment.setQualifiers("w240dp-h240dp");
        Activity sig = open(summary);
        View pad = ((ViewGroup) sig.findViewById(R.id.linearLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sig.findViewById(R.id.getsign).performClick();
        back(sig, summary);
        RuntimeEnvironment.setQualifiers("w600dp-h2000dp");
    }

    @Test
    public void ordersFromStartToServer() throws Exception {
        Activity depts = departments();
        // Prices changed on the server since the sync: the local list price of olive oil is stale.
        db("S2kMobileDatabase1").execSQL("update PriceList set listprice1 = 9.0 where itemNumber = '1002'");

        click(depts.findViewById(R.id.deptList), R.id.sdept, "Grocery");
        Activity grocery = open(depts);
        click(grocery.findViewById(R.id.productList), R.id.customerItem, "1002");
        Activity pd = open(grocery);
        runServices();
        assertEquals("$7.25", text(pd, R.id.price));
        ((RadioGroup) pd.findViewById(R.id.uomSegment)).getChildAt(1).performClick();
        assertEquals("$108.00", text(pd, R.id.price));
        runServices();
        assertEquals("$95.40", text(pd, R.id.price));
        assertEquals("5.00", text(pd, R.id.qtyAvail));
        type(pd, R.id.quantity, "2");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, grocery);
        assertEquals("1002 2 CS @95.4; ", cartLines());
        shadowOf(grocery).clickMenuItem(android.R.id.home);
        back(grocery, depts);

        click(depts.findViewById(R.id.orderOptionList), R.id.selectOption, "Search for Products");
        Activity search = open(depts);
        ((SearchView) search.findViewById(R.id.search)).setQuery("soap", true);
        idle();
        add(search, "3002", "EA", "5");
        assertEquals("1002 2 CS @95.4; 3002 5 EA @2.0; ", cartLines());

        shadowOf(search).clickMenuItem(R.id.shoppingCart);
        Activity cart = open(search);
        ListView lines = cart.findViewById(R.id.productList);
        assertEquals("(2 Items)", text(cart, R.id.itemCount));
        view(lines, R.id.customerItem, "3002").findViewById(R.id.plusBtn).performClick();
        runServices();
        tap(lines, R.id.customerItem, "1002");
        pd = open(cart);
        runServices();
        type(pd, R.id.quantity, "1");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, cart);
        assertEquals("1002 1 CS @95.4; 3002 6 EA @2.0; ", cartLines());
        assertEquals("1 in cart for $95.40", ((TextView) view(lines, R.id.customerItem, "1002").findViewById(R.id.ext)).getText().toString());

        shadowOf(cart).clickMenuItem(R.id.checkout);
        runServices();
        Activity summary = open(cart);
        assertEquals("107.40", text(summary, R.id.materialTotal));
        assertEquals("0.66", text(summary, R.id.taxTotal));
        assertEquals("108.06", text(summary, R.id.orderTotal));
        type(summary, R.id.poNumber, "PO-777");
        type(summary, R.id.comments, "Leave at back door");
        shadowOf(summary).clickMenuItem(R.id.submitOrder);
        confirm();
        sign(summary);
        runServices();
        back(summary, cart);
        back(cart, search);
        back(search, depts);
        back(depts, stores);
        assertEquals("", cartLines());
        open(stores);
        runServices();

        JSONArray orders = post("GetOrders", "company", "1", "customerId", "10010", "shiptoId", "1").getJSONArray("orderList");
        JSONObject mine = orders.getJSONObject(orders.length() - 1);
        assertEquals("PO-777", mine.getString("poNumber"));
        JSONObject order = post("GetOrderDetails", "company", "1", "customerId", "10010",
                "orderNo", mine.getString("orderNo"), "backOrderCode", "0").getJSONObject("order");
        JSONObject sum = order.getJSONObject("orderSummary");
        assertEquals(107.40, sum.getDouble("materialTotal"), 0.001);
        assertEquals(0.66, sum.getDouble("tax"), 0.001);
        assertEquals(108.06, sum.getDouble("orderTotal"), 0.001);
        assertEquals("Leave at back door", sum.getString("comment3"));
        JSONArray l = order.getJSONArray("orderDetailList");
        assertEquals(2, l.length());
        for (int i = 0; i < 2; i++) {
            JSONObject x = l.getJSONObject(i);
            assertEquals(x.getString("itemNumber").equals("1002") ? "CS 1.0 95.4" : "EA 6.0 2.0",
                    x.getString("uom") + " " + x.getDouble("qtyShip") + " " + x.getDouble("price"));
        }
    }

    @Test
    public void explore() throws Exception {
        stores = loginAndSync("rep1", "apple12");
        while (shadowOf(stores).getNextStartedActivityForResult() != null) { }
        ((Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(true);
        idle();
        ListView accts = stores.findViewById(R.id.accountList);
        view(accts, R.id.sname, "Corner Market Main St").findViewById(R.id.moreOptionBtn).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.returnOrder));
        Activity depts = open(stores);
        System.out.println(">> title " + depts.getActionBar().getTitle());
        click(depts.findViewById(R.id.deptList), R.id.sdept, "Grocery");
        Activity groc = open(depts);
        click(groc.findViewById(R.id.productList), R.id.customerItem, "1001");
        Activity pd = open(groc);
        Activity ph = open(pd);
        runServices();
        ListView hl = ph.findViewById(R.id.historyList);
        System.out.println(">> hist " + hl.getCount());
        for (int i = 0; i < hl.getChildCount(); i++) System.out.println(">> h " + ((TextView) hl.getChildAt(i).findViewById(R.id.orderNo)).getText() + " | " + ((TextView) hl.getChildAt(i).findViewById(R.id.qty)).getText() + " | " + ((TextView) hl.getChildAt(i).findViewById(R.id.price)).getText() + " | " + ((TextView) hl.getChildAt(i).findViewById(R.id.invoiceDate)).getText());
        shadowOf(hl).performItemClick(0);
        back(ph, pd);
        System.out.println(">> pd order " + text(pd, R.id.orderNoInput) + " bo " + text(pd, R.id.backOrdNoInput) + " line " + text(pd, R.id.lineNoInput) + " oprice " + text(pd, R.id.overridePrice) + " reasons " + ((android.widget.Spinner) pd.findViewById(R.id.creditReasonSpinner)).getCount());
        type(pd, R.id.quantity, "60");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        System.out.println(">> alert " + alert());
        type(pd, R.id.lineNoInput, "9");
        type(pd, R.id.quantity, "5");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        System.out.println(">> alert " + alert());
        type(pd, R.id.lineNoInput, "1");
        ((android.widget.Spinner) pd.findViewById(R.id.creditReasonSpinner)).setSelection(2);
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, groc);
        Cursor c = db("S2kMobileDatabase").rawQuery("select itemNumber, quantity, uom, price, overridePrice, overridePriceFlag, return, creditReason, orderNo, lineNo from OrderDetail", null);
        System.out.println(">> lines " + android.database.DatabaseUtils.dumpCursorToString(c).replaceAll("\\s*\n\\s*", " / "));
        shadowOf(groc).clickMenuItem(R.id.shoppingCart);
        Activity cart = open(groc);
        shadowOf(cart).clickMenuItem(R.id.checkout);
        runServices();
        Activity summary = open(cart);
        System.out.println(">> sum " + text(summary, R.id.materialTotal) + " " + text(summary, R.id.taxTotal) + " " + text(summary, R.id.orderTotal) + " " + summary.getActionBar().getTitle());
        shadowOf(summary).clickMenuItem(R.id.submitOrder);
        confirm();
        runServices();
        back(summary, cart);
        back(cart, groc);
        back(groc, depts);
        back(depts, stores);
        open(stores);
        runServices();
        System.out.println(">> orders " + post("GetOrders", "company", "1", "customerId", "10010", "shiptoId", "1"));
        c = db("S2kMobileDatabase").rawQuery("select * from DailyOrderSummary", null);
        System.out.println(">> daily " + android.database.DatabaseUtils.dumpCursorToString(c).replaceAll("\\s*\n\\s*", " / "));
    }
}
