/*
 * Shows a popup that summarizes the current cart for the selected account and turns it into a
 * saved order. onCreate opens the local databases, loads the account and restores draft header
 * fields and the order type from a temp header; onResume refreshes addresses, the discount and the
 * paid and balance amounts. Order type (regular, quote, future, sale or return) controls the date
 * label and which payment buttons appear, and each payment button opens its own activity.
 * Submission runs the checks in submitOrderClick, then a confirm dialog, an optional signature
 * capture and, when online, a next-order-number request whose broadcast reply the inner receiver
 * handles. Every path ends in submitOrder, which stores the header, ties cart lines and deposits
 * to the new cart id, updates the daily summary and finishes. If the activity is destroyed before
 * that happens, the typed fields are written back as a draft.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.CompanyInfo;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderHeader;
import com.talrorel.mobile.objects.OrderHeaderTemp;
import com.talrorel.mobile.objects.SummaryInfo;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.InvoiceDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.OrderHeaderDb;
import com.talrorel.mobile.util.OrderHeaderTempDb;
import com.talrorel.mobile.util.PaymentHeaderDb;
import com.talrorel.mobile.util.PaymentTypeDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummary extends TrackedActivity implements View.OnKeyListener {

	private Button cashButton;
	private final static String LOG_TAG = "OrderSummary";
	private ScrollView scrollView;
	private Account account = null;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private OrderHeaderDb orderHeaderDb;
	private OrderDetailDb orderDetailDb;
	private InvoiceDb invoiceDb;
	private PaymentTypeDb paymentTypeDb;
	private OrderHeaderTempDb orderHeaderTempDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private DepositDb depositDb;
	private PaymentHeaderDb paymentHeaderDb;
	private AccountDb mDb;
	private TextView paidAmt;
	private Button checkButton;
	private Button creditCardButton;
	private Button offlineButton;
	private Button giftCardButton;
	private TextView materialtTextView;
	private TextView discountTextView;
	private TextView taxTextView;
	private TextView orderTotalTextView;
	private EditText poNumber;
	private EditText specialNote;
	private EditText comments;
	private EditText comment1;
	private EditText comment2;
	private EditText contactName;
	private EditText contactPhone;
	private EditText contactEmail;
	/**
	 * Two-decimal money format, switched to HALF_UP rounding in onCreate (for example 0.125 shows
	 * as 0.13 rather than 0.12). The same instance both writes amounts to the screen and, through
	 * parseAmount, reads them back.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on SIGNATURE_CAPTURE,
	 * so the other screens' results are picked up through onResume instead.
	 */
	private static final int SIGNATURE_CAPTURE = 3;
	private static final int PRINTER_JOB = 1;
	private static final int CASH_PAYMENT = 4;
	private static final int CHECK_PAYMENT = 5;
	private static final int CREDIT_PAYMENT = 6;
	private static final int DEPOSIT_INFO = 7;
	private static final int GIFTCARD_PAYMENT = 8;
	private MyPreferences myPreferences;
	/**
	 * Filled from the signature screen's result and stored trimmed on the order header; it stays
	 * empty when no signature was taken.
	 */
	private String signatureData = "";
	private RadioButton regularRadioButton;
	private RadioButton quoteRadioButton;
	private RadioButton futureRadioButton;
	private RadioButton returRadioButton;
	private RadioButton saleRadioButton;
	private String serviceUrl;
	private String sessionId = "";
	/**
	 * Broadcast action read from resources in onCreate and used as the receiver's filter action.
	 */
	private String PROCESS_RESPONSE = "";
	private MyRequestReceiver myWebRequestReceiver;
	/**
	 * Guard for sendNextCustomerOrderRequest. Confirm sets it true, starting the service clears it
	 * so only one request goes out, and the receiver sets it true again after handling a reply.
	 */
	private boolean submitOrder;
	/**
	 * Draft header for this company, customer and ship-to. findView loads it and onDestroy writes
	 * it back while orderFinished is false.
	 */
	private OrderHeaderTemp tempHeader;
	private String appType = "";
	private SummaryInfo summaryInfo;
	/**
	 * One-letter order type: "O" regular, "Q" quote, "F" future, "S" sale, "R" return. It picks
	 * the date label, payment buttons, invoice numbering and daily summary bucket.
	 */
	private String orderType;
	/**
	 * Set by submitOrder so that onDestroy does not recreate the draft that submitOrder has just
	 * deleted.
	 */
	private boolean orderFinished;
	/**
	 * Date shown when the picker opens. month is zero-based, as Calendar and DatePickerDialog
	 * expect.
	 */
	private int year;
	private int month;
	private int day;
	private TextView calendarDate;
	private TextView calendarDateText;
	private boolean displaySummary = true;
	private boolean gpIsShowing;
	private TextView gpPctText;
	private TextView gpPct;
	private boolean allowFutureOrder;
	private boolean allowOfflinePayment;
	private boolean allowCreditCard;
	private boolean allowGiftCardPayment;
	private boolean allowCheckPayment;
	private boolean allowCashPayment;
	/**
	 * Requested ship or cancel date as yyyyMMdd. It is empty only until displayDatePicker first
	 * runs, which findView does during onCreate.
	 */
	private String selectedFutureDate = "";
	private TextView balanceDue;
	private TextView warningMsg;
	/**
	 * Reset to "" before each submission; submitOrder hands it to orderHeaderDb.submitOrder and
	 * replaces it with the cart id that call returns.
	 */
	private String cartId;
	private boolean returnMode;

	/**
	 * Builds yyyyMMdd from the picker. monthOfYear is zero-based, so monthOfYear 8 with dayOfMonth
	 * 3 gives the suffix "0903".
	 */
	private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			selectedFutureDate = year + checkDigit(monthOfYear + 1)
					+ checkDigit(dayOfMonth);
			calendarDate.setText(Html.fromHtml("<u>"
					+ S2kUtility.convertDate(selectedFutureDate) + "</u>"));
		}
	};

	/**
	 * True unless the account's exclTerms is "Y". When false, a regular order with a positive
	 * balance is refused in submitOrderClick.
	 */
	private boolean onAccountAllow;

	/**
	 * The order of steps matters. The databases open before the account is read through mDb and
	 * before findView reads the draft from orderHeaderTempDb. The allow flags are read before
	 * findView hides disabled payment buttons, and displayCost runs after findView has looked up
	 * gpPct.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);

		setContentView(R.layout.order_summary);

		// In landscape the bill-to and ship-to area is hidden, but displayBillto and displayShipto
		// still look up and fill both fragments.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// hide BillToShipTo Fragment
			RelativeLayout billshipto_layout = (RelativeLayout) findViewById(R.id.billshipto);
			billshipto_layout.setVisibility(View.GONE);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.order_summary_title);
		appType = getResources().getString(R.string.app_type);
		df.setRoundingMode(RoundingMode.HALF_UP);

		openDatabase();
		orderFinished = false;

		myPreferences = new MyPreferences(this);

		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		returnMode = myPreferences.isReturnMode();
		// Each allow flag is true only when its resource string equals "True", ignoring case; any
		// other value turns the feature off.
		allowFutureOrder = getResources().getString(R.string.FutureOrder)
				.equalsIgnoreCase("True");
		allowOfflinePayment = getResources().getString(R.string.OfflinePayment)
				.equalsIgnoreCase("True");
		allowCreditCard = getResources().getString(R.string.allowCreditCard)
				.equalsIgnoreCase("True");
		allowGiftCardPayment = getResources()
				.getString(R.string.giftCardPayment).equalsIgnoreCase("True");
		allowCheckPayment = getResources().getString(R.string.checkPayment)
				.equalsIgnoreCase("True");
		allowCashPayment = getResources().getString(R.string.cashPayment)
				.equalsIgnoreCase("True");

		account = S2kUtility.getAccount(this, mDb);

		findView();
		// A PO is required only when the account's trimmed pomn is "Y". Otherwise the hint is
		// cleared so the field does not look mandatory.
		poRequired = account.getPomn().trim().equals("Y");
		if (!poRequired) {
			poNumber.setHint("");
		}

		onAccountAllow = account.getExclTerms().trim().equals("Y") ? false
				: true;

		Log.v(LOG_TAG, S2kUtility.getCurrentTime());
		displayBillto();
		displayShipto();

		displayCost();

		// Return mode runs after findView and overrides whatever order type the draft restored.
		if (returnMode) {
			returnModeTextChange();
		}

		Log.v(LOG_TAG, S2kUtility.getCurrentTime());
		// The receiver registered here gets the web service replies and is unregistered in
		// onDestroy.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myWebRequestReceiver = new MyRequestReceiver();
		S2kUtility.registerResponseReceiver(this, myWebRequestReceiver, intentFilter);

		appType.trim().equals("POS");

	}

	/**
	 * Leaves only the return choice visible, forces orderType to "R", and hides both the date and
	 * the payment buttons.
	 */
	private void returnModeTextChange() {
		getActionBar().setTitle("Return Summary");
		orderType = "R";
		returRadioButton.setVisibility(View.VISIBLE);
		regularRadioButton.setVisibility(View.GONE);
		futureRadioButton.setVisibility(View.GONE);
		quoteRadioButton.setVisibility(View.GONE);
		saleRadioButton.setVisibility(View.GONE);
		hideDatePicker();
		hidePaymentBtn();
	}

	/**
	 * Click handler wired from the layout. It acts only when the button ends up checked. Regular
	 * and sale show the payment buttons; quote and future hide them. The return button has no case
	 * here.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.regular:
			if (checked) {
				orderType = "O";
				displayDatePicker();
				showPaymentBtn();
			}
			break;
		case R.id.quote:
			if (checked) {
				orderType = "Q";
				displayDatePicker();
				hidePaymentBtn();
			}
			break;
		case R.id.future:
			if (checked) {
				orderType = "F";
				displayDatePicker();
				hidePaymentBtn();
			}
			break;
		case R.id.sale:
			if (checked) {
				orderType = "S";
				displayDatePicker();
				showPaymentBtn();
			}
			break;
		}
	}

	/**
	 * Uses INVISIBLE so the buttons keep their space in the layout, unlike showPaymentBtn, which
	 * uses GONE for disabled payment types.
	 */
	private void hidePaymentBtn() {
		cashButton.setVisibility(View.INVISIBLE);
		checkButton.setVisibility(View.INVISIBLE);
		creditCardButton.setVisibility(View.INVISIBLE);
		offlineButton.setVisibility(View.INVISIBLE);
		giftCardButton.setVisibility(View.INVISIBLE);
	}

	private void showPaymentBtn() {
		cashButton.setVisibility(allowCashPayment ? View.VISIBLE : View.GONE);
		checkButton.setVisibility(allowCheckPayment ? View.VISIBLE : View.GONE);
		creditCardButton.setVisibility(allowCreditCard ? View.VISIBLE : View.GONE);
		offlineButton.setVisibility(allowOfflinePayment ? View.VISIBLE : View.GONE);
		giftCardButton.setVisibility(allowGiftCardPayment ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shared click handler for the layout's clickable views, dispatched on view id.
	 */
	public void checkButtonClick(View v) {

		switch (v.getId()) {
		case R.id.futureDate:
			// Refreshes year, month and day from selectedFutureDate first, so the dialog opens on
			// the date already chosen.
			displayDatePicker();

			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					onDateSetHandeler, year, month, day);
			// The minimum is one second before now, so today can still be picked but earlier days
			// cannot.
			datePickerDialog.getDatePicker().setMinDate(
					System.currentTimeMillis() - 1000);
			datePickerDialog.show();
			break;

		case R.id.totalPaid:
			displayDepositInformation();
			break;

		case R.id.gpBtn:
			if (gpIsShowing) {
				gpPctText.setVisibility(View.INVISIBLE);
				gpPct.setVisibility(View.INVISIBLE);
				gpIsShowing = false;
			} else {
				gpPctText.setVisibility(View.VISIBLE);
				gpPct.setVisibility(View.VISIBLE);
				gpIsShowing = true;
			}
			break;

		case R.id.Cash:
			displayCashPayment();
			break;

		case R.id.Check:
			displayCheckPayment("Check");
			break;

		case R.id.CreditCard:
			displayCreditCardPayment();
			break;

		// Offline payment reuses the check payment screen and is told apart only by the "Offline"
		// paymentType extra.
		case R.id.offlinePayment:
			displayCheckPayment("Offline");
			break;

		case R.id.giftCardPayment:
			displayGiftCardPayment();
			break;

		}
	}

	private void displayDepositInformation() {

		Intent depositInfoIntent = new Intent();
		depositInfoIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".DepositInformation"));

		Bundle bundle = new Bundle();

		bundle.putString("company", account.getCompany());
		bundle.putString("customer", account.getCustomer());
		bundle.putString("shipto", account.getShipto());
		bundle.putString("cartId", "@S2kShoppingCart");

		depositInfoIntent.putExtras(bundle);
		startActivityForResult(depositInfoIntent, DEPOSIT_INFO);

	}

	/**
	 * The result comes back under CASH_PAYMENT, which onActivityResult ignores; the paid and
	 * balance amounts are refreshed when onResume calls displayPaymentAmount.
	 */
	private void displayCashPayment() {
		Intent cashIntent = new Intent();
		cashIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".CashPayment"));

		Bundle bundle = new Bundle();
		// The balance is passed as a plain number read back from the text on screen, for example "70.0".
		bundle.putString("balance", String.valueOf(parseAmount(balanceDue.getText().toString().trim())));

		cashIntent.putExtras(bundle);
		startActivityForResult(cashIntent, CASH_PAYMENT);

	}

	/**
	 * paymentType tells the shared screen whether it is taking a "Check" or an "Offline" payment.
	 * The balance is passed the same way as for cash.
	 */
	private void displayCheckPayment(String paymentType) {
		Intent checkIntent = new Intent();
		checkIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".CheckPayment"));

		Bundle bundle = new Bundle();
		bundle.putString("balance", String.valueOf(parseAmount(balanceDue.getText().toString().trim())));
		bundle.putString("paymentType", paymentType);

		checkIntent.putExtras(bundle);
		startActivityForResult(checkIntent, CHECK_PAYMENT);

	}

	private void displayCreditCardPayment() {
		Intent CreditCardIntent = new Intent();
		CreditCardIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".CreditCardPayment"));

		Bundle bundle = new Bundle();
		bundle.putString("balance", String.valueOf(parseAmount(balanceDue.getText().toString().trim())));

		CreditCardIntent.putExtras(bundle);
		startActivityForResult(CreditCardIntent, CREDIT_PAYMENT);

	}

	private void displayGiftCardPayment() {
		Intent giftCardIntent = new Intent();
		giftCardIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".GiftCardPayment"));

		Bundle bundle = new Bundle();
		bundle.putString("balance", String.valueOf(parseAmount(balanceDue.getText().toString().trim())));

		giftCardIntent.putExtras(bundle);
		startActivityForResult(giftCardIntent, GIFTCARD_PAYMENT);

	}

	/**
	 * Quotes label the date "Cancel Date" and every other type uses "Req Ship Date". With no date
	 * chosen, today is used. Otherwise the stored yyyyMMdd is parsed back, and characters 4 to 6
	 * holding "03" become month 2 (zero-based).
	 */
	private void displayDatePicker() {
		calendarDate = (TextView) findViewById(R.id.futureDate);
		calendarDateText = (TextView) findViewById(R.id.futureDateText);
		if (orderType.equalsIgnoreCase("Q")) {
			calendarDateText.setText("Cancel Date");
		} else {
			calendarDateText.setText("Req Ship Date");
		}

		calendarDate.setVisibility(TextView.VISIBLE);
		calendarDateText.setVisibility(TextView.VISIBLE);

		if (selectedFutureDate.isEmpty()) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DATE);
		} else {
			year = Integer.parseInt(selectedFutureDate.substring(0, 4));
			month = Integer.parseInt(selectedFutureDate.substring(4, 6));
			month--;
			day = Integer.parseInt(selectedFutureDate.substring(6, 8));
		}
		// Rebuilding here means the first call, from findView, stores today's date, so
		// selectedFutureDate is never empty afterwards.
		selectedFutureDate = year + checkDigit(month + 1) + checkDigit(day);
		calendarDate.setText(Html.fromHtml("<u>"
				+ S2kUtility.convertDate(selectedFutureDate) + "</u>"));

	}

	/**
	 * Pads 0 to 9 to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}

	private void hideDatePicker() {
		calendarDate = (TextView) findViewById(R.id.futureDate);
		calendarDateText = (TextView) findViewById(R.id.futureDateText);
		calendarDate.setVisibility(TextView.INVISIBLE);
		calendarDateText.setVisibility(TextView.INVISIBLE);
	}

	/**
	 * Opens every database helper this screen uses, each on the base context; closeDatabases
	 * closes the same set in onDestroy.
	 */
	private void openDatabase() {
		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();

		paymentTypeDb = new PaymentTypeDb(getBaseContext());
		paymentTypeDb.open();

		mDb = new AccountDb(getBaseContext());
		mDb.open();

		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();

		orderHeaderTempDb = new OrderHeaderTempDb(getBaseContext());
		orderHeaderTempDb.open();

		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();

		depositDb = new DepositDb(getBaseContext());
		depositDb.open();

		invoiceDb = new InvoiceDb(getBaseContext());
		invoiceDb.open();

		paymentHeaderDb = new PaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();

	}

	/**
	 * Reloads the account from mDb on every resume. A non-empty override name, or override bill-to
	 * name, switches the matching fragment to show the override address.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		account = S2kUtility.getAccount(this, mDb);
		boolean showNewAddress = account.getOverrideName().isEmpty() ? false
				: true;
		shiptoFragment.updateAccountInfo(account, showNewAddress);
		boolean showNewBillToAddress = account.getoBillToName().isEmpty() ? false
				: true;
		billtoFragment.updateAccountInfo(account, showNewBillToAddress);

		// Reuses the bill-to fragment's discount views as plain labels. The percent comes from
		// summaryInfo, which displayCost has set by now, so 0.05 shows as "(5.0%)".
		TextView discountPct = (TextView) billtoFragment.getView()
				.findViewById(R.id.discountPct);
		TextView discountPctText = (TextView) billtoFragment.getView()
				.findViewById(R.id.discountTextView);
		discountPct.setClickable(false);
		discountPctText.setClickable(false);
		discountPctText.setText("Discount");
		discountPct.setText("(" + new DecimalFormat("0.0").format(summaryInfo.getDiscountPct() * 100) + "%)");

		displayPaymentAmount();

	}

	private void displayPaymentAmount() {
		double amount = depositDb.getPaidAmount(account.getCompany(),
				account.getCustomer(), account.getShipto(), "@S2kShoppingCart");
		paidAmt.setText(Html.fromHtml("<u>" + df.format(amount) + "</u>"));

		summaryInfo = S2kUtility.getSummaryInfo(this, account, orderDetailDb);
		double dueAmt = summaryInfo.getOrderTotal() - amount;
		balanceDue.setText(df.format(dueAmt));

	}

	/**
	 * Only a successful signature capture continues the submission. It sends the next-order-number
	 * request when the network is up, and otherwise stores the order locally with a blank order
	 * number. A cancelled capture leaves the order unsent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageData) {

		switch (requestCode) {
		case SIGNATURE_CAPTURE:
			if (resultCode == RESULT_OK) {
				signatureData = imageData.getExtras().getString("signatureData");

				if (S2kUtility.isNetworkAvailable(this)) {
					sendNextCustomerOrderRequest();
				} else {
					submitOrder("", false);
				}

			}
			break;

		}

	}

	/**
	 * The draft must be saved before closeDatabases, because submitTempHeader writes through
	 * orderHeaderTempDb.
	 */
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		if (!orderFinished) {
			submitTempHeader();
		}
		closeDatabases();
		unregisterReceiver(myWebRequestReceiver);
		super.onDestroy();
	}

	/**
	 * Copies the trimmed field values and the current orderType into the draft, keyed by the
	 * account's company, customer and ship-to, so findView can restore them next time.
	 */
	private void submitTempHeader() {
		tempHeader.setCompany(account.getCompany());
		tempHeader.setCustomer(account.getCustomer());
		tempHeader.setShipTo(account.getShipto());

		tempHeader.setContractOrder(orderType);
		tempHeader.setPoNumber(poNumber.getText().toString().trim());
		tempHeader.setContactName(contactName.getText().toString().trim());
		tempHeader.setContactPhone(contactPhone.getText().toString().trim());
		tempHeader.setContactEmail(contactEmail.getText().toString().trim());
		tempHeader.setDeliveryNotes(specialNote.getText().toString().trim());
		tempHeader.setComments(comments.getText().toString().trim());
		tempHeader.setComment1(comment1.getText().toString().trim());
		tempHeader.setComment2(comment2.getText().toString().trim());
		orderHeaderTempDb.submitOrderHeaderTemp(tempHeader);

	}

	/**
	 * Each helper is null-checked, so a helper left unassigned is skipped rather than
	 * dereferenced.
	 */
	private void closeDatabases() {
		if (mDb != null)
			mDb.close();
		if (orderDetailDb != null)
			orderDetailDb.close();
		if (orderHeaderDb != null)
			orderHeaderDb.close();
		if (paymentTypeDb != null)
			paymentTypeDb.close();
		if (orderHeaderTempDb != null)
			orderHeaderTempDb.close();
		if (dailyOrderSummaryDb != null)
			dailyOrderSummaryDb.close();
		if (depositDb != null)
			depositDb.close();
		if (invoiceDb != null)
			invoiceDb.close();
		if (paymentHeaderDb != null)
			paymentHeaderDb.close();

	}

	/**
	 * Hides the fragment's address-change button and hands it the account, the detail database and
	 * the summary flag so it can show totals.
	 */
	private void displayBillto() {
		billtoFragment = (BilltoFragment) getFragmentManager()
				.findFragmentById(R.id.billtoFragment);
		ImageButton billChange = (ImageButton) billtoFragment.getView()
				.findViewById(R.id.addrChange);
		billChange.setVisibility(View.GONE);

		if (billtoFragment != null) {
			billtoFragment.setAccountInfo(account, orderDetailDb,
					displaySummary, mDb);
		}
	}

	private void displayShipto() {
		shiptoFragment = (ShiptoFragment) getFragmentManager()
				.findFragmentById(R.id.shiptoFragment);
		ImageButton shipChange = (ImageButton) shiptoFragment.getView()
				.findViewById(R.id.addrChange);
		shipChange.setVisibility(View.GONE);

		if (shiptoFragment != null) {
			shiptoFragment.setAccountInfo(account);
		}
	}

	/**
	 * Clears cartId so the order is stored as a new cart. On Confirm, a signature is requested
	 * when the preference asks for one or when any credit card deposit exists. Without a signature
	 * the flow goes straight to the order-number request when online, or to a local save
	 * otherwise.
	 */
	public void orderConfirmMessage() {

		cartId = "";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Order will be submitted for processing. You cannot update the order after this, please confirm?")
				.setPositiveButton("Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								submitOrder = true;
								if (myPreferences.isAskSignature()) {
									Intent signature = new Intent();
									signature
											.setComponent(new ComponentName(
													getPackageName(),
													getPackageName()
															+ ".SignatureCapture"));
									startActivityForResult(signature,
											SIGNATURE_CAPTURE);
								} else if (hasCreditCardPayment()) {
									Intent signature = new Intent();
									signature
											.setComponent(new ComponentName(
													getPackageName(),
													getPackageName()
															+ ".SignatureCapture"));
									startActivityForResult(signature,
											SIGNATURE_CAPTURE);

								} else if (S2kUtility
										.isNetworkAvailable(OrderSummary.this)) {
									sendNextCustomerOrderRequest();
								} else {
									submitOrder("", false);
								}

							}

						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});
		builder.create().show();

	}

	/**
	 * Final step for every submission path. It deletes the draft, marks the order finished and
	 * builds the header from the untrimmed fields and the two-decimal totals. With quoteFlag true
	 * (the print menu) it saves and opens the receipt printer and the screen stays open. With
	 * quoteFlag false it adjusts inventory, ties cart lines and deposits to the new cart id,
	 * updates the daily summary and analytics, clears address overrides, returns the receipt keys
	 * as the result and finishes.
	 */
	public void submitOrder(String orderNo, boolean quoteFlag) {

		orderHeaderTempDb.deleteTempHeader(account.getCompany(),
				account.getCustomer(), account.getShipto());

		orderFinished = true;
		OrderHeader orderHeader = new OrderHeader();

		orderHeader.setS2kOrderNo(orderNo);
		orderHeader.setCompany(account.getCompany());
		orderHeader.setCustomer(account.getCustomer());
		orderHeader.setShipto(account.getShipto());
		orderHeader.setLocation(account.getLocation());
		orderHeader.setUserId(myPreferences.getUserId());
		orderHeader.setPoNumber(poNumber.getText().toString());
		orderHeader.setComments(comments.getText().toString());
		orderHeader.setComment1(comment1.getText().toString());
		orderHeader.setComment2(comment2.getText().toString());
		orderHeader.setSpecialNote(specialNote.getText().toString());
		orderHeader.setSignature(signatureData.trim());
		orderHeader.setSubTotal(df.format(summaryInfo.getSubTotal()));
		orderHeader.setDiscount(df.format(summaryInfo.getDiscount()));
		orderHeader.setDiscountPct(summaryInfo.getDiscountPct());
		orderHeader.setTax(df.format(summaryInfo.getTax()));
		orderHeader.setOrderTotal(df.format(summaryInfo.getOrderTotal()));
		orderHeader.setContactName(contactName.getText().toString());
		orderHeader.setContactPhone(contactPhone.getText().toString());
		orderHeader.setContactEmail(contactEmail.getText().toString());
		orderHeader.setOrderType(orderType);
		// Sale invoice numbers use a per-day prefix and counter in invoiceDb. With prefix "123456"
		// and count 4 the stored count becomes 5 and the invoice is "12345605"; a count of 100 or
		// more widens the suffix to three digits. Without a row for today, generateSaleInvoiceNo
		// creates the prefix and returns the first number.
		if (orderType.trim().equalsIgnoreCase("S")) {
			String todayDate = S2kUtility.generateTimeWithInputFormat("yyyyMMdd");
			Cursor mCursor = invoiceDb.checkInvoiceDataExist(todayDate);
			boolean invoicePrefixExist = false;
			if (mCursor != null && mCursor.getCount() > 0){
				mCursor.moveToFirst();
				invoicePrefixExist = true;
			}
			
			String invoiceNumber;
			if (invoicePrefixExist) {
				String prefix = mCursor.getString(mCursor
						.getColumnIndexOrThrow("invoicePrefix"));
				int count = mCursor.getInt(mCursor
						.getColumnIndexOrThrow("count"));
				int newCount = count + 1;
				invoiceDb.updateCount(todayDate, newCount);
				invoiceNumber = prefix + String.format("%02d", newCount);
			} else {
				invoiceNumber = generateSaleInvoiceNo(todayDate);
			}
			// The cursor is closed whichever branch ran, including when generateSaleInvoiceNo was
			// used.
			if (mCursor != null) {
				mCursor.close();
			}
			
			orderHeader.setInvoiceNumber(invoiceNumber);
			
		
		} else {
			int newInvoiceNumber = generateInvoiceNo();
			orderHeader.setInvoiceNumber(String.valueOf(newInvoiceNumber));
		}
		
		orderHeader.setCardHolderName(account.getCname());
		orderHeader.setCardHolderZip(account.getCzip());
		orderHeader.setCardHolderAddr(account.getCaddress1());

		// Return mode does not use the picker and stores the daily summary date as the requested
		// ship date.
		if (!returnMode) {
			orderHeader.setRequestedShipDate(selectedFutureDate);
		} else {
			orderHeader.setRequestedShipDate(S2kUtility
					.generateDailySummaryDate());

		}

		// The account is re-read so the header gets the override addresses currently stored, not
		// those loaded when the screen opened.
		account = S2kUtility.getAccount(this, mDb);
		// An override ship-to is used whenever its name is non-empty and is flagged "Y"; otherwise
		// the account's own ship-to is copied and the flag is blank.
		if (!account.getOverrideName().isEmpty()) {
			orderHeader.setShiptoName(account.getOverrideName());
			orderHeader.setShiptoAddress1(account.getOverrideAddr1());
			orderHeader.setShiptoAddress2(account.getOverrideAddr2());
			orderHeader.setShiptoAddress3(account.getOverrideAddr3());
			orderHeader.setShiptoCity(account.getOverrideCity());
			orderHeader.setShiptoState(account.getOverrideState());
			orderHeader.setShiptoZip(account.getOverrideZipcode());
			orderHeader.setShiptoCountry(account.getOverrideCountry());
			orderHeader.setOvrrideShipTo("Y");
		} else {
			orderHeader.setShiptoName(account.getSname());
			orderHeader.setShiptoAddress1(account.getSaddress1());
			orderHeader.setShiptoAddress2(account.getSaddress2());
			orderHeader.setShiptoAddress3(account.getSaddress3());
			orderHeader.setShiptoCity(account.getScity());
			orderHeader.setShiptoState(account.getSstate());
			orderHeader.setShiptoZip(account.getSzip());
			orderHeader.setShiptoCountry(account.getScountry());
			orderHeader.setOvrrideShipTo("");
		}

		// A non-empty override bill-to name copies the whole override bill-to block, including tax
		// id; otherwise the bill-to fields go out blank.
		if (!account.getoBillToName().isEmpty()) {
			orderHeader.setBillToName(account.getoBillToName());
			orderHeader.setBillToAddr1(account.getoBillToAddr1());
			orderHeader.setBillToAddr2(account.getoBillToAddr2());
			orderHeader.setBillToAddr3(account.getoBillToAddr3());
			orderHeader.setBillToCity(account.getoBillToCity());
			orderHeader.setBillToState(account.getoBillToState());
			orderHeader.setBillToZip(account.getoBillToZipcode());
			orderHeader.setBillToCountry(account.getoBillToCountry());
			orderHeader.setBillToPhone(account.getoBillToPhone());
			orderHeader.setBillToEmail(account.getoBillToEmail());
			orderHeader.setTaxId(account.getoBillToTaxId());

			orderHeader.setCardHolderName(account.getCname());
			orderHeader.setCardHolderZip(account.getCzip());
			orderHeader.setCardHolderAddr(account.getCaddress1());

		} else {
			orderHeader.setBillToName("");
			orderHeader.setBillToAddr1("");
			orderHeader.setBillToAddr2("");
			orderHeader.setBillToAddr3("");
			orderHeader.setBillToCity("");
			orderHeader.setBillToState("");
			orderHeader.setBillToZip("");
			orderHeader.setBillToCountry("");
			orderHeader.setTaxId("");
		}
		// The cart id returned here keys everything that follows: the receipt, the cart and
		// deposit updates, the daily summary and analytics.
		cartId = orderHeaderDb.submitOrder(orderHeader, cartId, quoteFlag);

		// The print path passes only the receipt keys and does not adjust inventory, move the cart
		// or finish the activity.
		if (quoteFlag) {
			Bundle b = new Bundle();
			b.putString("jobType", "orderReceipt");
			b.putString("company", orderHeader.getCompany());
			b.putString("customerId", orderHeader.getCustomer());
			b.putString("shiptoId", orderHeader.getShipto());
			b.putString("cartId", cartId);

			Intent printerJob = new Intent();
			printerJob.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".ZebraPrinterActivity"));
			printerJob.putExtras(b);
			startActivityForResult(printerJob, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			// Adjust the inventory for the submitted order
			orderDetailDb.adjustInventory(account.getCompany(),
					account.getCustomer(), account.getShipto());

			// Both calls get the fixed "@S2kShoppingCart" key or account keys together with the
			// new cartId, so the lines and deposits paid so far are associated with the saved
			// order.
			orderDetailDb.updateCart(account.getCompany(),
					account.getCustomer(), account.getShipto(),
					"@S2kShoppingCart", cartId);
			depositDb.updateCart(account.getCompany(), account.getCustomer(),
					account.getShipto(), cartId);

			// Runs after the cart update so the summary counts the order under the date taken from
			// its cartId.
			updateDailySalesSummary(orderHeader, cartId);

			sendToAnalytics();

			// Clear the override addresses once the order has been saved
			if (!cartId.isEmpty() && !account.getOverrideName().isEmpty()) {
				account.setOverrideName("");
				account.setOverrideAddr1("");
				account.setOverrideAddr2("");
				account.setOverrideAddr3("");
				account.setOverrideCity("");
				account.setOverrideZipcode("");
				account.setOverrideState("");
				account.setOverrideCountry("");
				mDb.updateAddress(account);
			}

			// The bill-to override is cleared under the same condition as the ship-to override,
			// and only when a cart id came back.
			if (!cartId.isEmpty() && !account.getoBillToName().isEmpty()) {
				account.setoBillToName("");
				account.setoBillToAddr1("");
				account.setoBillToAddr2("");
				account.setoBillToAddr3("");
				account.setoBillToCity("");
				account.setoBillToZipcode("");
				account.setoBillToState("");
				account.setoBillToCountry("");
				account.setoBillToPhone("");
				account.setoBillToEmail("");
				mDb.updateBillToAddress(account);
			}

			// The caller receives "OrderComplete" plus the company, customer, ship-to and cart id
			// it needs to print or show the receipt.
			Bundle b = new Bundle();
			b.putString("statusCode", "OrderComplete");
			b.putString("jobType", "orderReceipt");
			b.putString("company", orderHeader.getCompany());
			b.putString("customerId", orderHeader.getCustomer());
			b.putString("shiptoId", orderHeader.getShipto());
			b.putString("cartId", cartId);

			Intent intent = new Intent();
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * Builds a one-order delta for the day taken from cartId. "O" and "S" both count as regular,
	 * "Q" as quote, "F" as future and "R" as return, each with count 1 and the order total parsed
	 * back from the header's text ("70.00" becomes 70.0). Any other type sets no bucket.
	 */
	private void updateDailySalesSummary(OrderHeader header, String cartId) {

		String date = S2kUtility.convertDateWithFormat(cartId, "yyyyMMdd");

		Log.v(LOG_TAG, "date is " + date);

		DailyOrderSummary dailySummary = new DailyOrderSummary();
		dailySummary.setDate(date);
		dailySummary.setOrderType(header.getOrderType());
		dailySummary.setOrderTotal(Double.valueOf(header.getOrderTotal()));

		String orderType = header.getOrderType().trim();
		if (orderType.equalsIgnoreCase("O") || (orderType.equalsIgnoreCase("S"))) {
			dailySummary.setRegularCount(1);
			dailySummary.setRegularTotal(Double.valueOf(header.getOrderTotal()));

		} else if (orderType.equalsIgnoreCase("Q")) {
			dailySummary.setQuoteCount(1);
			dailySummary.setQuoteTotal(Double.valueOf(header.getOrderTotal()));

		} else if (orderType.equalsIgnoreCase("F")) {
			dailySummary.setFutureCount(1);
			dailySummary.setFutureTotal(Double.valueOf(header.getOrderTotal()));

		} else if (orderType.equalsIgnoreCase("R")) {
			dailySummary.setReturnCount(1);
			dailySummary.setReturnTotal(Double.valueOf(header.getOrderTotal()));
		}

		dailyOrderSummaryDb.updateOrderSummary(dailySummary);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_summary, menu);
		return true;
	}

	/**
	 * The submit item goes through submitOrderClick's checks. The printer item skips them and
	 * saves with quoteFlag true after clearing cartId. Home finishes, and onDestroy then keeps the
	 * draft.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.submitOrder) {
			submitOrderClick();
		}

		else if (id == R.id.printer) {
			cartId = "";
			submitOrder("", true);
		}

		else if (id == android.R.id.home) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private boolean poRequired;

	/**
	 * Enter pressed down without Shift starts the same checks as the submit menu item. Returning
	 * false lets the view still handle the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == EditorInfo.IME_ACTION_SEARCH
				|| keyCode == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (!event.isShiftPressed()) {
				submitOrderClick();
			}

		}
		return false;
	}

	/**
	 * Checks run in order and the first failure shows its message. They are: past-due account,
	 * account status "H", a required PO left empty, and a regular order with a balance above zero
	 * when on-account terms are excluded. Only when all pass does the confirm dialog appear.
	 */
	private void submitOrderClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		boolean onPastDueFlag = S2kUtility.accountOnPastDueCheck(account,
				paymentHeaderDb, myPreferences);

		if (onPastDueFlag) {
			builder.setMessage("Can not submit order, this account is on past due").setPositiveButton(
					"Ok", null);
			builder.create().show();
		} else if (account.getStatus().trim().equalsIgnoreCase("H")) {
			builder.setMessage("Can not submit order, this account is on hold").setPositiveButton(
					"Ok", null);
			builder.create().show();
		} else if (poRequired && poNumber.getText().toString().equals("")) {
			builder.setMessage("PO number is required").setPositiveButton("OK",
					null);
			builder.create().show();
			poNumber.requestFocus();
		} else if (parseAmount(balanceDue.getText().toString().trim()) > 0
				&& orderType == "O" && !onAccountAllow) {
			builder.setMessage("Order needs to be paid in full").setPositiveButton(
					"OK", null);
			builder.create().show();

		} else {
			orderConfirmMessage();
		}
	}

	/**
	 * Reads amounts written by df; text it cannot parse, such as "", yields 0, while "70.00"
	 * yields 70.0.
	 */
	private double parseAmount(String text) {
		try {
			return df.parse(text).doubleValue();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Recomputes the totals from the cart and fills the four amount fields. Gross profit percent
	 * is (subtotal - discount - cost) / subtotal × 100, so subtotal 200, discount 20 and cost 120
	 * give 60 / 200 and show "30.00%".
	 */
	private void displayCost() {
		materialtTextView = (TextView) findViewById(R.id.materialTotal);
		discountTextView = (TextView) findViewById(R.id.discountTotal);
		taxTextView = (TextView) findViewById(R.id.taxTotal);
		orderTotalTextView = (TextView) findViewById(R.id.orderTotal);

		myPreferences = new MyPreferences(this);
		account = S2kUtility.getAccount(this, mDb);

		summaryInfo = S2kUtility.getSummaryInfo(this, account, orderDetailDb);

		discountTextView.setText(df.format(summaryInfo.getDiscount()));
		taxTextView.setText(df.format(summaryInfo.getTax()));
		materialtTextView.setText(df.format(summaryInfo.getSubTotal()));
		orderTotalTextView.setText(df.format(summaryInfo.getOrderTotal()));

		displayExceedCreditLimitMsg(summaryInfo);

		double gpPctVal = (summaryInfo.getSubTotal()
				- summaryInfo.getDiscount() - summaryInfo.getTotalCost())
				/ summaryInfo.getSubTotal();
		gpPct.setText(df.format(100 * gpPctVal) + "%");

	}

	/**
	 * The warning is set only when the company does credit processing, the account has credit
	 * checking and the order total is non-zero. For example 500 order + 300 open orders + 400
	 * balance due = 1200, which exceeds a 1000 limit and shows it. Otherwise the view keeps its
	 * current visibility.
	 */
	private void displayExceedCreditLimitMsg(SummaryInfo summaryInfo) {
		warningMsg = (TextView) findViewById(R.id.warningMsg);

		CompanyInfo companyInfo = new CompanyInfo();
		boolean creditProcess = myPreferences.getCompanyInfo().getArInterface()
				.isCreditProcessing();

		if (creditProcess && account.isCreditCheck()
				&& summaryInfo.getOrderTotal() != 0) {
			double totalAmount = summaryInfo.getOrderTotal()
					+ account.getOpenOrdAmt() + account.getBaldue();
			if (totalAmount > account.getCreditLimit()) {
				warningMsg.setVisibility(View.VISIBLE);
			} else {
				warningMsg.setVisibility(View.INVISIBLE);
			}
		}

	}

	public int generateInvoiceNo() {
		return 0;
	}

	/**
	 * Prefix is the route padded to three digits, the last digit of the year and the day of year
	 * padded to three digits. Route "42", a year ending in 5 and day 45 give "0425045", stored as
	 * "425045", and the first invoice "42504501". A route that is not a number makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public String generateSaleInvoiceNo(String todayDate) {
		String route = mDb.getRouteForInvoice(account.getCompany(), myPreferences.getRouteDate());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String yearString = String.valueOf(year);
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

		String prefix = String.format("%03d", Integer.valueOf(route))
				+ yearString.charAt(yearString.length() - 1)
				+ String.format("%03d", Integer.valueOf(dayOfYear));

		// Drop the first digit so the stored prefix has 6 digits
		String returnPrefix = prefix.substring(1);
		String invoice = prefix + String.format("%02d", Integer.valueOf(1));

		// Record today's prefix
		invoiceDb.addInvoicePrefixEntry(returnPrefix, todayDate);
		String returnInvoice = invoice.substring(1);
		return returnInvoice;

	}

	/**
	 * Runs after openDatabase and the allow flags are set. It starts as a regular order with the
	 * date shown, then restores the draft. setChecked does not call the layout click handler, so
	 * for "O", "R" and "S" orderType keeps the "O" set here. The sale choice is always hidden.
	 */
	private void findView() {
		poNumber = (EditText) findViewById(R.id.poNumber);
		specialNote = (EditText) findViewById(R.id.specialNote);
		comments = (EditText) findViewById(R.id.comments);
		comment1 = (EditText) findViewById(R.id.comment1);
		comment2 = (EditText) findViewById(R.id.comment2);
		contactName = (EditText) findViewById(R.id.contactName);
		contactPhone = (EditText) findViewById(R.id.contactPhone);
		contactEmail = (EditText) findViewById(R.id.contactEmail);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		cashButton = (Button) findViewById(R.id.Cash);
		checkButton = (Button) findViewById(R.id.Check);
		creditCardButton = (Button) findViewById(R.id.CreditCard);
		offlineButton = (Button) findViewById(R.id.offlinePayment);
		giftCardButton = (Button) findViewById(R.id.giftCardPayment);
		paidAmt = (TextView) findViewById(R.id.totalPaid);
		balanceDue = (TextView) findViewById(R.id.balanceDue);
		gpPctText = (TextView) findViewById(R.id.totalGPText);
		gpPct = (TextView) findViewById(R.id.totalGP);
		gpPctText.setVisibility(View.INVISIBLE);
		gpPct.setVisibility(View.INVISIBLE);

		if (!allowOfflinePayment) {
			offlineButton.setVisibility(View.GONE);
		}
		if (!allowCreditCard) {
			creditCardButton.setVisibility(View.GONE);
		}
		if (!allowGiftCardPayment) {
			giftCardButton.setVisibility(View.GONE);
		}
		if (!allowCashPayment) {
			cashButton.setVisibility(View.GONE);
		}
		if (!allowCheckPayment) {
			checkButton.setVisibility(View.GONE);
		}

		regularRadioButton = (RadioButton) findViewById(R.id.regular);
		quoteRadioButton = (RadioButton) findViewById(R.id.quote);
		futureRadioButton = (RadioButton) findViewById(R.id.future);
		returRadioButton = (RadioButton) findViewById(R.id.returnType);
		saleRadioButton = (RadioButton) findViewById(R.id.sale);
		if (!allowFutureOrder) {
			futureRadioButton.setVisibility(View.INVISIBLE);
		}
		saleRadioButton.setVisibility(View.INVISIBLE);

		regularRadioButton.setChecked(true);
		orderType = "O";

		calendarDate = (TextView) findViewById(R.id.futureDate);
		calendarDateText = (TextView) findViewById(R.id.futureDateText);

		displayDatePicker();

		tempHeader = orderHeaderTempDb.getTempHeaderInfo(account.getCompany(),
				account.getCustomer(), account.getShipto());
		
		String quote = tempHeader.getContractOrder();
		
		// Quote and future are restored by a click, so orderType follows the radio button.
		if (quote.trim().equals("O")) {
			regularRadioButton.setChecked(true);
		} else if (quote.trim().equals("Q")) {
			quoteRadioButton.performClick();
		} else if (quote.trim().equals("F")) {
			futureRadioButton.performClick();
		} else if (quote.trim().equals("R")) {
			returRadioButton.setChecked(true);
		} else if (quote.trim().equalsIgnoreCase("S")) {
			saleRadioButton.setChecked(true);
		}

		poNumber.setText(tempHeader.getPoNumber());
		contactName.setText(tempHeader.getContactName());
		contactPhone.setText(tempHeader.getContactPhone());
		contactEmail.setText(tempHeader.getContactEmail());
		specialNote.setText(tempHeader.getDeliveryNotes());
		comments.setText(tempHeader.getComments());
		comment1.setText(tempHeader.getComment1());
		comment2.setText(tempHeader.getComment2());
	}

	private void creditCardSwipe() {
		Bundle b = new Bundle();
		b.putString("jobType", "swipeCreditCard");
		Intent printerJob = new Intent();
		printerJob.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".ZebraPrinterActivity"));
		printerJob.putExtras(b);
		startActivityForResult(printerJob, PRINTER_JOB);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Sends one analytics transaction, with id userId/cartId, affiliation
	 * company/customer/ship-to, the order total as revenue, the tax and zero shipping, then one
	 * item per order line. Quantities are parsed as long, so a quantity string such as "1.5"
	 * throws NumberFormatException.
	 */
	private void sendToAnalytics() {
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		String transactionId = String
				.valueOf(myPreferences.getUserId() + "/" + cartId);
		String affiliation = String.valueOf(account.getCompany() + "/"
				+ account.getCustomer() + "/" + account.getShipto());

		easyTracker.send(MapBuilder.createTransaction(transactionId,
				affiliation, summaryInfo.getOrderTotal(),
				summaryInfo.getTax(), 0.00, // shipping
				null // currencyCode
				).build());

		// Add item data to the transaction:
		ArrayList<OrderDetail> orderDetailList = orderHeaderDb.getOrderDetails(
				account.getCompany(), account.getCustomer(),
				account.getShipto(), cartId, myPreferences.getUserId());
		for (OrderDetail orderDetail : orderDetailList) {
			easyTracker.send(MapBuilder.createItem(transactionId, // Transaction ID
					orderDetail.getDesc1() + " " + orderDetail.getDesc2(), // Product name
					orderDetail.getItemNumber(), // Product SKU
					orderDetail.getDepartmentName(), // Product category
					orderDetail.getPrice(), // Product price
					Long.parseLong(orderDetail.getQuantity()), // Product quantity
					null) // Currency code
					.build());
		}
	}

	/**
	 * Asks the web service for the next order number. The reply arrives later as a broadcast
	 * handled by MyRequestReceiver, and clearing the flag stops a second request for the same
	 * confirmation.
	 */
	private void sendNextCustomerOrderRequest() {
		if (submitOrder) {
			Intent msgIntent = new Intent();
			msgIntent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".MyWebService"));
			msgIntent.putExtra("requestType", "getNextCustomerOrder");
			msgIntent.putExtra("requestURL", serviceUrl);

			msgIntent.putExtra("sessionId", sessionId);
			startService(msgIntent);
			submitOrder = false;
		}
	}

	private boolean hasCreditCardPayment() {

		return depositDb.hasCreditCardPayment(account.getCompany(),
				account.getCustomer(), account.getShipto());
	}

	/**
	 * Handles only getNextCustomerOrder replies. Success takes the order number from "nextOrder".
	 * An "error" reply, success false or text that is not valid JSON each store the order with a
	 * blank number. Either way submitOrder finishes the screen.
	 */
	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String responseString = intent.getStringExtra("response");
			if (requestType.trim().equalsIgnoreCase("getNextCustomerOrder")) {
				Log.v(LOG_TAG, "response for order " + responseString);
				if (responseString.trim().equalsIgnoreCase("error")) {
					submitOrder("", false);
				} else {
					try {
						JSONObject responseObj = new JSONObject(responseString);
						boolean success = responseObj.getBoolean("success");
						if (success) {
							String orderNo = responseObj.getString(
									"nextOrder".trim());
							submitOrder(orderNo, false);
						} else {
							submitOrder("", false);
						}

					} catch (JSONException e) {
						// A reply that is not valid JSON is logged and the order is stored
						// locally with a blank order number.
						e.printStackTrace();
						submitOrder("", false);
					}
				}

				// Re-arms the guard so a later confirmation can send another request.
				submitOrder = true;
			}

		}

	}

}
