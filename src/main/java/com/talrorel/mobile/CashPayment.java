/*
 * Runs the cash tender screen. It shows the balance passed in the "balance" intent extra and
 * recomputes the change due whenever the tender text or the overpay switch changes. On submit it
 * records a cash deposit and adds the amount to the daily cash total. The three database helpers
 * are opened in onCreate and closed in onDestroy, so they can only be used between those calls.
 * The recorded amount is the tender minus the change text on screen, which ties submitCashPayment
 * to the last value written by afterTextChanged or onCheckedChanged.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;
import com.talrorel.mobile.util.StarPrinterUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CashPayment extends Activity implements TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnKeyListener {

	private TextView balanceDue;
	private EditText tenderAmt;
	private TextView changeAmt;
	private Switch overPaySwitch;
	private TextView validationMsg;
	private Button doneBtn;
	/**
	 * Amount owed, parsed from the string extra; onCreate throws if the extra is missing or is not
	 * a number.
	 */
	private double balance;
	private AccountDb accountDb;
	private DepositDb depositDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;

	private MyPreferences myPreferences;
	/**
	 * Locale.US symbols keep a period as the decimal separator, so the change text written with
	 * this format can be parsed back by Double.parseDouble in submitCashPayment.
	 */
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private boolean useCashDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_payment);

		myPreferences = new MyPreferences(this);
		balance = Double.parseDouble(getIntent().getExtras().getString("balance"));
		String cashDrawerPreference = getResources().getString(R.string.useCashDrawer);
		// Read from a string resource, not from user preferences; any value other than "true", in
		// any case, leaves the drawer closed.
		useCashDrawer = cashDrawerPreference.equalsIgnoreCase("True");
		viewSetup();
		openDatabases();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	private void viewSetup(){
		balanceDue = (TextView) findViewById(R.id.balanceDue);

		tenderAmt = (EditText) findViewById(R.id.tenderAmt);
		changeAmt = (TextView) findViewById(R.id.change);
		doneBtn = (Button) findViewById(R.id.submit);

		tenderAmt.addTextChangedListener(this);

		validationMsg = (TextView) findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);

		balanceDue.setText('$' + df.format(balance));

		overPaySwitch = (Switch) findViewById(R.id.overPay);
		overPaySwitch.setOnCheckedChangeListener(this);

		// Lets the Enter key in the tender field reach onKey, which triggers submit.
		tenderAmt.setOnKeyListener(this);
	}

	public void checkButtonOnClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				// A blank tender, or a lone "." or "-", shows the message and keeps the screen
				// open. Submitting and closing happen only with other text present.
				String tenderText = tenderAmt.getText().toString().trim();
				if (tenderText.isEmpty() || tenderText.equals(".") || tenderText.equals("-")) {
					validationMsg.setVisibility(View.VISIBLE);
				} else {
					// Saving runs before finish, so the deposit and the summary are written while
					// the databases are still open; onDestroy closes them after the activity
					// finishes.
					submitCashPayment();
					finish();
				}
				break;
			case R.id.cancel:
				finish();
				break;
		}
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
		// With overpay on, no change is given and the whole tender is kept. Otherwise change is
		// tender minus balance, floored at zero: a tender of 50.00 against a balance of 42.37
		// shows 7.63, and a tender of 30.00 shows 0.00. A lone "." or "-" leaves the last change
		// text in place.
		if(overPaySwitch.isChecked()){
			changeAmt.setText(df.format(0.00));
		}else{
			if(!tenderAmt.getText().toString().trim().isEmpty()){
				if(!tenderAmt.getText().toString().trim().equals(".") && !tenderAmt.getText().toString().trim().equals("-")){
					double remainAmountNumber = Double.valueOf(tenderAmt.getText().toString().trim()) - balance;
					if(remainAmountNumber > 0){
						changeAmt.setText(df.format(remainAmountNumber));
					}else{
						changeAmt.setText(df.format(0.00));
					}
				}
			}else{
				changeAmt.setText(df.format(0.00));
			}
		}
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

	private void submitCashPayment() {
		Account account = S2kUtility.getAccount(this, accountDb);

		Deposit deposit = new Deposit();
		deposit.setCompany(account.getCompany());
		deposit.setCustomer(account.getCustomer());
		deposit.setShipto(account.getShipto());
		deposit.setPaymentType("Cash");
		// Subtracts the displayed change so only the amount kept is recorded: a tender of 50.00
		// with change 7.63 records 42.37, and with overpay on the change is 0.00, so all 50.00 is
		// recorded.
		double actualTenderAmt = Double.parseDouble(tenderAmt.getText().toString().trim()) - Double.parseDouble(changeAmt.getText().toString().trim());
		// A zero amount records nothing and opens no drawer, but the screen still closes.
		if(actualTenderAmt != 0.00) {
			deposit.setTenderAmt(actualTenderAmt);

			depositDb.submitPayment(deposit);
			updateDailySalesSummary(actualTenderAmt);
			// The drawer opens only when the resource flag is true and a POS printer port name is
			// stored.
			if(useCashDrawer && !myPreferences.getPosPrinterPortName().trim().isEmpty()) {
				openCashDrawer();
			}
		}
	}
	
	private void openCashDrawer(){
		ArrayList<Byte> command = new ArrayList<Byte> ();
		MyPreferences myPreferences = new MyPreferences(this);
		// Fills the byte list with the drawer-open command for the "Cash" payment type.
		StarPrinterUtility.OpenCashDrawerCommand(command, myPreferences, "Cash");
		byte[] commandToSendToPrinter = ZebraPrinterActivity.convertFromListByteArrayTobyteArray(command);
        // Connects over Bluetooth using the stored printer MAC address.
        String portName = "BT:" +  myPreferences.getPosPrinterMacAddress();
		String portSetting = ZebraPrinterActivity.getPortSettingsOption(portName, false);
		ZebraPrinterActivity.startPOSOpenCashDrawerJob(portSetting, portName, commandToSendToPrinter, this);
	}

	private void updateDailySalesSummary(double amount) {
		String date = S2kUtility.generateDailySummaryDate();
		DailyOrderSummary dailySummary = new DailyOrderSummary();
		dailySummary.setDate(date);
		dailySummary.setPaymentType("Cash");
		// Only the cash total is set; the summary carries the generated date, the "Cash" type and
		// this amount for updateOrderSummary to apply.
		dailySummary.setOrderCashTotal(amount);

		dailyOrderSummaryDb.updateOrderSummary(dailySummary);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			changeAmt.setText(df.format(0.00));
		}else{
			if(!tenderAmt.getText().toString().trim().isEmpty()){
				if(!tenderAmt.getText().toString().trim().equals(".") && !tenderAmt.getText().toString().trim().equals("-")){
					double remainAmountNumber = Double.valueOf(tenderAmt.getText().toString().trim()) - balance;
					if(remainAmountNumber > 0){
						changeAmt.setText(df.format(remainAmountNumber));
					}else{
						changeAmt.setText(df.format(0.00));
					}
				}
			}else{
				changeAmt.setText(df.format(0.00));
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key down without Shift clicks the done button; returning true consumes the key
		// so the field does not also handle it.
		if ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
						!event.isShiftPressed()) {
			doneBtn.performClick();
			return true;
		}
		return false;
	}
}
