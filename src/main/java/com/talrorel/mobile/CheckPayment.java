/*
 * Records a check or offline payment against the balance passed in the intent extras. The
 * "paymentType" extra chooses the wording: "Check" in any case gives check labels and messages,
 * and any other value gives reference-number ones. The same value is saved on the deposit and
 * chooses which daily total is updated. Submit checks, in order, that a tender is present, that a
 * number is present and that the tender is numeric, then saves and closes. The database helpers
 * are opened in onCreate and closed in onDestroy.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.S2kUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CheckPayment extends Activity implements TextWatcher, View.OnKeyListener {
	private EditText tenderAmt;
	private TextView balanceDue;
	private TextView validationMsg;

	private double balance;

	private AccountDb accountDb;
	private DepositDb depositDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private Button doneBtn;
	/**
	 * Locale.US keeps a period as the decimal separator, so the prefilled tender parses back with
	 * Double.parseDouble.
	 */
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private String paymentType;
	private TextView title;
	private TextView checkNumberText;
	private EditText checkNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_payment);

		Bundle bundle = getIntent().getExtras();
		balance = Double.parseDouble(bundle.getString("balance"));
		paymentType = bundle.getString("paymentType");
		viewSetup();
		openDatabases();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	private void viewSetup(){
		title = (TextView) findViewById(R.id.title);
		balanceDue = (TextView) findViewById(R.id.balanceDue);

		tenderAmt = (EditText) findViewById(R.id.tenderAmt);
		// Prefills the tender with the full balance, so 42.37 becomes "42.37" and an exact payment
		// needs only the number typed.
		tenderAmt.setText(df.format(balance));
		doneBtn = (Button) findViewById(R.id.submit);
		
		validationMsg = (TextView) findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);

		checkNumberText = (TextView) findViewById(R.id.checkNumberText);
		checkNumber = (EditText) findViewById(R.id.checkNumber);

		balanceDue.setText('$' + df.format(balance));

		// Focus starts on the number field because the amount is already filled in.
		checkNumber.requestFocus();

		if(paymentType.equalsIgnoreCase("Check")){
			title.setText("Check Payment");
			checkNumberText.setText("Check No");
		}else{
			title.setText("Offline Payment");
			checkNumberText.setText("Ref No");
		}

		// Both fields share this watcher, so typing in either hides the validation message.
		tenderAmt.addTextChangedListener(this);
		checkNumber.addTextChangedListener(this);
		// Only the number field submits on Enter.
		checkNumber.setOnKeyListener(this);
	}
	
	private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();

		depositDb = new DepositDb(getBaseContext());
		depositDb.open();

		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}

	private void closeDatabases() {
		accountDb.close();

		depositDb.close();

		dailyOrderSummaryDb.close();
	}

	
	public void checkButtonOnClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if(tenderAmt.getText().toString().trim().isEmpty()){
				tenderAmt.requestFocus();
				validationMsg.setText("Tender amount is required");
				validationMsg.setVisibility(View.VISIBLE);
			}else if(checkNumber.getText().toString().trim().isEmpty()){
				checkNumber.requestFocus();
				if(paymentType.equalsIgnoreCase("Check")) {
					validationMsg.setText("Check number is required");
					validationMsg.setVisibility(View.VISIBLE);
				}else{
					validationMsg.setText("Reference number is required");
					validationMsg.setVisibility(View.VISIBLE);
				}
			}else{
				// Parsed only to validate; the break inside the catch leaves the switch without
				// saving or closing.
				try {
					Double.parseDouble(tenderAmt.getText().toString().trim());
				} catch (NumberFormatException e) {
					tenderAmt.requestFocus();
					validationMsg.setText("Tender amount is invalid");
					validationMsg.setVisibility(View.VISIBLE);
					break;
				}
				submitCheckPayment();
				finish();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	private void submitCheckPayment() {
		Account account = S2kUtility.getAccount(this, accountDb);
		Deposit deposit = new Deposit();
		deposit.setCompany(account.getCompany());
		deposit.setCustomer(account.getCustomer());
		deposit.setShipto(account.getShipto());
		deposit.setPaymentType(paymentType);
		double actualTenderAmt = Double.parseDouble(tenderAmt.getText().toString().trim());
		// A zero tender records nothing, but the screen still closes.
		if(actualTenderAmt != 0.00) {
			deposit.setTenderAmt(actualTenderAmt);
			// The number is stored for both check and offline payment types.
			deposit.setCheckNumber(checkNumber.getText().toString().trim());
			depositDb.submitPayment(deposit);
			updateDailySalesSummary(actualTenderAmt);
		}
	}

	private void updateDailySalesSummary(double amount) {
		String date = S2kUtility.generateDailySummaryDate();
		DailyOrderSummary dailySummary = new DailyOrderSummary();
		dailySummary.setDate(date);
		dailySummary.setPaymentType(paymentType);
		// Check payments add to the check total; every other type goes to the offline payment
		// total.
		if(paymentType.equalsIgnoreCase("Check")){
			dailySummary.setOrderCheckTotal(amount);
		}else{
			dailySummary.setOrderOfflinePaymentTotal(amount);
		}

		dailyOrderSummaryDb.updateOrderSummary(dailySummary);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		validationMsg.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key down without Shift clicks the done button and consumes the key; other keys
		// pass through to the field.
		if((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
						!event.isShiftPressed()) {
			doneBtn.performClick();
			return true;
		}
		return false;
	}
}
