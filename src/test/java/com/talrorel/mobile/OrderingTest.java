package com.talrorel.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@Config(qualifiers = "w600dp-h2000dp")
public class OrderingTest extends AppTestBase {

    private final Map<Activity, ActivityController<? extends Activity>> mine = new HashMap<>();

    /** Builds the screen that `from` started last for a result, knowing its caller as Android does. */
    private <T extends Activity> T open(Activity from) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent);
        shadowOf(c.get()).setCallingActivity(from.getComponentName());
        mine.put(c.setup().get(), c);
        return (T) c.get();
    }

    /** Closes a finished screen and hands its result to the screen that started it. */
    private void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        mine.remove(child).pause().stop().destroy();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        resume(parent);
    }

    @Override
    protected void resume(Activity a) {
        if (mine.containsKey(a)) {
            mine.get(a).pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            super.resume(a);
        }
    }

    /** Picks customer 10010/1 on the customer screen (or, while its list is empty, as it does). */
    private Activity departments() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        ListView list = stores.findViewById(R.id.accountList);
        System.out.println(">> accounts " + list.getCount());
        ((android.widget.Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(">> accounts all " + list.getCount() + " children " + list.getChildCount());
        while (shadowOf(stores).getNextStartedActivityForResult() != null) { }
        app.getSharedPreferences("S2kSharedPrefs", 0).edit().putBoolean("askSignature", true).commit();
        AccountDb db = new AccountDb(app);
        db.open();
        com.talrorel.mobile.objects.Account a = db.getInfo("1", "10010", "1");
        new MyPreferences(app).setAccount("1", "10010", "1", a.getDocid());
        S2kUtility.setAccount(app);
        S2kUtility.setSummaryInfo(app);
        return start("DepartmentSelection", new Intent());
    }

    private android.database.Cursor sql(String q) {
        return android.database.sqlite.SQLiteDatabase.openDatabase(app.getDatabasePath("S2kMobileDatabase").getPath(), null, 0).rawQuery(q, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void rows(ListView items) {
        for (int i = 0; i < items.getChildCount(); i++) {
            android.view.View v = items.getChildAt(i);
            System.out.println(">> row " + i + " " + ((TextView) v.findViewById(R.id.customerItem)).getText()
                + " | " + ((TextView) v.findViewById(R.id.categoryName)).getText()
                + " | " + ((TextView) v.findViewById(R.id.uom)).getText()
                + " | " + ((TextView) v.findViewById(R.id.price)).getText()
                + " | " + ((TextView) v.findViewById(R.id.ext)).getText());
        }
    }

    private void cart(String tag) {
        android.database.Cursor c = new com.talrorel.mobile.util.OrderDetailDb(app).open().getItems(
            S2kUtility.getAccount(app, new AccountDb(app).open()), "", "", false);
        StringBuilder b = new StringBuilder();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            b.append(c.getString(c.getColumnIndex("_id"))).append(":").append(c.getString(c.getColumnIndex("itemNumber")))
                .append(" ").append(c.getString(c.getColumnIndex("quantity"))).append(" ").append(c.getString(c.getColumnIndex("uom")))
                .append(" @").append(c.getString(c.getColumnIndex("price"))).append(" ").append(c.getString(c.getColumnIndex("priceSource"))).append("; ");
        }
        System.out.println(">> cart " + tag + ": " + b);
    }

    @Test
    public void explore() throws Exception {
        Activity d = departments();
        ListView depts = d.findViewById(R.id.deptList);
        shadowOf(depts).performItemClick(1);
        Activity entry = open(d);
        ListView items = entry.findViewById(R.id.productList);
        shadowOf(items).performItemClick(1);
        Activity pd = open(entry);
        runServices();
        ((EditText) pd.findViewById(R.id.quantity)).setText("3");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, entry);
        cart("1");
        System.out.println(">> billto " + text(entry, R.id.materialTotal) + " " + text(entry, R.id.orderTotal));
        shadowOf(entry).clickMenuItem(android.R.id.home);
        back(entry, d);
        ListView options = d.findViewById(R.id.orderOptionList);
        shadowOf(options).performItemClick(0);
        Activity search = open(d);
        ((android.widget.SearchView) search.findViewById(R.id.search)).setQuery("oil", true);
        shadowOf(Looper.getMainLooper()).idle();
        items = search.findViewById(R.id.productList);
        rows(items);
        shadowOf(items).performItemClick(1);
        pd = open(search);
        android.widget.RadioGroup g = pd.findViewById(R.id.uomSegment);
        for (int i = 0; i < g.getChildCount(); i++) System.out.println(">> uom " + ((TextView) g.getChildAt(i)).getText());
        runServices();
        System.out.println(">> pd price " + text(pd, R.id.price) + " avail " + text(pd, R.id.qtyAvail));
        g.getChildAt(1).performClick();
        System.out.println(">> pd price " + text(pd, R.id.price) + " avail " + text(pd, R.id.qtyAvail));
        runServices();
        System.out.println(">> pd price " + text(pd, R.id.price) + " avail " + text(pd, R.id.qtyAvail));
        ((EditText) pd.findViewById(R.id.quantity)).setText("2");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, search);
        cart("2");
        shadowOf(search).clickMenuItem(R.id.shoppingCart);
        Activity sc = open(search);
        ListView lines = sc.findViewById(R.id.productList);
        rows(lines);
        System.out.println(">> count " + text(sc, R.id.itemCount));
        lines.getChildAt(1).findViewById(R.id.plusBtn).performClick();
        runServices();
        cart("3");
        rows(lines);
        tap(lines, 2);
        pd = open(sc);
        runServices();
        System.out.println(">> pd qty " + text(pd, R.id.quantity) + " price " + text(pd, R.id.price));
        ((EditText) pd.findViewById(R.id.quantity)).setText("1");
        shadowOf(pd).clickMenuItem(R.id.addToCart);
        runServices();
        back(pd, sc);
        cart("4");
        rows(lines);
        System.out.println(">> billto " + text(sc, R.id.materialTotal) + " " + text(sc, R.id.taxTotal) + " " + text(sc, R.id.orderTotal));
        shadowOf(sc).clickMenuItem(R.id.checkout);
        System.out.println(">> services " + runServices());
        Activity sum = open(sc);
        System.out.println(">> summary " + text(sum, R.id.materialTotal) + " " + text(sum, R.id.discountTotal) + " " + text(sum, R.id.taxTotal) + " " + text(sum, R.id.orderTotal) + " due " + text(sum, R.id.balanceDue));
        ((EditText) sum.findViewById(R.id.poNumber)).setText("PO-777");
        ((EditText) sum.findViewById(R.id.comments)).setText("Leave at back door");
        shadowOf(sum).clickMenuItem(R.id.submitOrder);
        android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(">> dlg " + shadowOf(dlg).getMessage());
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.RuntimeEnvironment.setQualifiers("w240dp-h240dp");
        Activity sig = open(sum);
        System.out.println(">> sig " + sig.getClass().getName());
        android.view.View pad = ((android.view.ViewGroup) sig.findViewById(R.id.linearLayout)).getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 9, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        sig.findViewById(R.id.getsign).performClick();
        System.out.println(">> siglen " + shadowOf(sig).getResultIntent().getStringExtra("signatureData").length() + " pad " + pad.getWidth() + "x" + pad.getHeight());
        back(sig, sum);
        System.out.println(">> services " + runServices());
        System.out.println(">> sum finishing " + sum.isFinishing() + " " + shadowOf(sum).getResultIntent());
        back(sum, sc);
        System.out.println(">> sc finishing " + sc.isFinishing());
        cart("after");
        android.database.Cursor h = sql("select length(signature), cartId, s2kOrderNumber, orderType, poNumber, subTotal, tax, orderTotal from OrderHeader");
        System.out.println(">> headers " + android.database.DatabaseUtils.dumpCursorToString(h).replaceAll("\\s*\n\\s*", " / "));
    }

    private static void tap(ListView list, int pos) {
        android.view.View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
    }
}
