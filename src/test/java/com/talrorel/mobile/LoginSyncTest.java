/*
 * Robolectric tests that drive the app's launcher, sync screen, menu, push receiver and background
 * services against a running back-office server, then check screens, toasts, dialogs and the app's
 * SQLite files. launch builds a fresh launcher screen, logs in when a user is given, runs queued
 * services and destroys the screen again, returning whatever screen it started. logout, answer and
 * networkChange idle the main looper so that posted work lands before the assertions. Stopping the
 * server stands for being offline, and each test that stops it calls restartServer before it ends.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backoffice.BackOfficeServer;

import java.util.ArrayList;
import java.util.List;

import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.Payment;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.PaymentHeaderDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, the kept session, the database upgrade at start, the shared menu, data sync and push. */
public class LoginSyncTest extends AppTestBase {
    /**
     * Text a sync date label shows: a weekday name, a three-letter month, the day, a four-digit
     * year, then hh:mm and AM or PM.
     */
    private static final String DATE = "\\w+day, \\w{3} \\d{1,2}, \\d{4} \\d\\d:\\d\\d [AP]M";

    /** Opens a new launcher screen and tries a login when a user is given; returns the screen it opened. */
    private Activity launch(String user, String password) throws Exception {
        // Toasts and started-screen records are cleared first, so the toast and the next screen
        // checked afterwards come from this launch and not from an earlier one in the same test.
        ShadowToast.reset();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(PKG + ".MainActivity").asSubclass(Activity.class), new Intent()).setup();
        // Idling after setup lets work the launcher posted while starting finish before the form
        // is filled or a kept session is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        if (user != null) {
            ((EditText) c.get().findViewById(R.id.userId)).setText(user);
            ((EditText) c.get().findViewById(R.id.password)).setText(password);
            c.get().findViewById(R.id.login).performClick();
            // Runs the services the login click queued, so the server's answer, or the failed
            // connection while it is stopped, reaches the screen before the next screen is looked
            // for.
            runServices();
        }
        // Null means no screen was started: the login was refused or, with no user given, no kept
        // session was resumed.
        Activity next = shadowOf(c.get()).peekNextStartedActivity() == null ? null : next(c.get());
        // Every call destroys its launcher, so each launch starts from a new instance.
        c.pause().stop().destroy();
        return next;
    }

    private static void logout(Activity a) {
        shadowOf(a).clickMenuItem(R.id.logout);
        // The positive answer must leave the screen finishing.
        assertEquals("Ready for logout, are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    private static void answer(int button) {
        // Drains the main looper after the click so the button's effects are visible to the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void restartServer() throws Exception {
        // The greedy pattern keeps the digits after the last colon that is followed by a slash, so
        // text of the form host:8080/path gives 8080. The new server replaces the field, so later
        // stops act on it.
        server = BackOfficeServer.start(Integer.parseInt(
                app.getString(R.string.serviceURL).replaceAll(".*:(\\d+)/.*", "$1")));
    }

    private void networkChange() {
        // Sends the connectivity-change broadcast by hand and idles so its receiver's work is
        // queued before runServices.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInOnlineThenOfflineWithTheLastPassword() throws Exception {
        // Online, a wrong password is refused with a toast and no screen; the right one opens a
        // screen, which is then logged out.
        assertNull(launch("rep1", "wrong"));
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
        logout(launch("rep1", "apple12"));

        // With the server down, login is checked offline: an older password and a user who never
        // logged in on this device are refused, while the password last accepted online for rep1
        // opens StoreSelection.
        server.stop();
        assertNull(launch("rep1", "apple1"));
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
        assertNull(launch("office", "pear34"));
        assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(launch("rep1", "apple12") instanceof StoreSelection);
        restartServer();
    }

    @Test
    public void keptSessionIsResumedAtStartUntilLogout() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        assertEquals("Welcome, Rita Reyes", text(stores, R.id.welcome));
        // A bare launch resumes the session loginAndSync kept, with nothing typed; after logout a
        // bare launch starts no screen.
        logout(launch(null, null));
        assertNull(launch(null, null));
    }

    @Test
    public void startUpgradesAnOlderDatabase() throws Exception {
        // A stored order gives the database content the upgrade must keep; dataExists checks it at
        // the end.
        OrderHeader order = new OrderHeader();
        order.setCompany("1");
        OrderHeaderDb orders = new OrderHeaderDb(app).open();
        orders.submitOrder(order, "", false);
        orders.close();
        String path = app.getDatabasePath("S2kMobileDatabase").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping Bid and lowering the stored version to 9 makes the file look like an older
        // schema; the bare launch must raise it to 10 and create Bid again.
        db.execSQL("DROP TABLE Bid");
        db.setVersion(9);
        db.close();

        assertNull(launch(null, null));
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(10, db.getVersion());
        Cursor c = db.rawQuery("select name from sqlite_master where name=?", new String[] {"Bid"});
        assertEquals(1, c.getCount());
        c.close();
        db.close();
        assertTrue(new OrderHeaderDb(app).open().dataExists());
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        // items and screens are parallel arrays: the menu item at index i must start the class
        // named at the same index, so index 0, syncData, opens DataSync.
        int[] items = {R.id.syncData, R.id.userPrefs, R.id.orderHistory, R.id.paymentHistory, R.id.salesSummary,
            R.id.message, R.id.printerStatus, R.id.analyticsData, R.id.aboutme};
        String[] screens = {"DataSync", "UserPreferences", "OrderHistory", "PayInvoicesHistory", "SalesSummary",
            "Message", "ZebraPrinterSetup", "AnalyticsData", "AboutMe"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(stores).clickMenuItem(items[i]));
            Activity screen = next(stores);
            assertEquals(PKG + "." + screens[i], screen.getClass().getName());
            assertFalse(screen.isFinishing());
            // Each screen's start-up requests are answered before the next menu item is clicked.
            runServices();
        }
        shadowOf(stores).clickMenuItem(R.id.export);
        java.io.File export = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "S2kMobile/Export.db");
        // Equal byte lengths of Export.db and the main database are taken as a full copy.
        assertEquals(app.getDatabasePath("S2kMobileDatabase").length(), export.length());

        // Offline, Sync Data shows the no-connectivity dialog instead of opening DataSync.
        setNetwork(false);
        shadowOf(stores).clickMenuItem(R.id.syncData);
        assertEquals("You have no internet connectivity at this time, please try later!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(stores).getNextStartedActivity());
    }

    @Test
    public void syncShowsEachTablesDateAndUploadsItsHistory() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        shadowOf(stores).clickMenuItem(R.id.syncData);
        Activity sync = next(stores);
        int[] dates = {R.id.masterSyncDate, R.id.productSyncDate, R.id.priceSyncDate, R.id.inventorySyncDate,
            R.id.openARSyncDate, R.id.salesHistorySyncDate};
        for (int id : dates) {
            // The label text is also the failure message, so a bad date shows what was displayed.
            assertTrue(text(sync, id), text(sync, id).matches(DATE));
        }
        // history flattens rows to status then notes, so one matching row prints as two entries;
        // the Account sync's End row here holds notes 3.
        assertEquals("[P, 3]", history("filename=? and transactionType=?", "Account", "End").toString());
        // Newest row for a file only, by descending _id.
        String last = "filename=? order by _id desc limit 1";
        assertEquals("[P, Data sync was successful]", history(last, "MasterSync").toString());
        // Row count before the manual sync, to prove the sync appends history rows.
        int rows = history("1").size();

        sync.findViewById(R.id.masterSync).performClick();
        // The bar shows while the syncAccounts request waits in the service queue and is hidden
        // once runServices has handled it.
        assertEquals(View.VISIBLE, sync.findViewById(R.id.progressBar1).getVisibility());
        assertEquals("syncAccounts", shadowOf(app).peekNextStartedService().getStringExtra("requestType"));
        runServices();
        assertEquals(View.INVISIBLE, sync.findViewById(R.id.progressBar1).getVisibility());
        assertTrue(history("1").size() > rows);
        assertEquals("[P, Data sync was successful]", history(last, "MasterSync").toString());
        // No history row is left with an empty status.
        assertTrue(history("status=?", "").isEmpty());
    }

    /** Status and notes of the sync history rows that match. */
    private List<String> history(String where, String... args) {
        // Sync history lives in its own database file, opened read-only.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("S2kMobileDatabase2").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // where is pasted into the SQL as text and args fill its ? marks in order, so history("1")
        // returns every row.
        Cursor c = db.rawQuery("select status, notes from SyncHistory where " + where, args);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // Two entries per row, status then notes, so size() is twice the row count.
            rows.add(c.getString(0));
            rows.add(c.getString(1));
        }
        db.close();
        return rows;
    }

    @Test
    public void failedSyncIsShownAsFailedAndAnUnknownSessionLogsOut() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        shadowOf(stores).clickMenuItem(R.id.syncData);
        Activity sync = next(stores);
        server.stop();
        // With the server stopped the inventory sync fails and its date label shows the failure
        // text instead of a time.
        sync.findViewById(R.id.inventorySync).performClick();
        runServices();
        assertEquals("Failed, please try again", text(sync, R.id.inventorySyncDate));
        restartServer();

        // A session id the server does not know: the open AR sync finishes DataSync and clears the
        // stored session.
        new MyPreferences(app).setSessionId("rep1.1.0123456789abcdef0123");
        shadowOf(stores).clickMenuItem(R.id.syncData);
        sync = next(stores);
        sync.findViewById(R.id.openARSync).performClick();
        runServices();
        assertTrue(sync.isFinishing());
        assertEquals("", new MyPreferences(app).getSessionId());
        // Brought back to the foreground, StoreSelection finishes because the session is gone.
        resume(stores);
        assertTrue(stores.isFinishing());
    }

    @Test
    public void pendingOrdersAndPaymentsAreSentWhenTheNetworkComesBack() throws Exception {
        loginAndSync("rep1", "apple12");
        // The order and payment are only stored on the device here and wait there to be sent.
        OrderHeader order = new OrderHeader();
        order.setCompany("1");
        order.setCustomer("10010");
        order.setShipto("1");
        order.setUserId("rep1");
        OrderHeaderDb orders = new OrderHeaderDb(app).open();
        String cart = orders.submitOrder(order, "", false);
        Payment payment = new Payment();
        payment.setCompany("1");
        payment.setCustomer("10010");
        payment.setUserId("rep1");
        payment.setPaymentTotal("25.00");
        PaymentHeaderDb payments = new PaymentHeaderDb(app).open();
        payments.submitPayment(payment);

        // While the network is down, a connectivity change queues nothing, so runServices reports
        // 0.
        setNetwork(false);
        networkChange();
        assertEquals(0, runServices());
        // Back online, the same broadcast sends both: dataExists turns false for each, and
        // getOrder still finds the order, now carrying the number 400200.
        setNetwork(true);
        networkChange();
        runServices();
        assertFalse(orders.dataExists());
        assertEquals("400200", orders.getOrder("1", "10010", "1", cart, "rep1").getS2kOrderNo());
        assertFalse(payments.dataExists());
        orders.close();
        payments.close();
    }

    @Test
    public void deviceRegistersForPushAndShowsAPushedMessage() throws Exception {
        Activity stores = launch("rep1", "apple12");
        MyPreferences prefs = new MyPreferences(app);
        String token = prefs.getRegId();
        // Logging in obtains a token that starts with stub-token- and the package name, and marks
        // it as changed.
        assertTrue(token, token.startsWith("stub-token-" + PKG));
        assertTrue(prefs.isRegistrationIdChange());
        // A connectivity change queues a setDeviceToken service carrying that token; running it
        // clears the changed flag.
        networkChange();
        assertEquals(token, tokenSent());
        runServices();
        assertFalse(prefs.isRegistrationIdChange());
        logout(stores);
        // After logout and a new bare launch the token is kept, and since it is no longer marked
        // changed a connectivity change queues no upload.
        launch(null, null);
        assertEquals(token, prefs.getRegId());
        networkChange();
        assertNull(tokenSent());

        // A push delivered as the C2DM receive broadcast for this package; its message extra must
        // become the text of one notification.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PKG)
                .putExtra("message", "Truck 2 leaves at 6"));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Truck 2 leaves at 6",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    /** The token of the device token upload waiting to be sent, if any. */
    private String tokenSent() {
        // Walks the started service intents in order and stops at the first one whose requestType
        // is setDeviceToken.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if ("setDeviceToken".equals(i.getStringExtra("requestType"))) {
                return i.getStringExtra("token");
            }
        }
        return null;
    }
}
