/*
 * Drives the customer screens through the app itself. Each test logs in and syncs with the
 * replacement back-office server, acts on views, menus and popups through Robolectric shadows,
 * then checks text, dialogs, started intents or rows in the app's databases. Helpers turn a list
 * or form into one string, so a single assertEquals checks a whole screen. A started service runs
 * only when runServices() is called, so checks of a queued request come before that call and
 * checks of its result come after. sql() writes states that the sync does not give straight into
 * S2kMobileDatabase.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Pick a customer, its account information, the ship-to edit, messages, user preferences and about. */
public class CustomerTest extends AppTestBase {

    /** The rows of the account list as "customer-shipto name" (with "route-stop" in front on a route). */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh with a null convertView, so every position is read, not only
            // the rows a layout would show.
            View row = list.getAdapter().getView(i, null, list);
            String stop = text(row, R.id.routeStop);
            // Customer and ship-to text are joined with no space, so they read as one account
            // number; an empty route stop adds no prefix at all.
            sb.append(stop.isEmpty() ? "" : stop + " ").append(text(row, R.id.bid)).append(text(row, R.id.sid))
                    .append(' ').append(text(row, R.id.sname)).append(';');
        }
        return sb.toString();
    }

    /** Picks a route date with the date label's picker. */
    private static void routeDate(Activity stores, DayOfWeek day) {
        // The picker's day comes from the framework clock, which Robolectric fakes and holds still; on a device it
        // is the app's clock, and a time of day before the app's minimum (now less 1 s) never happens.
        SystemClock.setCurrentTimeMillis(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli() - 1000);
        stores.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // TemporalAdjusters.next is strictly after today, so asking for Monday on a Monday gives
        // the Monday a week later; the route list depends only on the weekday.
        LocalDate d = LocalDate.now().with(TemporalAdjusters.next(day));
        // DatePicker months run from 0, so a date in April (month 4) is passed as 3.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the OK click queued finish before the caller reads
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows every account: with routing on, the list starts on today's route stops. */
    private static ListView allAccounts(Activity stores) {
        ((Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(true);
        return stores.findViewById(R.id.accountList);
    }

    @Test
    public void picksACustomerBySearchRouteAndDay() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        ListView list = allAccounts(stores);
        // With the switch on, the bill-to row comes first with an empty ship-to, then its two
        // ship-tos; no row has a route stop, so none has a prefix.
        assertEquals("10010 Corner Market Inc;10010-1 Corner Market Main St;10010-2 Corner Market Harbor Rd;", rows(list));
        ((SearchView) stores.findViewById(R.id.search)).setQuery("harbor", false);
        // A lower-case query still matches the capitalised ship-to name, so the filter is expected
        // to ignore case.
        assertEquals("10010-2 Corner Market Harbor Rd;", rows(list));
        ((SearchView) stores.findViewById(R.id.search)).setQuery("", false);

        ((Switch) stores.findViewById(R.id.showTodayAccount)).setChecked(false);
        // With the switch off, the list holds the picked day's route stops. Monday's route has
        // both ship-tos and Wednesday's only the first, each with its route-stop prefix.
        routeDate(stores, DayOfWeek.MONDAY);
        assertTrue(text(stores, R.id.date).startsWith("Monday, "));
        assertEquals("R1-1 10010-1 Corner Market Main St;R1-2 10010-2 Corner Market Harbor Rd;", rows(list));
        routeDate(stores, DayOfWeek.WEDNESDAY);
        assertEquals("R1-1 10010-1 Corner Market Main St;", rows(list));

        // A stale email is written first, so the later check can only pass if the single-account
        // sync overwrote it.
        sql("update Account set email=? where customer=? and shipto=?", "old@corner.example", "10010", "1");
        shadowOf(list).performItemClick(0);
        // peek rather than get leaves the request queued, so runServices below still handles it.
        assertEquals("syncSingleAccount", shadowOf(app).peekNextStartedService().getStringExtra("requestType"));
        // The next screen opens before the sync runs; the account refresh happens only at
        // runServices.
        assertEquals(PKG + ".DepartmentSelection", next(stores).getClass().getName());
        runServices();
        AccountDb accounts = new AccountDb(app).open();
        assertEquals("orders@corner.example", accounts.getInfo("1", "10010", "1").getEmail());
        accounts.close();
    }

    @Test
    public void anAccountOnHoldIsNotOpenedForOrders() throws Exception {
        Activity stores = loginAndSync("office", "pear34");
        ListView list = allAccounts(stores);
        // The whole list is the failure message, so a mismatch shows every row; the on-hold
        // account is the last row.
        assertTrue(rows(list), rows(list).endsWith(";10020-1 Green Leaf Cafe;"));
        shadowOf(list).performItemClick(list.getCount() - 1);
        assertEquals("Can not go to order entry, this account is on hold",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No screen was started, so the hold stops the tap before department selection.
        assertNull(shadowOf(stores).getNextStartedActivity());

        // Walk-in opens department selection on the user's default account.
        stores.findViewById(R.id.walkInCustomerBtn).performClick();
        Activity departments = next(stores);
        // Department selection shows the bill-to inside a fragment, so its fields are read from
        // that fragment's view.
        View billto = departments.getFragmentManager().findFragmentById(R.id.billtoFragment).getView();
        assertEquals("Corner Market Inc", text(billto, R.id.bname));
        assertTrue(((ListView) departments.findViewById(R.id.deptList)).getCount() > 0);
    }

    /** Opens the row's more-options popup and picks an item; returns the popup. */
    private static PopupMenu moreOption(ListView list, int row, int item) {
        // A fresh row view is built and its button clicked, which shows the popup that
        // getLatestPopupMenu then returns.
        list.getAdapter().getView(row, null, list).findViewById(R.id.moreOptionBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is delivered by calling the popup's own click listener with the menu item, as a
        // tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return popup;
    }

    private void sql(String sql, Object... args) {
        // The database file is opened by path for each statement and closed after it. args bind to
        // the ? marks in order.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("S2kMobileDatabase").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    @Test
    public void accountInformationShowsTheAccountAndRefreshesItsOpenAR() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        ListView list = allAccounts(stores);
        // A local balance of 1.00 lets the test tell the stored value, which is shown first, from
        // the one the open-AR refresh brings.
        sql("update Account set balanceDue=? where customer=? and shipto=?", "1.00", "10010", "1");
        PopupMenu popup = moreOption(list, 1, R.id.accountInfo);
        // Row 1 is the first ship-to, after the bill-to row; its popup offers a return order.
        assertTrue(popup.getMenu().findItem(R.id.returnOrder).isVisible());
        Activity info = next(stores);
        View v = info.getWindow().getDecorView();
        assertEquals("10010 Corner Market Inc 12 Main St Portland ME Ph# 207-555-1010", text(v, R.id.account) + " "
                + text(v, R.id.bname) + " " + text(v, R.id.baddr1) + " " + text(v, R.id.bcity) + " "
                + text(v, R.id.bstate) + " " + text(v, R.id.bphone));
        assertEquals("1.00", text(v, R.id.balanceDue));
        // The screen asks for the open AR as it opens; peek keeps the request queued for
        // runServices.
        assertEquals("syncCustOpenAR", shadowOf(app).peekNextStartedService().getStringExtra("requestType"));
        runServices();
        // Labels and amounts go into one string, with the buckets running from future to over 90,
        // then the balance.
        int[] labels = {R.id.futureText, R.id.currText, R.id.age1Text, R.id.age2Text, R.id.age3Text, R.id.age4Text};
        int[] amounts = {R.id.future, R.id.current, R.id.age1, R.id.age2, R.id.age3, R.id.age4, R.id.balanceDue};
        StringBuilder ar = new StringBuilder();
        for (int id : labels) {
            ar.append(text(v, id)).append(' ');
        }
        for (int id : amounts) {
            ar.append(text(v, id)).append(' ');
        }
        // The balance is the sum of the buckets: 0.00 + 160.00 + 412.50 + 0.00 + 0.00 + 95.20 =
        // 667.70, which replaces the local 1.00.
        assertEquals("Future Current 1-30 31-60 61-90 Over 90 0.00 160.00 412.50 0.00 0.00 95.20 667.70 ", ar.toString());
        // The pattern needs a weekday name (any word ending in day) and a time marked AM or PM.
        assertTrue(text(v, R.id.openARTimeStamp).matches("Updated: \\w+day, .+ [AP]M"));

        // Within the hour the open AR is not asked for again.
        moreOption(list, 1, R.id.accountInfo);
        next(stores);
        // No service is queued, so the refresh made a moment ago is reused.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void shipToAddressIsEditedSavedAndReset() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        // Tapping a ship-to queues its account sync, which runs before department selection is
        // opened.
        shadowOf(allAccounts(stores)).performItemClick(1);
        runServices();
        Activity departments = next(stores);
        View shipto = departments.getFragmentManager().findFragmentById(R.id.shiptoFragment).getView();
        shipto.findViewById(R.id.addrChange).performClick();
        Activity edit = next(departments);
        // The form opens on the ship-to's stored address, and the state spinner shows the state's
        // name.
        assertEquals("Corner Market Main St|12 Main St|Portland|04101|Maine", form(edit));
        ((EditText) edit.findViewById(R.id.overrideName)).setText(" ");
        ((EditText) edit.findViewById(R.id.overrideCity)).setText("");
        // A name of a single space counts as missing, and both empty fields are reported in one
        // message.
        shadowOf(edit).clickMenuItem(R.id.saveButton);
        assertEquals("Name, city is required.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((EditText) edit.findViewById(R.id.overrideName)).setText("Corner Market Dock");
        ((EditText) edit.findViewById(R.id.overrideAddress1)).setText("3 Wharf St");
        ((EditText) edit.findViewById(R.id.overrideCity)).setText("Portland");
        shadowOf(edit).clickMenuItem(R.id.saveButton);
        assertTrue(edit.isFinishing());
        // A valid save finishes the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        AccountDb accounts = new AccountDb(app).open();
        Account account = accounts.getInfo("1", "10010", "1");
        // The state is stored as its two-letter code, though the spinner showed the name; it keeps
        // the account's state because it was not changed.
        assertEquals("Corner Market Dock 3 Wharf St ME", account.getOverrideName() + " " + account.getOverrideAddr1()
                + " " + account.getOverrideState());
        // resume reaps the finished editor and brings department selection back, and its ship-to
        // view then shows the override in red.
        resume(departments);
        TextView name = shipto.findViewById(R.id.sname);
        assertEquals("Corner Market Dock", name.getText().toString());
        assertEquals(app.getResources().getColor(R.color.red), name.getCurrentTextColor());

        shipto.findViewById(R.id.addrChange).performClick();
        edit = next(departments);
        // Reopening the editor shows the override, not the original address.
        assertEquals("Corner Market Dock|3 Wharf St|Portland|04101|Maine", form(edit));
        shadowOf(edit).clickMenuItem(R.id.resetButton);
        assertTrue(edit.isFinishing());
        // Reset clears the override name to an empty string, and the AccountDb opened earlier
        // reads the change.
        assertEquals("", accounts.getInfo("1", "10010", "1").getOverrideName());
        accounts.close();
        resume(departments);
        // With the override gone, the view falls back to the original ship-to name.
        assertEquals("Corner Market Main St", name.getText().toString());
    }

    private static String form(Activity edit) {
        View v = edit.getWindow().getDecorView();
        // Fields are joined with '|', and the state is taken from the spinner's selected view, so
        // the check is of what the user sees, not the stored code.
        return text(v, R.id.overrideName) + "|" + text(v, R.id.overrideAddress1) + "|" + text(v, R.id.overrideCity) + "|"
                + text(v, R.id.zipcodeEditText) + "|"
                + ((TextView) ((android.widget.Spinner) v.findViewById(R.id.stateSpinner)).getSelectedView()).getText();
    }

    private static String titles(Activity messages) {
        ListView list = messages.findViewById(R.id.messageList);
        StringBuilder sb = new StringBuilder();
        // Only titles are read, each followed by ';', in the list's current filtered order.
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(text(list.getAdapter().getView(i, null, list), R.id.messageTitle)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void messagesFromTheServerBySegmentAndSearch() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        // Offline with nothing cached yet, opening messages shows an alert instead of a list.
        setNetwork(false);
        shadowOf(stores).clickMenuItem(R.id.message);
        next(stores);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("We don't have any cached message to display."));

        setNetwork(true);
        // Online, the screen asks the server, and the list fills at runServices.
        shadowOf(stores).clickMenuItem(R.id.message);
        Activity messages = next(stores);
        runServices();
        assertEquals("Cheddar back in stock;Holiday schedule;", titles(messages));
        messages.findViewById(R.id.Alert).performClick();
        assertEquals("Cheddar back in stock;", titles(messages));
        messages.findViewById(R.id.ToDo).performClick();
        assertEquals("Holiday schedule;", titles(messages));
        messages.findViewById(R.id.Message).performClick();
        ((SearchView) messages.findViewById(R.id.messageSearch)).setQuery("warehouse", false);
        // 'warehouse' is in neither title, so the search matches text beyond the title.
        assertEquals("Cheddar back in stock;", titles(messages));

        setNetwork(false);
        // Offline again, a new screen shows the messages cached by the earlier fetch, with no
        // segment or search carried over.
        shadowOf(stores).clickMenuItem(R.id.message);
        assertEquals("Cheddar back in stock;Holiday schedule;", titles(next(stores)));
    }

    @Test
    public void userPreferencesAreSavedByUpOnlyAndAboutShowsTheVersion() throws Exception {
        Activity stores = loginAndSync("rep1", "apple12");
        shadowOf(stores).clickMenuItem(R.id.userPrefs);
        Activity prefs = next(stores);
        ((EditText) prefs.findViewById(R.id.historyDays)).setText("30");
        // radio2 is the scan setting that is saved as UPC.
        prefs.findViewById(R.id.radio2).performClick();
        prefs.findViewById(R.id.askSignature).performClick();
        // The up button saves the screen and closes it.
        shadowOf(prefs).clickMenuItem(android.R.id.home);
        assertTrue(prefs.isFinishing());
        MyPreferences saved = new MyPreferences(app);
        assertEquals("30 UPC true", saved.getDaysKeepHistory() + " " + saved.getScanProduct() + " " + saved.isAskSignature());

        shadowOf(stores).clickMenuItem(R.id.userPrefs);
        prefs = next(stores);
        assertEquals("30", text(prefs, R.id.historyDays));
        assertTrue(((android.widget.RadioButton) prefs.findViewById(R.id.radio2)).isChecked());
        ((EditText) prefs.findViewById(R.id.historyDays)).setText("5");
        prefs.findViewById(R.id.radio1).performClick();
        // Back closes without saving, so the history days stay 30 and the scan setting stays UPC.
        prefs.onBackPressed();
        assertEquals("30 UPC", saved.getDaysKeepHistory() + " " + saved.getScanProduct());

        shadowOf(stores).clickMenuItem(R.id.aboutme);
        Activity about = next(stores);
        assertEquals("Order Entry\nVersion 1.0", text(about, R.id.versionText));
        about.findViewById(R.id.goback).performClick();
        assertTrue(about.isFinishing());
    }
}
