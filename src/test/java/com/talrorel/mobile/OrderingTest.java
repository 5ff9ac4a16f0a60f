/*
 * Robolectric tests that walk ordering jobs through the app's real screens, from picking a
 * customer through departments, product detail, cart, checkout, signature and submit. They then
 * read the result back from the local SQLite files and from the back-office server over HTTP.
 * Screens started for a result are built by open, which keeps each controller in mine, and closed
 * by back, which hands the child's parcelled result to its parent and replays the parent's return
 * to the foreground through the overridden resume. Tests call open once for each start-for-result,
 * in order, and runServices after each step that queues server requests. stores holds the customer
 * screen from the first login, and every chain of screens unwinds to it.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.OrderInquiryInfo;
import com.talrorel.mobile.util.MyPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowPopupMenu;

/** Ordering jobs, from a customer picked on the customer screen to the order the back office holds. */
@Config(qualifiers = "w600dp-h2000dp")
public class OrderingTest extends AppTestBase {

    /**
     * Controllers of the screens open built, keyed by their activity; back removes and destroys an
     * entry, resume uses it to cycle a parent, and screens not in it fall back to the base class.
     */
    private final Map<Activity, ActivityController<? extends Activity>> mine = new HashMap<>();
    /**
     * Null until the first login; departments uses that to decide whether to log in.
     */
    private Activity stores;

    // ---- harness: screens started for a result, as Android runs them ----

    /** Extras cross between screens as a parcel. */
    private static Intent parcel(Intent in) {
        if (in == null) {
            // A child that set no result data gives a null intent, which is passed on as null.
            return null;
        }
        Parcel p = Parcel.obtain();
        // Writing the intent to a parcel and reading it back puts its extras through the same
        // marshalling as a real hand-over between screens; the class loader is set so the app's
        // own Parcelable extras can be read back.
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        out.setExtrasClassLoader(OrderingTest.class.getClassLoader());
        return out;
    }

    /** Builds the screen that `from` started last, knowing its caller (ProductDetail asks for it). */
    private <T extends Activity> T open(Activity from) throws Exception {
        // from must have a pending start-for-result, or r is null and the next lines fail. The
        // same launch is also recorded in the plain started queue, so it is taken from there as
        // well, keeping later peeks at that queue clean.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        Intent intent = parcel(r.intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Set before setup, so the new screen can read getCallingActivity while it is created.
        shadowOf(c.get()).setCallingActivity(from.getComponentName());
        // setup runs create, start and resume; the controller is kept so back and resume can drive
        // the rest of the lifecycle.
        mine.put(c.setup().get(), c);
        // Unchecked cast: the caller's target type must match the class the intent names.
        return (T) c.get();
    }

