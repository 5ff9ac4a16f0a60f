/*
 * Drives the app's payment screens end to end under Robolectric: it logs in, opens an account,
 * stages amounts on open invoices or opens tender screens directly, and submits. Each screen is
 * reached with next(), and the finished screen's result is handed back by hand with deliver(), so
 * every caller must deliver results in the same order the real back stack would. Background work
 * is run explicitly through runServices() after each submit. Results are then checked three ways:
 * on the screens, in the app's SQLite database through query(), and in the base class's server
 * object, whose private fields are read by reflection.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;

import IDTech.MSR.uniMag.uniMagReader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.util.MyPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPopupMenu;

/** A/R payments, order tenders, payment history and e-mailed invoices against the back-office server. */
public class PaymentsTest extends AppTestBase {
    /**
     * Account list screen from the most recent login; accountInformation reuses it when called
     * with a null user, so a second account can be opened without logging in again.
     */
    private Activity stores;
    /**
     * Controller of the tender screen opened last, kept so the next call to tender() can destroy
     * it first.
     */
    private ActivityController<? extends Activity> tender;

    @Test
    public void paysOneInvoiceFullyByCheckAndOneInPartOfflineThenHistoryShowsBoth() throws Exception {
        // Customer 10010 with an empty shipto is opened; its invoices 500090 and 500144 are the
        // ones paid below.
        Activity info = accountInformation("rep1", "apple12", "10010", "");
        Activity pay = payInvoices(info);
        stage(pay, "500090", null);
        // Invoice 500090 is staged with Pay Full, so the check carries its whole balance of 95.20.
        deliver(pay, submit(pay, R.id.Check, "1234"));
        deliver(info, pay);
        // Delivering the payment screen's result makes the account screen start the payment
        // history, which is closed here so that next(info) later returns the history of the second
        // payment.
        next(info).finish();

        // The second payment is signed first.
        app.getSharedPreferences("S2kSharedPrefs", 0).edit().putBoolean("askCRSignature", true).commit();
        // The fully paid 500090 stays listed with a due of 0.00 and nothing staged, until the open
        // A/R is synced again.
        pay = payInvoices(info);
        assertEquals("0.00 0.00", find(pay, "500090"));
        stage(pay, "500144", "60");
        Activity summary = submit(pay, R.id.offlinePayment, "AUTH-778");
        Activity sign = next(summary);
        // The signature pad is the first child of the layout; a down-and-move pair draws one
        // stroke on it before the signature is accepted.
        View pad = ((ViewGroup) sign.findViewById(R.id.linearLayout)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sign.findViewById(R.id.getsign).performClick();
        // Results are delivered innermost first: the signature to the summary, then, after the
        // payment is sent, the summary to the invoice list and the list to the account screen.
        deliver(summary, sign);
        runServices();
        deliver(pay, summary);
        deliver(info, pay);

        // The server holds both payments with their invoices and applied them to its open A/R.
        List<JsonObject> held = new ArrayList<>(payments().values());
        // The test expects the map to give the check before the offline payment.
        assertEquals(2, held.size());
        assertEquals("Check 1234 95.20 500090=95.2", brief(held.get(0)));
        assertEquals("Offline AUTH-778 60.00 500144=60.0", brief(held.get(1)));
        assertTrue(held.get(1).get("signature").getAsString().startsWith("iVBORw0KGgo"));
        assertNull(serverRow("openAR", "inv", "500090"));
        // After 60.00 of this payment was applied, the server row reads a paidAmt of 110.
        assertEquals(110.0, serverRow("openAR", "inv", "500144").get("paidAmt").getAsDouble(), 0.001);

        // History (the bundle of the completed payment: all customers) shows both as sent.
        ListView history = next(info).findViewById(R.id.historyList);
        assertEquals(2, history.getAdapter().getCount());
        // Row 0 is the newest payment, the offline one.
        View latest = row(history, 0);
        assertEquals("$60.00 Paid by Offline AUTH-778", text(latest, R.id.orderTotal) + " "
                + text(latest, R.id.paymentType) + " " + text(latest, R.id.checkNumber));
        // A sync date other than the placeholder shows the payment reached the server.
        assertFalse(text(latest, R.id.syncDate).equals("Not yet!"));
        history.performItemClick(latest, 0, 0);
        Activity detail = next((Activity) history.getContext());
        ListView lines = detail.findViewById(R.id.openARList);
        // Invoice 500144 was due 160.00; after the 60.00 payment the detail shows 100.00 still
        // due.
        assertEquals("60.00 500144 60.00 100.00", text(detail, R.id.paymentTotal) + " " + text(row(lines, 0), R.id.invoiceNo)
                + " " + text(row(lines, 0), R.id.currentAmount) + " " + text(row(lines, 0), R.id.dueAmount));
        // The daily summary keeps one total per tender type: 95.2 by check and 60.0 offline.
        assertEquals("95.2 60.0", query("select orderCheckTotal||' '||orderOfflinePaymentTotal from DailyOrderSummary"));

        // The open A/R synced again reads back what the server applied.
        shadowOf(stores).clickMenuItem(R.id.syncData);
        // Syncing the open A/R replaces the local invoices with the server's, so 500090 disappears
        // and 500144 comes back due 100.00.
        next(stores).findViewById(R.id.openARSync).performClick();
        runServices();
        pay = payInvoices(info);
        assertEquals("", find(pay, "500090"));
        assertEquals("100.00 0.00", find(pay, "500144"));
    }

    @Test
    public void stagedAmountsApplyToInvoicesWithinTheirDueAmount() throws Exception {
        Activity pay = payInvoices(accountInformation("rep1", "apple12", "10010", ""));
        // Finishing with nothing staged is refused with a dialog, and no summary screen opens.
        shadowOf(pay).clickMenuItem(R.id.finshPayment);
        assertEquals("Nothing to pay at this time!", dialogMessage());

        stage(pay, "500144", "40");
        assertEquals("40.00", text(pay, R.id.paymentTotal));
        // The row shows the due amount net of the staged amount: 160.00 − 40.00 = 120.00, next to
        // 40.00 staged.
        assertEquals("120.00 40.00", find(pay, "500144"));
        Activity detail = open(pay, "500144");
        assertEquals("40.00", text(detail, R.id.currentPayment));
        ((EditText) detail.findViewById(R.id.currentPayment)).setText("160.01");
        detail.findViewById(R.id.payNow).performClick();
        // 160.01 is one cent over the 160.00 due, so the amount is refused and the detail screen
        // stays open.
        assertEquals("Current payment amount exceeds due amount!", dialogMessage());
        assertFalse(detail.isFinishing());
        ((EditText) detail.findViewById(R.id.currentPayment)).setText("");
        // An empty amount is accepted and clears the staged 40.00, which brings the total back to
        // 0.00.
        detail.findViewById(R.id.payNow).performClick();
        deliver(pay, detail);
        assertEquals("0.00", text(pay, R.id.paymentTotal));
        assertEquals("160.00 0.00", find(pay, "500144"));

        // The aging filter: "Current" lists only the invoice not yet due.
        ((Spinner) pay.findViewById(R.id.agingFilter)).setSelection(2);
        // Idling the main looper lets the spinner's selection listener refilter the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = pay.findViewById(R.id.openARList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("500144", text(row(list, 0), R.id.invoiceNo));

        stage(pay, "500144", "160");
        shadowOf(pay).clickMenuItem(R.id.finshPayment);
        Activity summary = next(pay);
        assertEquals("160.00", text(summary, R.id.paymentTotal));
        summary.findViewById(R.id.Check).performClick();
        shadowOf(summary).clickMenuItem(R.id.submitPayment);
        // Each tender type checks its own number before anything is sent, so the server receives
        // no payment.
        assertEquals("Check number is required", dialogMessage());
        summary.findViewById(R.id.offlinePayment).performClick();
        shadowOf(summary).clickMenuItem(R.id.submitPayment);
        assertEquals("Reference number is required", dialogMessage());
        assertTrue(payments().isEmpty());
    }

    @Test
    public void cashTenderShowsChangeAndRecordsWhatIsKept() throws Exception {
        // Shipto "1" is opened here because the deposit list reads the cart of 10010/1.
        accountInformation("rep1", "apple12", "10010", "1");
        MyPreferences prefs = new MyPreferences(app);
        prefs.setPosPrinterPortName("Star POS");
        prefs.setPosPrinterMacAddress("00:11:22:33:44:55");
        // A POS printer is set in the preferences while Bluetooth is reported unsupported, and the
        // cash submit is still expected to finish the screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity cash = tender("CashPayment", "42.50", null);
        assertEquals("$42.50", text(cash, R.id.balanceDue));
        cash.findViewById(R.id.submit).performClick();
        // Submitting with no tender amount shows the validation message instead of closing the
        // screen.
        assertEquals(View.VISIBLE, cash.findViewById(R.id.validationMsg).getVisibility());
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText(".");
        cash.findViewById(R.id.submit).performClick();
        assertFalse(cash.isFinishing());
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("50");
        // Change is the tender minus the balance: 50 − 42.50 = 7.50.
        assertEquals("7.50", text(cash, R.id.change));
        cash.findViewById(R.id.submit).performClick();
        assertTrue(cash.isFinishing());

        cash = tender("CashPayment", "10.00", null);
        ((EditText) cash.findViewById(R.id.tenderAmt)).setText("20");
        ((Switch) cash.findViewById(R.id.overPay)).setChecked(true);
        // With overpay on, no change is given and the whole 20.00 is kept as the deposit, so the
        // deposits total 42.50 + 20.00 = 62.50.
        assertEquals("0.00", text(cash, R.id.change));
        cash.findViewById(R.id.submit).performClick();
        assertEquals("Cash $42.50 | Cash $20.00 | Total $62.50", deposits());

        // A device whose locale writes a decimal comma.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under the German locale, "12.5" must still parse as twelve and a half: 12.5 − 10.00
            // gives 2.50 change.
            cash = tender("CashPayment", "10.00", null);
            ((EditText) cash.findViewById(R.id.tenderAmt)).setText("12.5");
            assertEquals("2.50", text(cash, R.id.change));
            cash.findViewById(R.id.submit).performClick();
            assertTrue(cash.isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void checkAndOfflineTendersNeedTheirNumber() throws Exception {
        accountInformation("rep1", "apple12", "10010", "1");
        Activity check = tender("CheckPayment", "70.00", "Check");
        // The check screen starts with the balance as the tender amount and labels its number
        // field for a check.
        assertEquals("70.00 Check No", text(check, R.id.tenderAmt) + " " + text(check, R.id.checkNumberText));
        check.findViewById(R.id.submit).performClick();
        assertEquals("Check number is required", text(check, R.id.validationMsg));
        ((EditText) check.findViewById(R.id.checkNumber)).setText("551");
        check.findViewById(R.id.submit).performClick();
        // The same screen serves offline payments when the paymentType extra says so, and its
        // number becomes a reference number.
        Activity offline = tender("CheckPayment", "0.00", "Offline");
        ((EditText) offline.findViewById(R.id.tenderAmt)).setText("");
        offline.findViewById(R.id.submit).performClick();
        assertEquals("Tender amount is required", text(offline, R.id.validationMsg));
        ((EditText) offline.findViewById(R.id.tenderAmt)).setText("5");
        offline.findViewById(R.id.submit).performClick();
        assertEquals("Reference number is required", text(offline, R.id.validationMsg));
        ((EditText) offline.findViewById(R.id.checkNumber)).setText("R-9");
        offline.findViewById(R.id.submit).performClick();
        // Both deposits are listed with their numbers, totalling 70.00 + 5.00 = 75.00.
        assertEquals("Check $70.00 551 | Offline $5.00 R-9 | Total $75.00", deposits());
    }

    @Test
    public void cardTendersAreAuthorisedByTheServerOrKeptForLater() throws Exception {
        accountInformation("rep1", "apple12", "10010", "1");
        // Next year is used so the chosen expiry is in the future; the swipe data below takes its
        // last two digits.
        String year = String.valueOf(java.time.Year.now().getValue() + 1);
        // The card types offered are the company's own, not another company's kept in the same table.
        query("insert into PaymentType(company,type,description) values('2','DI','Discover')");
        Activity card = tender("CreditCardPayment", "30.00", null);
        // The spinner holds three entries, none of them from the row added for company 2.
        assertEquals(3, ((Spinner) card.findViewById(R.id.cardType)).getCount());
        typeCard(card, "4111111111111112");
        card.findViewById(R.id.submit).performClick();
        runServices();
        // The server declines this number, the dialog reports it, and the screen stays open for
        // another try.
        assertEquals("Credit card authorization failed, please check your card and try again!", dialogMessage());
        typeCard(card, "4111111111111111");
        ((EditText) card.findViewById(R.id.tenderAmt)).setText("12.5");
        card.findViewById(R.id.submit).performClick();
        runServices();
        assertTrue(card.isFinishing());

        // Swiped: nothing happens until a reader is attached and a card swiped through it.
        card = tender("CreditCardPayment", "8.00", null);
        ((Switch) card.findViewById(R.id.swipe)).setChecked(true);
        assertEquals("Intialize Card Reader...", text(card, R.id.cardReaderStatus));
        // Turning on swipe mode alone leaves runServices with nothing to run while no reader is
        // attached.
        assertEquals(0, runServices());
        uniMagReader.listening.attach();
        assertEquals("Order Total is $8.00, please swipe your card.", text(card, R.id.swipeMessage));
        // The swipe data is handed to the reader's listener as if read from the card.
        uniMagReader.listening.swipe((byte) 0, (";5500000000000004=" + year.substring(2) + "12101?").getBytes());
        runServices();
        assertTrue(card.isFinishing());

        // Kept for later processing, without asking the server.
        card = tender("CreditCardPayment", "3.00", null);
        typeCard(card, "4012888888881881");
        ((Switch) card.findViewById(R.id.offlineCreditSwitch)).setChecked(true);
        card.findViewById(R.id.submit).performClick();
        // Offline credit sends nothing, yet the deposit is saved and flagged for later processing.
        assertEquals(0, runServices());
        // Card numbers are masked to their last four digits, and the total is 12.50 + 8.00 + 3.00
        // = 23.50.
        assertEquals("Credit Card $12.50 ************1111 | Credit Card $8.00 ************0004"
                + " | Credit Card $3.00 ************1881 | Total $23.50", deposits());
        assertEquals("Y", query("select offlineProcess from Deposit where tenderAmt=3"));
    }

    @Test
    public void giftCardIsCheckedByTheServerAgainstWhatTheCartUsed() throws Exception {
        accountInformation("rep1", "apple12", "10010", "1");
        // An empty tender amount is caught on the screen before any call to the server.
        assertEquals("Tender amount is required", text(giftCard("40.00", "", "6006491000000017"), R.id.validationMsg));
        Activity gift = giftCard("40.00", "30", "6006491000000017");
        assertTrue(gift.isFinishing());
        gift = giftCard("10.00", "30", "6006491000000017");
        // The server refuses a second 30 on the same card, and the screen shows the remaining
        // amount as $20.00.
        assertEquals("Not enough balance", dialogMessage());
        assertEquals("$20.00", text(gift, R.id.remainAmt));
        gift = giftCard("10.00", "5", "6006491000000099");
        assertEquals("Invalid gift card number", dialogMessage());
        // An unknown card number is reported in a dialog and leaves the screen open.
        assertFalse(gift.isFinishing());
    }

    @Test
    public void paymentHistoryListsOneCustomerOrAll() throws Exception {
        // A second user pays invoice 500101 for 10010, and then customer 10020/1 is opened from
        // the same account list without a new login.
        Activity info = accountInformation("office", "pear34", "10010", "");
        Activity pay = payInvoices(info);
        stage(pay, "500101", "12.50");
        submit(pay, R.id.Cash, "");
        info = accountInformation(null, null, "10020", "1");
        pay = payInvoices(info);
        stage(pay, "500120", "40");
        submit(pay, R.id.Cash, "");
        info.findViewById(R.id.paymentHistory).performClick();
        ListView one = next(info).findViewById(R.id.historyList);
        // History opened from an account shows only that customer's payments.
        assertEquals(1, one.getAdapter().getCount());
        assertEquals("10020 $40.00", text(row(one, 0), R.id.bid) + " " + text(row(one, 0), R.id.orderTotal));
        shadowOf(stores).clickMenuItem(R.id.paymentHistory);
        ListView all = next(stores).findViewById(R.id.historyList);
        // History from the account list shows every customer's; the older 10010 payment sits at
        // index 1, below the newer one.
        assertEquals(2, all.getAdapter().getCount());
        assertEquals("10010 $12.50 Paid by Cash", text(row(all, 1), R.id.bid) + " " + text(row(all, 1), R.id.orderTotal)
                + " " + text(row(all, 1), R.id.paymentType));
    }

    @Test
    public void emailInvoiceAsksTheServerAndKeepsTheAddress() throws Exception {
        accountInformation("rep1", "apple12", "10010", "1");
        Activity email = start("EmailInvoice", new Intent().putExtra("order", "400101").putExtra("backOrd", "0"));
        // The address is prefilled from the account.
        assertEquals("orders@corner.example", text(email, R.id.email));
        ((EditText) email.findViewById(R.id.email)).setText("billing@corner.example");
        ((Switch) email.findViewById(R.id.updateSwitch)).setChecked(true);
        email.findViewById(R.id.submit).performClick();
        runServices();
        // With the update switch on, the new address is saved both on the server's account row and
        // in the local Account table.
        assertEquals("billing@corner.example", serverRow("accounts", "shipto", "1").get("email").getAsString());
        assertEquals("billing@corner.example", query("select email from Account where customer='10010' and shipto='1'"));
    }

    // ---- helpers ----

    /** Logs in (unless user is null) and opens the account screen from the customer's row in the list of all accounts. */
    private Activity accountInformation(String user, String pwd, String customer, String shipto) throws Exception {
        // A null user skips the login and searches the account list kept from the previous call.
        if (user != null) {
            stores = loginAndSync(user, pwd);
            ((Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(true);
        }
        ListView list = stores.findViewById(R.id.accountList);
        // Every row matching both customer and shipto has its options button clicked; the popup
        // opened last is the one used below.
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            Account a = (Account) row(list, k).getTag();
            if (a.getCustomer().equals(customer) && a.getShipto().equals(shipto)) {
                row(list, k).findViewById(R.id.moreOptionBtn).performClick();
            }
        }
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The account-info item is fired through the popup's listener, the way a tap on the menu
        // item would be.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.accountInfo));
        Activity info = next(stores);
        // The services are run so the account screen has its data from the server before it is
        // returned.
        runServices();
        return info;
    }

    private Activity payInvoices(Activity info) throws Exception {
        info.findViewById(R.id.payInvoices).performClick();
        return next(info);
    }

    /** Opens an invoice of the open-invoice list. */
    private Activity open(Activity pay, String invoice) throws Exception {
        ListView list = pay.findViewById(R.id.openARList);
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            if (text(row(list, k), R.id.invoiceNo).equals(invoice)) {
                // The row clicked is a fresh view from row(), passed with its position and the
                // list's item id.
                list.performItemClick(row(list, k), k, list.getItemIdAtPosition(k));
            }
        }
        return next(pay);
    }

    /** Stages an amount on an invoice (null: Pay Full). */
    private void stage(Activity pay, String invoice, String amount) throws Exception {
        Activity detail = open(pay, invoice);
        if (amount == null) {
            // A null amount takes the Pay Full menu item, which stages the whole due amount.
            shadowOf(detail).clickMenuItem(R.id.payFull);
        } else {
            ((EditText) detail.findViewById(R.id.currentPayment)).setText(amount);
            detail.findViewById(R.id.payNow).performClick();
        }
        // The detail screen's result is handed back so the invoice list shows the staged amount.
        deliver(pay, detail);
    }

    /** The due and staged amounts an invoice row shows, "" when not listed. */
    private static String find(Activity pay, String invoice) {
        ListView list = pay.findViewById(R.id.openARList);
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            View row = row(list, k);
            if (text(row, R.id.invoiceNo).equals(invoice)) {
                // Returns the due amount and the staged amount joined by a space, e.g. "120.00
                // 40.00".
                return text(row, R.id.dueAmount) + " " + text(row, R.id.currentAmount);
            }
        }
        return "";
    }

    /** Finishes the staged payment with the given type and number, confirmed and sent. */
    private Activity submit(Activity pay, int type, String number) throws Exception {
        shadowOf(pay).clickMenuItem(R.id.finshPayment);
        Activity summary = next(pay);
        // The tender type is chosen by its radio button id; cash callers pass an empty number.
        summary.findViewById(type).performClick();
        ((EditText) summary.findViewById(R.id.checkNumber)).setText(number);
        shadowOf(summary).clickMenuItem(R.id.submitPayment);
        // The confirmation dialog is accepted, and the looper is idled so the work the click
        // posted runs before the services send the payment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        return summary;
    }

    /** Hands a finished screen's result to the screen that started it. */
    private void deliver(Activity caller, Activity done) {
        // The intent names the finished screen's component so the shadow can route the result to
        // the request that started it, with that screen's own result code and data.
        shadowOf(caller).receiveResult(new Intent().setComponent(done.getComponentName()),
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Opens a tender screen as the order summary does; the one before is closed (it stops hearing replies). */
    private Activity tender(String screen, String balance, String type) throws Exception {
        if (tender != null) {
            // The old screen goes through pause, stop and destroy before the next one is built.
            tender.pause().stop().destroy();
        }
        Intent intent = new Intent().putExtra("balance", balance).putExtra("paymentType", type).setClassName(PKG, PKG + "." + screen);
        // setup() takes the new screen through create, start and resume, so its views are ready
        // when it is returned.
        tender = Robolectric.buildActivity(Class.forName(PKG + "." + screen).asSubclass(Activity.class), intent).setup();
        return tender.get();
    }

    private void typeCard(Activity card, String number) {
        ((EditText) card.findViewById(R.id.cardNumber)).setText(number);
        ((EditText) card.findViewById(R.id.securityCode)).setText("123");
        ((Spinner) card.findViewById(R.id.expiryYear)).setSelection(1);
    }

    private Activity giftCard(String balance, String amount, String number) throws Exception {
        Activity gift = tender("GiftCardPayment", balance, null);
        ((EditText) gift.findViewById(R.id.tenderAmt)).setText(amount);
        ((EditText) gift.findViewById(R.id.giftCard)).setText(number);
        gift.findViewById(R.id.submit).performClick();
        // Services are run so the server's answer for the gift card reaches the screen before it
        // is returned.
        runServices();
        return gift;
    }

    /** The open cart's deposits as the deposit list shows them. */
    private String deposits() throws Exception {
        // The deposit list opens for company 1, customer 10010, shipto 1 and the open shopping
        // cart, which are the values the tender tests use.
        Activity list = start("DepositInformation", new Intent().putExtra("company", "1").putExtra("customer", "10010")
                .putExtra("shipto", "1").putExtra("cartId", "@S2kShoppingCart"));
        ListView rows = list.findViewById(R.id.depositListView);
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < rows.getAdapter().getCount(); k++) {
            View r = row(rows, k);
            // Rows are joined with " | ", and each is trimmed so a row without a reference, such
            // as "Cash $42.50", has no trailing space.
            s.append(k > 0 ? " | " : "").append((text(r, R.id.paymentType) + " " + text(r, R.id.depositAmt) + " "
                    + text(r, R.id.refNo)).trim());
        }
        return s.toString();
    }

    private static String dialogMessage() {
        // The looper is idled first so a dialog posted by the last action is showing before the
        // latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static View row(ListView list, int k) {
        // A null convert view makes the adapter build a fresh row each time, so it reflects the
        // adapter's current data.
        return list.getAdapter().getView(k, null, list);
    }

    private String query(String sql) {
        // The app's database file is opened anew with flags 0 (read-write) and closed after each
        // call.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("S2kMobileDatabase").getPath(), null, 0);
        try (Cursor c = db.rawQuery(sql, null)) {
            // Moving the cursor is what runs the statement; a statement with no row, such as an
            // insert, returns null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static String brief(JsonObject p) {
        // Builds "type number total", then each invoice as inv=amount, e.g. "Check 1234 95.20
        // 500090=95.2".
        StringBuilder s = new StringBuilder(p.get("paymentType").getAsString() + " " + p.get("checkNumber").getAsString()
                + " " + p.get("paymentTotal").getAsString());
        for (JsonElement ar : p.getAsJsonArray("openARList")) {
            s.append(" ").append(ar.getAsJsonObject().get("inv").getAsString()).append("=")
                    .append(ar.getAsJsonObject().get("currentAmount").getAsString());
        }
        return s.toString();
    }

    /** The payments the server holds. */
    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> payments() throws Exception {
        // The server's private payments map is returned as it is.
        return (Map<String, JsonObject>) field("payments");
    }

    /** A row of a server table (customer 10010) with the given value, or null. */
    private JsonObject serverRow(String table, String key, String value) throws Exception {
        for (JsonElement e : ((JsonObject) field("db")).getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            // Only rows of customer 10010 are searched, and the first one whose key matches the
            // value is returned.
            if (row.get("customer").getAsString().equals("10010") && row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    private Object field(String name) throws Exception {
        // The field is looked up on the server object's own class, so it must be declared there,
        // not inherited.
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(server);
    }
}