    /** Closes a finished screen and hands its result to the screen that started it. */
    private void back(Activity child, Activity parent) {
        // child must have finished itself and must have been built by open; its own intent serves
        // as the request, so receiveResult can find the request code the parent used.
        assertTrue(child.isFinishing());
        mine.remove(child).pause().stop().destroy();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                parcel(shadowOf(child).getResultIntent()));
        resume(parent);
    }

    @Override
    protected void resume(Activity a) {
        if (mine.containsKey(a)) {
            // Mirrors what a parent goes through when a screen on top of it closes: pause, stop,
            // restart, start and resume, so code in onRestart and onResume runs as on a device.
            // Idling then runs what those callbacks posted.
            mine.get(a).pause().stop().restart().start().resume();
            idle();
        } else {
            super.resume(a);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the app's screens ----

    /** Logs in as rep1, has signatures asked and all accounts shown; returns the account list. */
    private ListView login() throws Exception {
        stores = loginAndSync("rep1", "apple12");
        // The call itself removes one pending start-for-result each time, so the empty loop drains
        // every screen stores started during login and sync, and the next open(stores) gets the
        // screen the customer pick starts.
        while (shadowOf(stores).getNextStartedActivityForResult() != null) { }
        // Turned on before any order, so submit always meets the signature screen.
        app.getSharedPreferences("S2kSharedPrefs", 0).edit().putBoolean("askSignature", true).commit();
        ((Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(true);
        // Idles so the list reloads after the switch change before it is returned.
        idle();
        return stores.findViewById(R.id.accountList);
    }

    /** Picks customer 10010/1 on the customer screen (logging in first); returns the next screen. */
    private Activity departments() throws Exception {
        // Picks the row whose sname reads Corner Market Main St; runServices answers the requests
        // the pick queues before the next screen is built. With a cart already on the device, that
        // next screen is the cart list (see savedCartsArePickedAndDeleted).
        click(stores == null ? login() : stores.findViewById(R.id.accountList), R.id.sname, "Corner Market Main St");
        runServices();
        return open(stores);
    }

    /** Opens a department's product list, or an order option (Search for Products, Quick Order...). */
    private Activity list(Activity depts, String name) throws Exception {
        // A name with a space is looked up in the option list and any other name in the department
        // list, so "Quick Order" goes to orderOptionList and "Dairy" to deptList.
        boolean option = name.contains(" ");
        click(depts.findViewById(option ? R.id.orderOptionList : R.id.deptList), option ? R.id.selectOption : R.id.sdept, name);
        return open(depts);
    }

    private static void click(ListView list, int id, String text) {
        int pos = row(list, id, text);
        // Fires the list's item-click listener with the row's view, position and id.
        list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
    }

    /** The row's view: the one on screen, else one the adapter binds. */
    private static View rowView(ListView list, int pos) {
        // Child views are counted from the first visible row: with row 2 first on screen, position
        // 5 is child 3. A row off screen has no child and gets a freshly bound view, which can be
        // read but is not attached.
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(pos, null, list);
    }

    private static int row(ListView list, int id, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // The first row whose text matches wins; when none matches, an AssertionError names
            // the text.
            if (text.equals(((TextView) rowView(list, i).findViewById(id)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View view(Activity a, String item) {
        ListView list = a.findViewById(R.id.productList);
        // Product rows are found by their customerItem text, the item number the tests pass.
        return rowView(list, row(list, R.id.customerItem, item));
    }

    /** Presses the + (or -) of an item row. */
    private static void quick(Activity a, String item, boolean plus) {
        // Changes the item's cart quantity straight from the list; the tests run services
        // afterwards before reading prices.
        view(a, item).findViewById(plus ? R.id.plusBtn : R.id.minusBtn).performClick();
    }

    /** Taps a cart row as a finger does (the cart reads taps through a gesture detector). */
    private static void tap(Activity cart, int id, String text) {
        ListView list = cart.findViewById(R.id.productList);
        View row = rowView(list, row(list, id, text));
        // Touches reach only rows laid out inside the list, so the row must be a real child; the
        // tall screen set in Config leaves more rows on screen.
        assertTrue(row.getParent() == list);
        // Touches at x 10 and the row's vertical middle; row tops are in the list's own
        // coordinates, which dispatchTouchEvent on the list expects.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The up comes 50 ms after the down, well under the long-press delay, so it reads as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, then idles so the work its handler
        // posted finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String alert() {
        // String.valueOf turns a dialog without a message into the text "null" instead of
        // throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** ProductDetail of a list row, after the server's price and product info replies. */
    private Activity detail(Activity list, String item) throws Exception {
        click(list.findViewById(R.id.productList), R.id.customerItem, item);
        // Opening ProductDetail queues price and product-info requests, which are answered only
        // when runServices runs.
        Activity pd = open(list);
        runServices();
        return pd;
    }

    /** Types a quantity on ProductDetail, adds to cart and returns to the list. */
    private void save(Activity pd, String qty, Activity list) throws Exception {
        type(pd, R.id.quantity, qty);
        // Requests the add queues are answered before back checks that ProductDetail has finished.
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, list);
    }

    private Activity cart(Activity from) throws Exception {
        // The cart is started for a result, so open finds it.
        shadowOf(from).clickMenuItem(R.id.shoppingCart);
        return open(from);
    }

    /** Checks out (server reprice) and returns the order summary. */
    private Activity checkout(Activity cart) throws Exception {
        // runServices answers the checkout's server reprice before the summary is opened.
        shadowOf(cart).clickMenuItem(R.id.checkout);
        runServices();
        return open(cart);
    }

    /** Submits, signs, lets the server number the order, closes the screens back to the customer
     *  screen (chain: summary, cart, ..., departments) and lets order history send the order. */
    private void submit(Activity... chain) throws Exception {
        // Submit asks for confirmation; with askSignature on, confirming starts the signature
        // screen.
        shadowOf(chain[0]).clickMenuItem(R.id.submitOrder);
        confirm();
        RuntimeEnvironment.setQualifiers("w240dp-h240dp"); // a small pad keeps the stored image small
        Activity sig = open(chain[0]);
        // The first child of linearLayout is the drawing pad; a down and a move draw one stroke
        // from (10,10) to (60,40) before the signature is taken.
        View pad = ((ViewGroup) sig.findViewById(R.id.linearLayout)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sig.findViewById(R.id.getsign).performClick();
        // Hands the signature back to the summary; after the screen size is restored, runServices
        // lets the server number the order.
        back(sig, chain[0]);
        RuntimeEnvironment.setQualifiers("w600dp-h2000dp");
        runServices();
        // Unwinds from the summary upward: each screen goes back to the next one in the list and
        // the last to stores, so chain must list every open screen in stack order.
        for (int i = 0; i < chain.length; i++) {
            back(chain[i], i + 1 < chain.length ? chain[i + 1] : stores);
        }
        // Once the chain is closed, stores starts one more screen; open builds it and runServices
        // answers what it queues.
        open(stores);
        runServices();
    }

    private SQLiteDatabase db(String name) {
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE, so tests can also change prices and stock in
        // place.
        return SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, 0);
    }

    /** The current cart: "item qty uom @price" per line, by item. */
    private String cartLines() {
        // Only lines whose cartId is @S2kShoppingCart, the current cart; saved carts are left out.
        Cursor c = db("S2kMobileDatabase").rawQuery("select itemNumber, quantity, uom, price from OrderDetail"
                + " where cartId = ? order by itemNumber, uom", new String[] {"@S2kShoppingCart"});
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            // Price is read as a double, so 95.40 prints as 95.4 and 2 as 2.0, giving for example
            // "1002 2 CS @95.4; ".
            b.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2))
                    .append(" @").append(c.getDouble(3)).append("; ");
        }
        return b.toString();
    }

    /** Asks the back-office server over HTTP, as the inquiry screens do. */
    private JSONObject post(String op, String... kv) throws Exception {
        // Builds a form body from the stored session id and kv, read as name, value pairs; kv must
        // hold an even number of entries, and the values go in as typed.
        StringBuilder form = new StringBuilder("sessionId=" + new MyPreferences(app).getSessionId());
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(kv[i + 1]);
        }
        // The operation name, such as GetOrders, is appended to the service URL as a path segment.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.serviceURL) + "/" + op).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Connection", "close");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The whole reply is read as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** The last order the server holds for 10010/1: its list entry. */
    private JSONObject lastOrder() throws Exception {
        JSONArray orders = post("GetOrders", "company", "1", "customerId", "10010", "shiptoId", "1").getJSONArray("orderList");
        // The final entry of orderList is taken as the order just submitted; an empty list throws.
        return orders.getJSONObject(orders.length() - 1);
    }

    private JSONObject orderDetails(String orderNo) throws Exception {
        return post("GetOrderDetails", "company", "1", "customerId", "10010", "orderNo", orderNo,
                "backOrderCode", "0").getJSONObject("order");
    }

    // ---- jobs ----

    @Test
    public void ordersFromStartToServer() throws Exception {
        Activity depts = departments();
        // The server changed the olive oil price since the sync: the local list price is stale.
        db("S2kMobileDatabase1").execSQL("update PriceList set listprice1 = ? where itemNumber = ?", new Object[] {9.0, "1002"});

        Activity grocery = list(depts, "Grocery");
        Activity pd = detail(grocery, "1002");
        assertEquals("$7.25", text(pd, R.id.price));
        ((RadioGroup) pd.findViewById(R.id.uomSegment)).getChildAt(1).performClick();
        // The second unit segment (CS) first shows the local $108.00, which the server's reply
        // then replaces with $95.40; quantity available comes from the same reply.
        assertEquals("$108.00", text(pd, R.id.price));
        runServices();
        assertEquals("$95.40", text(pd, R.id.price));
        assertEquals("5.00", text(pd, R.id.qtyAvail));
        save(pd, "2", grocery);
        // Two cases at the server's price.
        assertEquals("1002 2 CS @95.4; ", cartLines());
        shadowOf(grocery).clickMenuItem(android.R.id.home);
        back(grocery, depts);

        // Submitting the query "soap" lists 3002, which is added as 5 EA at 2.0.
        Activity search = list(depts, "Search for Products");
        ((SearchView) search.findViewById(R.id.search)).setQuery("soap", true);
        idle();
        save(detail(search, "3002"), "5", search);
        assertEquals("1002 2 CS @95.4; 3002 5 EA @2.0; ", cartLines());

        Activity cart = cart(search);
        assertEquals("(2 Items)", text(cart, R.id.itemCount));
        // + on 3002 in the cart raises it to 6 once services run.
        quick(cart, "3002", true);
        runServices();
        // A tap on the Household category row opens nothing; a tap on item 1002 opens
        // ProductDetail with the cart quantity 2 filled in, and saving 1 replaces that quantity
        // rather than adding to it.
        tap(cart, R.id.categoryName, "Household");
        assertNull(shadowOf(cart).peekNextStartedActivityForResult());
        tap(cart, R.id.customerItem, "1002");
        pd = open(cart);
        runServices();
        assertEquals("2", text(pd, R.id.quantity));
        save(pd, "1", cart);
        assertEquals("1002 1 CS @95.4; 3002 6 EA @2.0; ", cartLines());
        // The line text shows the new quantity 1 at 95.40.
        assertEquals("1 in cart for $95.40", text(view(cart, "1002"), R.id.ext));

        Activity summary = checkout(cart);
        // Worked: 1 × 95.40 + 6 × 2.00 = 107.40 material, plus 0.66 tax gives 108.06.
        assertEquals("107.40", text(summary, R.id.materialTotal));
        assertEquals("0.66", text(summary, R.id.taxTotal));
        assertEquals("108.06", text(summary, R.id.orderTotal));
        type(summary, R.id.poNumber, "PO-777");
        type(summary, R.id.comments, "Leave at back door");
        // The chain lists the screens still open, from the summary down to departments.
        submit(summary, cart, search, depts);
        // The submitted order leaves the current cart empty.
        assertEquals("", cartLines());

        // The server holds the order with the typed PO number; its summary repeats the local
        // totals and keeps the comment as comment3.
        JSONObject mine = lastOrder();
        assertEquals("PO-777", mine.getString("poNumber"));
        JSONObject order = orderDetails(mine.getString("orderNo"));
        JSONObject sum = order.getJSONObject("orderSummary");
        assertEquals(107.40, sum.getDouble("materialTotal"), 0.001);
        assertEquals(0.66, sum.getDouble("tax"), 0.001);
        assertEquals(108.06, sum.getDouble("orderTotal"), 0.001);
        assertEquals("Leave at back door", sum.getString("comment3"));
        JSONArray lines = order.getJSONArray("orderDetailList");
        assertEquals(2, lines.length());
        // The server's line order is not assumed; each line is checked against its own item
        // number.
        for (int i = 0; i < 2; i++) {
            JSONObject l = lines.getJSONObject(i);
            assertEquals(l.getString("itemNumber").equals("1002") ? "CS 1.0 95.4" : "EA 6.0 2.0",
                    l.getString("uom") + " " + l.getDouble("qtyShip") + " " + l.getDouble("price"));
        }

        // The order status check hides the resend button of an order the server holds.
        Cursor c = db("S2kMobileDatabase").rawQuery("select s2kOrderNumber from OrderHeader", null);
        // The local header carries the server's number after submit; CheckOrderStatusTask returns
        // "true" for it.
        c.moveToFirst();
        OrderHeader header = new OrderHeader();
        header.setS2kOrderNo(c.getString(0));
        header.setCompany("1");
        header.setCustomer("10010");
        Button resend = new Button(app);
        CheckOrderStatusTask task = new CheckOrderStatusTask(resend, header, app);
        task.execute();
        assertEquals("true", task.get());
        // Idling lets the task's main-thread follow-up run, which hides the resend button.
        idle();
        assertEquals(View.GONE, resend.getVisibility());
    }

    @Test
    public void orderEntryScansAndQuickAddsRemoves() throws Exception {
        Activity depts = departments();
        Activity grocery = list(depts, "Grocery");
        // Two + on 1001 give 2, and + then - on 1002 cancel out, so only 1001 stays in the cart at
        // 2 × 0.79 = 1.58.
        quick(grocery, "1001", true);
        quick(grocery, "1001", true);
        quick(grocery, "1002", true);
        quick(grocery, "1002", false);
        runServices();
        assertEquals("1001 2 EA @0.79; ", cartLines());
        assertEquals("1.58", text(grocery, R.id.materialTotal));
        shadowOf(grocery).clickMenuItem(android.R.id.home);
        back(grocery, depts);

        Activity scan = list(depts, "Quick Order");
        // Registers a fake scanner activity for the SCAN intent, so the app finds one and starts
        // it for a result.
        Intent zxing = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(zxing, scanner);
        scan.findViewById(R.id.barcode).performClick();
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The scan result is handed back by hand; per the cart check, this code adds 3002 at 1 EA.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "041000300202"));
        idle();
        runServices();
        assertEquals("1001 2 EA @0.79; 3002 1 EA @2.0; ", cartLines());
        // The same request intent is reused for a second scan, and a code that matches no product
        // shows the not-found text.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999000999"));
        idle();
        assertEquals("Product not found, scanned 999000999", text(scan, R.id.emptyListElem));
    }

    @Test
    public void productDetailShowsItsScreens() throws Exception {
        Activity dairy = list(departments(), "Dairy");
        db("S2kMobileDatabase").execSQL("update Inventory set dropShip = ? where itemNumber = ?", new Object[] {"Y", "2001"}); // a drop-ship item
        Activity pd = detail(dairy, "2001");
        // $42.50 at $4.25 per LB is 10 LB, matching the "about 10 LB" description the image screen
        // shows.
        assertEquals("$42.50", text(pd, R.id.price));
        assertEquals("($4.25/LB)", text(pd, R.id.unitPrice));
        assertTrue(text(pd, R.id.message).startsWith("Keep refrigerated"));
        // A quantity of 20 makes the exceeds-available warning show.
        type(pd, R.id.quantity, "20");
        assertEquals(View.VISIBLE, pd.findViewById(R.id.exceedsAvailableQty).getVisibility());

        // Each side screen is opened for a result from ProductDetail and handed back before the
        // next one; lot info and locations are closed with finish, since the test needs no result
        // from them.
        pd.findViewById(R.id.lotInfoBtn).performClick();
        Activity lots = open(pd);
        assertEquals(2, ((ListView) lots.findViewById(R.id.lotInfoList)).getCount());
        lots.finish();
        back(lots, pd);
        pd.findViewById(R.id.inventoryLoc).performClick();
        Activity locs = open(pd);
        // Row 1 of the location list is North Depot, with 6.00 available.
        View north = rowView(locs.findViewById(R.id.locationList), 1);
        assertEquals("North Depot 6.00", text(north, R.id.locDesc) + " " + text(north, R.id.qtyAvail));
        locs.finish();
        back(locs, pd);
        pd.findViewById(R.id.purchaseHistory).performClick();
        Activity history = open(pd);
        assertEquals("No purchase history for this item", text(history, R.id.emptyText));
        history.findViewById(R.id.cancel).performClick();
        back(history, pd);
        pd.findViewById(R.id.imageView).performClick();
        Activity image = open(pd);
        assertEquals("2001 Cheddar Cheese Block Sharp, about 10 LB",
                text(image, R.id.itemNo) + " " + text(image, R.id.desc1) + " " + text(image, R.id.desc2));
        shadowOf(image).clickMenuItem(android.R.id.home);
        back(image, pd);
        // The note typed on the comments screen travels back to ProductDetail and is saved on the
        // cart line as generalComments.
        pd.findViewById(R.id.comments).performClick();
        Activity comments = open(pd);
        type(comments, R.id.generalNote, "Cut in half");
        comments.findViewById(R.id.ok).performClick();
        back(comments, pd);
        // Visible because 2001 was marked drop-ship above; pressing it puts one tooltip view into
        // the frame.
        assertEquals(View.VISIBLE, pd.findViewById(R.id.dropShipBtn).getVisibility());
        pd.findViewById(R.id.dropShipBtn).performClick();
        assertEquals(1, ((ViewGroup) pd.findViewById(R.id.tooltipframelayout)).getChildCount());
        save(pd, "2", dairy);
        assertEquals("2001 2 EA @42.5; ", cartLines());
        Cursor c = db("S2kMobileDatabase").rawQuery("select generalComments from OrderDetail", null);
        c.moveToFirst();
        assertEquals("Cut in half", c.getString(0));
    }

    @Test
    public void cartSplitsByLocationAndEmpties() throws Exception {
        Activity depts = departments();
        Activity dairy = list(depts, "Dairy");
        Activity pd = detail(dairy, "2002");
        // Split by location is offered for 2002; with it checked, adding to the cart opens the
        // splitter.
        CheckBox split = pd.findViewById(R.id.splitByLoc);
        assertEquals(View.VISIBLE, split.getVisibility());
        split.setChecked(true);
        type(pd, R.id.quantity, "5");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        Activity splitter = open(pd);
        ListView locs = splitter.findViewById(R.id.locationListView);
        // The second location shows 36 available.
        assertEquals("36", text(rowView(locs, 1), R.id.qtyAvailable));
        ((EditText) rowView(locs, 0).findViewById(R.id.updateQty)).setText("2");
        ((EditText) rowView(locs, 1).findViewById(R.id.updateQty)).setText("4");
        // The split 2 + 4 = 6 is more than the 5 typed, so a warning containing "exceeds" appears;
        // confirming accepts it and the cart gets 6 EA.
        shadowOf(splitter).clickMenuItem(R.id.addToCart);
        assertTrue(alert().contains("exceeds"));
        confirm();
        // The splitter hands back to ProductDetail, which has finished by then, and ProductDetail
        // hands back to the list.
        back(splitter, pd);
        back(pd, dairy);
        assertEquals("2002 6 EA @3.14; ", cartLines());

        Activity cart = cart(dairy);
        // Deleting the cart, once confirmed, closes the cart screen and empties the current cart.
        cart.findViewById(R.id.deleteCart).performClick();
        confirm();
        assertTrue(cart.isFinishing());
        assertEquals("", cartLines());
    }

    @Test
    public void savedCartsArePickedAndDeleted() throws Exception {
        Activity depts = departments();
        Activity grocery = list(depts, "Grocery");
        quick(grocery, "1001", true);
        shadowOf(grocery).clickMenuItem(android.R.id.home);
        back(grocery, depts);
        // Leaving departments with an item in the cart asks for confirmation before the customer
        // screen is back.
        shadowOf(depts).clickMenuItem(android.R.id.home);
        confirm();
        back(depts, stores);

        // With a cart on the device, the customer pick now opens the cart list; its first row is
        // the current cart with 1001 at $0.79.
        Activity carts = departments();
        ListView rows = carts.findViewById(R.id.cartList);
        assertEquals("Current Shopping Cart $0.79 Main Warehouse",
                text(rowView(rows, 0), R.id.cartType) + " " + text(rowView(rows, 0), R.id.orderTotal)
                + " " + text(rowView(rows, 0), R.id.location));
        // New Cart opens departments with an empty current cart, and the earlier cart then shows
        // as Saved Shopping Cart at $0.79.
        shadowOf(carts).clickMenuItem(R.id.newCart);
        depts = open(carts);
        assertEquals("", cartLines());
        Activity household = list(depts, "Household");
        quick(household, "3002", true);
        shadowOf(household).clickMenuItem(android.R.id.home);
        back(household, depts);
        shadowOf(depts).clickMenuItem(android.R.id.home);
        confirm();
        back(depts, carts);
        // rows still belongs to the carts screen, which was resumed rather than rebuilt, and is
        // read again after each return.
        assertEquals("$0.79", text(rowView(rows, row(rows, R.id.cartType, "Saved Shopping Cart")), R.id.orderTotal));

        // Picking the saved cart makes 1001 current again; after leaving, the other cart is the
        // saved one at $2.11, and deleting it leaves one row.
        click(rows, R.id.cartType, "Saved Shopping Cart");
        depts = open(carts);
        assertEquals("1001 1 EA @0.79; ", cartLines());
        shadowOf(depts).clickMenuItem(android.R.id.home);
        confirm();
        back(depts, carts);
        assertEquals("$2.11", text(rowView(rows, row(rows, R.id.cartType, "Saved Shopping Cart")), R.id.orderTotal));
        rowView(rows, row(rows, R.id.cartType, "Saved Shopping Cart")).findViewById(R.id.deleteCart).performClick();
        confirm();
        assertEquals(1, rows.getCount());
    }

    @Test
    public void repeatOrderAddsLinesAndListsUnavailable() throws Exception {
        Activity depts = departments();
        // The cart holds an item when RepeatOrder opens.
        quick(list(depts, "Grocery"), "1002", true);
        // The extras OrderInquiryDetail gives RepeatOrder: the lines of order 400150 (1001 2 CS, 3001 5 CS).
        Intent intent = new Intent().putParcelableArrayListExtra("detailArray", new Gson().fromJson(
                orderDetails("400150").toString(), OrderInquiryInfo.class).getOrderDetailList());
        // start, from the base class, opens RepeatOrder directly with these extras.
        Activity repeat = start("RepeatOrder", intent);
        Spinner location = repeat.findViewById(R.id.locationSpinner);
        // While the cart holds an item, the message shows and the location spinner is disabled;
        // the screen's own button then empties the cart.
        assertEquals(View.VISIBLE, repeat.findViewById(R.id.message).getVisibility());
        assertTrue(!location.isEnabled());
        repeat.findViewById(R.id.emptyCart).performClick();
        assertEquals("", cartLines());
        location.setSelection(1); // North Depot, which carries no paper towels
        idle();
        // Adding puts 1001 on the cart as 2 CS at 22.8; the line that location cannot supply is
        // listed on a screen started for a result, which closes with its own button.
        repeat.findViewById(R.id.addToCart).performClick();
        runServices();
        assertEquals("1001 2 CS @22.8; ", cartLines());
        Activity unavailable = open(repeat);
        View line = rowView(unavailable.findViewById(R.id.itemList), 0);
        assertEquals("3001 Paper Towels", text(line, R.id.itemNumber) + " " + text(line, R.id.desc1));
        unavailable.findViewById(R.id.closeBtn).performClick();
        assertTrue(unavailable.isFinishing());
    }

    @Test
    public void returnIsCheckedAgainstHistoryAndSent() throws Exception {
        ListView accounts = login();
        // The return starts from the row's more-options popup; the menu item is fired through the
        // popup's listener.
        rowView(accounts, row(accounts, R.id.sname, "Corner Market Main St")).findViewById(R.id.moreOptionBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.returnOrder));
        Activity depts = open(stores);
        Activity grocery = list(depts, "Grocery");
        click(grocery.findViewById(R.id.productList), R.id.customerItem, "1001");
        Activity pd = open(grocery);
        Activity history = open(pd); // a return starts from the item's purchase history
        runServices();
        // Choosing an invoice line fills the order, back-order and line numbers and the override
        // price from that sale.
        click(history.findViewById(R.id.historyList), R.id.orderNo, "400101 - 000");
        back(history, pd);
        assertEquals("400101 000 1 0.85", text(pd, R.id.orderNoInput) + " " + text(pd, R.id.backOrdNoInput)
                + " " + text(pd, R.id.lineNoInput) + " " + text(pd, R.id.overridePrice));
        type(pd, R.id.quantity, "49");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        assertEquals("Quantity exceeds available quantity for return.", alert());
        type(pd, R.id.lineNoInput, "9");
        type(pd, R.id.quantity, "5");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        assertEquals("Order info is invalid.", alert());
        type(pd, R.id.lineNoInput, "1");
        ((Spinner) pd.findViewById(R.id.creditReasonSpinner)).setSelection(2);
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, grocery);
        Cursor c = db("S2kMobileDatabase").rawQuery("select return, creditReason, overridePrice from OrderDetail", null);
        c.moveToFirst();
        // Saved as a return line with credit reason EX at the sale price 0.85.
        assertEquals("Y EX 0.85", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));

        Activity cart = cart(grocery);
        Activity summary = checkout(cart);
        assertEquals("Return Summary", summary.getActionBar().getTitle());
        // Worked: 5 × 0.85 = 4.25, shown negative for a return.
        assertEquals("-4.25", text(summary, R.id.orderTotal));
        submit(summary, cart, grocery, depts);
        JSONObject sent = lastOrder();
        // The server holds it as type R, and the daily summary counts one return and no regular
        // order.
        assertEquals("R -4.25", sent.getString("type") + " " + sent.getDouble("orderTotal"));
        c = db("S2kMobileDatabase").rawQuery("select regularCount, returnCount from DailyOrderSummary", null);
        c.moveToFirst();
        assertEquals("0 1", c.getInt(0) + " " + c.getInt(1));

        // A line sold by the case goes back by the case.
        rowView(accounts, row(accounts, R.id.sname, "Corner Market Main St")).findViewById(R.id.moreOptionBtn).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.returnOrder));
        // The customer pick leads straight into Grocery.
        grocery = list(open(stores), "Grocery");
        click(grocery.findViewById(R.id.productList), R.id.customerItem, "1001");
        pd = open(grocery);
        history = open(pd);
        runServices();
        click(history.findViewById(R.id.historyList), R.id.orderNo, "400150 - 000");
        back(history, pd);
        type(pd, R.id.quantity, "1");
        ((Spinner) pd.findViewById(R.id.creditReasonSpinner)).setSelection(2);
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        assertTrue(cartLines(), cartLines().startsWith("1001 1 CS "));
    }

    @Test
    public void pricesFollowPromotionsUomQuantityBreaksAndTheServer() throws Exception {
        Activity depts = departments();
        Activity grocery = list(depts, "Grocery");
        // 1001 carries a promotion tag in the list.
        assertEquals(View.VISIBLE, view(grocery, "1001").findViewById(R.id.promoTag).getVisibility());
        Activity pd = detail(grocery, "1001");
        assertEquals("$0.79", text(pd, R.id.price));
        assertTrue(text(pd, R.id.promoDate).startsWith("Promotion expires on"));
        ((RadioGroup) pd.findViewById(R.id.uomSegment)).getChildAt(1).performClick(); // CS
        // CS price after the server's reply.
        runServices();
        assertEquals("$22.80", text(pd, R.id.price));
        save(pd, "1", grocery);
        shadowOf(grocery).clickMenuItem(android.R.id.home);
        back(grocery, depts);
        Activity dairy = list(depts, "Dairy");
        pd = detail(dairy, "2002");
        // 3.49 less 10.0% is 3.141, shown as $3.14.
        assertEquals("$3.14 10.0% off $3.49", text(pd, R.id.price) + " " + text(pd, R.id.discount));
        pd.finish();
        back(pd, dairy);
        shadowOf(dairy).clickMenuItem(android.R.id.home);
        back(dairy, depts);
        // A price row naming only a price class prices its item at that level, and not the rows bound after it.
        db("S2kMobileDatabase1").execSQL("update CustomerPriceList set discountRate = 0, priceClass = '3' where itemNumber = '2002'");
        // The list is rebuilt after the change; 2002 is read from its row view, and 2001 from a
        // fresh adapter view bound after it, which must keep its own $42.50.
        dairy = list(depts, "Dairy");
        ListView rows = dairy.findViewById(R.id.productList);
        assertEquals("$3.39", text(view(dairy, "2002"), R.id.price));
        assertEquals("$42.50", text(rows.getAdapter().getView(row(rows, R.id.customerItem, "2001"), null, rows), R.id.price));
        shadowOf(dairy).clickMenuItem(android.R.id.home);
        back(dairy, depts);

        Activity household = list(depts, "Household");
        // + on 3001 and 3002, priced by the server when services run.
        quick(household, "3001", true);
        quick(household, "3002", true);
        runServices();
        // The paper towel price went down on the server since the sync.
        db("S2kMobileDatabase1").execSQL("update PriceList set listprice1 = ? where itemNumber = ?", new Object[] {30.0, "3001"});
        Activity cart = cart(household);
        // The + in the cart first writes the changed local price, 30.0 for 2 CS; runServices then
        // replaces it with the server's 28.9.
        quick(cart, "3001", true);
        assertEquals("1001 1 CS @22.8; 3001 2 CS @30.0; 3002 1 EA @2.0; ", cartLines());
        runServices();
        assertEquals("1001 1 CS @22.8; 3001 2 CS @28.9; 3002 1 EA @2.0; ", cartLines());
        tap(cart, R.id.customerItem, "3001");
        // Raising the quantity to 10 on ProductDetail reprices the line at 26.5.
        save(open(cart), "10", cart);
        assertEquals("1001 1 CS @22.8; 3001 10 CS @26.5; 3002 1 EA @2.0; ", cartLines());
    }

    @Test
    public void summaryKeepsOrderTypeAddsDiscountAndTaxAndReportsErrors() throws Exception {
        Activity depts = departments();
        Activity household = list(depts, "Household");
        Activity cart = cart(household);
        // Checkout of an empty cart is refused with a dialog.
        shadowOf(cart).clickMenuItem(R.id.checkout);
        assertEquals("Your Shopping cart is Empty, cannot process order!", alert());
        shadowOf(cart).clickMenuItem(android.R.id.home);
        back(cart, household);

        Activity pd = detail(household, "3002");
        // An override of 0.10 is refused; after clearing it, 4 of 3002 are saved at the normal
        // price.
        type(pd, R.id.overridePrice, "0.10");
        type(pd, R.id.quantity, "1");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        assertEquals("Invalid Override Price.", alert());
        type(pd, R.id.overridePrice, "");
        save(pd, "4", household);

        MyPreferences prefs = new MyPreferences(app);
        String session = prefs.getSessionId();
        // An unknown session: opening a product makes ProductDetail finish and clears the stored
        // session; the real one is put back afterwards.
        prefs.setSessionId("expired.session.0");
        click(household.findViewById(R.id.productList), R.id.customerItem, "3001");
        pd = open(household);
        runServices();
        assertTrue(pd.isFinishing());
        assertEquals("", prefs.getSessionId());
        back(pd, household);
        prefs.setSessionId(session);

        String url = prefs.getServiceUrl();
        // No server listens on port 1 of the local host, so checkout's reprice fails with the
        // connection dialog; the real URL is restored afterwards.
        prefs.setServiceUrl("http://127.0.0.1:1/S2kMobile");
        cart = cart(household);
        shadowOf(cart).clickMenuItem(R.id.checkout);
        runServices();
        assertEquals("Order verification failed, please check your internet connection and try again!", alert());
        prefs.setServiceUrl(url);
        shadowOf(cart).clickMenuItem(android.R.id.home);
        back(cart, household);

        cart = cart(household);
        // The discount link sits in the cart's bill-to fragment and opens the discount screen,
        // where 10 percent is entered.
        cart.getFragmentManager().findFragmentById(R.id.billtoFragment).getView().findViewById(R.id.discountPct).performClick();
        Activity discount = open(cart);
        type(discount, R.id.discountPctInput, "10");
        discount.findViewById(R.id.submit).performClick();
        back(discount, cart);
        Activity summary = checkout(cart);
        // Worked: 4 × 2.00 = 8.00 material, a 10% discount of 0.80, tax 0.40, total 8.00 − 0.80 +
        // 0.40 = 7.60.
        assertEquals("8.00 0.80 0.40 7.60", text(summary, R.id.materialTotal) + " " + text(summary, R.id.discountTotal)
                + " " + text(summary, R.id.taxTotal) + " " + text(summary, R.id.orderTotal));
        // Quote and PO are chosen, then the screen is left; checking out again must keep both, and
        // the date label reads Cancel Date for a quote.
        summary.findViewById(R.id.quote).performClick();
        type(summary, R.id.poNumber, "Q-1");
        shadowOf(summary).clickMenuItem(android.R.id.home);
        back(summary, cart);
        summary = checkout(cart);
        assertTrue(((RadioButton) summary.findViewById(R.id.quote)).isChecked());
        assertEquals("Q-1 Cancel Date", text(summary, R.id.poNumber) + " " + text(summary, R.id.futureDateText));
        submit(summary, cart, household, depts);
        JSONObject sent = lastOrder();
        // The server records type Q with the PO and a 7.6 total.
        assertEquals("Q Q-1 7.6", sent.getString("type") + " " + sent.getString("poNumber") + " " + sent.getDouble("orderTotal"));
        // requestedShipDate is stored as yyyyMMdd and must equal today's date.
        Cursor c = db("S2kMobileDatabase").rawQuery("select requestedShipDate from OrderHeader", null);
        c.moveToFirst();
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), c.getString(0)); // the cancel date
    }
}
