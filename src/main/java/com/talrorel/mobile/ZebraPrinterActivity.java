/*
 * Prints one job, named by the "jobType" extra, to a Bluetooth printer, or waits for a card swipe
 * through the reader on an EM220II printer. The job fields come from the starting intent's extras,
 * and the printer addresses and names come from MyPreferences. There are two routes to a printer.
 * A MobilePrinter connects asynchronously and reports its progress to mHandler, which starts
 * startMobilePrinting once it is connected. The StarIO route asks a generator class for the
 * command bytes, flattens them with convertFromListByteArrayTobyteArray, and sends them with
 * startPOSPrintingJob on a worker thread, which posts status texts back through the static
 * printerStatus.
 */
package com.talrorel.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.talrorel.mobile.util.ARPaymentReceipt;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderReceipt;
import com.talrorel.mobile.util.StarMobileARPaymentReceipt;
import com.talrorel.mobile.util.StarMobileDailySummary;
import com.talrorel.mobile.util.StarMobileOpenAR;
import com.talrorel.mobile.util.StarMobileOrderReceipt;
import com.talrorel.mobile.util.StarMobileShoppingList;
import com.talrorel.mobile.util.StarPOSARPaymentReceipt;
import com.talrorel.mobile.util.StarPOSDailySummary;
import com.talrorel.mobile.util.StarPOSOpenAR;
import com.talrorel.mobile.util.StarPOSOrderRecipt;
import com.talrorel.mobile.util.StarPOSShoppingList;
import com.zebra.printer.MobilePrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class ZebraPrinterActivity extends TrackedActivity {
	private static final String LOG_TAG = "ZebraPrinterActivity";
	/**
	 * Static, so it outlives the instance. Each EM220II click replaces it with a new printer bound
	 * to this activity's handler, and onDestroy disconnects it and sets it to null.
	 */
	public static MobilePrinter mMobilePrinter;
	/**
	 * Set true only by the connected state message, and set false by the no-connection message and
	 * in onDestroy.
	 */
	private boolean mIsConnected = false;
	/**
	 * Static so that the static showStatus can reach it; it holds the view of whichever instance
	 * ran onCreate last.
	 */
	private static TextView printerStatus;
	private Spinner printersList;
	private Button posPrinterBtn,mobilePrinterBtn,printBtn;
	private ArrayAdapter<String> printerAdapter;
	private Bundle bundle;
	/**
	 * The latest swipe's raw track bytes, filled by collectSwipeData; each may be null when the
	 * reader sent no such track.
	 */
	private byte[] mTrack1Data;
	private byte[] mTrack2Data;
	private byte[] mTrack3Data;
	/**
	 * The job fields are read once from the extras in onCreate; portName and portSetting are
	 * rewritten on each POS or mobile click.
	 */
	private String company,customer,shipto,cartId,batchId,date,portName,portSetting,jobType;
	private String mobileMacaddrdata,mobilePrinterName;
	private MyPreferences myPreferences;
	private TextView summaryOnly;
	private Switch SummaryOnlySwitchBtn;
	/**
	 * Read when a button is clicked and passed to the open AR generators; only the switch, which
	 * is shown for openAR jobs, changes it.
	 */
	private boolean summaryOnlyState = false;
	// Message for the handler
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// connection state change
			case 1:
				switch (msg.arg1) {
				// connected
				case 2:
					printerStatus.setText("Printer is now connected");
					// Set only on this callback.
					mIsConnected = true;
					// The print starts here rather than in the click handler, because connect only
					// begins the connection.
					startMobilePrinting();
					break;
				// connecting
				case 1:
					printerStatus.setText("Connecting to Printer...");
					break;
				// no connection
				case 0:
					mIsConnected = false;
					printerStatus.setText("Connection to Printer Failed");
					break;
				}
				break;
			// data read from the device
			case 2:
				switch (msg.arg1) {
				// card swipe data
				case 23:
					// The handler's own msg.getData() bundle holds the track arrays.
					collectSwipeData(msg.getData());
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_status);
		// jobType must be present: it is trimmed here and in every click path, so a missing extra
		// throws a NullPointerException.
		bundle = getIntent().getExtras();
		jobType = bundle.getString("jobType");
		// Get the passed item details
		myPreferences = new MyPreferences(this);
		company = bundle.getString("company");
		customer = bundle.getString("customerId");
		shipto = bundle.getString("shiptoId");
		cartId = bundle.getString("cartId");
		batchId = bundle.getString("batchId");
		date = bundle.getString("date");
		
		printerStatus = (TextView) findViewById(R.id.printerStatus);

		printersList = (Spinner) findViewById(R.id.printerSpinner);
		posPrinterBtn = (Button) findViewById(R.id.POSPrinterBtn);
		mobilePrinterBtn = (Button) findViewById(R.id.MobilePrinterBtn);
		printBtn = (Button) findViewById(R.id.PrintBtn);
		
		// Both start hidden, but displayPrinterList still fills the spinner and installs its
		// selection listener.
		printBtn.setVisibility(View.GONE);
		printersList.setVisibility(View.GONE);
		
		summaryOnly = (TextView)findViewById(R.id.summaryOnly);
		SummaryOnlySwitchBtn = (Switch) findViewById(R.id.SummaryOnlySwitchBtn);
		
		// The summary-only switch is offered only for open AR jobs; for other jobs
		// summaryOnlyState stays false.
		if(jobType.trim().equalsIgnoreCase("openAR")){
			summaryOnly.setVisibility(View.VISIBLE);
			SummaryOnlySwitchBtn.setVisibility(View.VISIBLE);
			SummaryOnlySwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						summaryOnlyState = true;
					}
					else{
						summaryOnlyState = false;
					}
				}
			});
		}
		
		
		// A button is disabled only when both its saved address and its saved name are empty;
		// either one alone keeps it enabled.
		if(  myPreferences.getMobilePrinterMacAddress().isEmpty() && myPreferences.getMobilePrinterPortName().isEmpty()  ){
			mobilePrinterBtn.setEnabled(false);
		}
		
		if(  myPreferences.getPosPrinterMacAddress().isEmpty() && myPreferences.getPosPrinterPortName().isEmpty() ){
			posPrinterBtn.setEnabled(false);
		}
		
		displayPrinterList();
	}

	@Override
	protected void onDestroy() {
		// Close connection, also one still being made, and drop the printer callbacks not yet
		// handled so none of them prints from the finished screen.
		if (mMobilePrinter != null) {
			mIsConnected = false;
			mMobilePrinter.disconnect();
			mMobilePrinter = null;
		}
		// A null token removes every pending message and callback, including connection messages
		// that arrive after disconnect.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// Button onClick Event
	public void checkButtonClick(View v) {
		switch (v.getId()) {

		case R.id.goback:
			finish();
			break;

		case R.id.POSPrinterBtn:
			// The StarIO port name is "BT:" followed by the saved address, e.g.
			// "BT:00:11:22:33:44:55". POS settings become ";l".
			portName = "BT:"+myPreferences.getPosPrinterMacAddress();
			portSetting = getPortSettingsOption(portName,false);
			printerStatus.setText("Printing process started...");
			// Each job type picks a generator and the arguments it needs. A job type that matches
			// no branch, such as swipeCreditCard, sends nothing, although the status text has
			// already changed.
			if(jobType.trim().equalsIgnoreCase("orderReceipt")){
				StarPOSOrderRecipt starOrderRecipt  = new StarPOSOrderRecipt(this);
				ArrayList<Byte> command  = starOrderRecipt.generatePrintCommand(company, customer, shipto, cartId);
				byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
				// Returns at once on the UI thread; the port work runs on its own thread.
				startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
			}
			else if(jobType.trim().equalsIgnoreCase("paymentReceipt")){
				StarPOSARPaymentReceipt starARPaymentReceipt = new StarPOSARPaymentReceipt(this);
				ArrayList<Byte> command  = starARPaymentReceipt.generatePrintCommand(company, customer, batchId);
				byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
				startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
			}
			else if(jobType.trim().equalsIgnoreCase("dailySummary")){
				StarPOSDailySummary starPOSDailySummary = new StarPOSDailySummary(this);
				ArrayList<Byte> command  = starPOSDailySummary.generatePrintCommand(date);
				byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
				startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
			}
			else if(jobType.trim().equalsIgnoreCase("shoppingList")){
				StarPOSShoppingList starPosShoppingList = new StarPOSShoppingList(this);
				ArrayList<Byte> command = starPosShoppingList.generatePrintCommand();
				byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
				startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
			}
			else if(jobType.trim().equalsIgnoreCase("openAR")){
				// The switch state is read at click time, so toggling it before a later click
				// changes what that print contains.
				StarPOSOpenAR starPosopenAR = new StarPOSOpenAR(this, summaryOnlyState);
				ArrayList<Byte> command  = starPosopenAR.generatePrintCommand();
				byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
				startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
			}
			break;

		case R.id.MobilePrinterBtn:
				mobileMacaddrdata = myPreferences.getMobilePrinterMacAddress();
				mobilePrinterName = myPreferences.getMobilePrinterPortName();
				// The saved name selects the protocol: EM220II goes through MobilePrinter, and
				// "Star Micronics" goes through StarIO with mobile settings. Any other name does
				// nothing.
				if (mobilePrinterName.equalsIgnoreCase("EM220II")) {
					// Passing mHandler routes connection progress and swipe data to this activity.
					// A second click creates a new printer without disconnecting the old one.
					mMobilePrinter = new MobilePrinter(this, mHandler,null);
					try {
						// Only a synchronous failure is caught here; a connection that fails later
						// arrives as a state 0 message.
						mMobilePrinter.connect(mobileMacaddrdata);
					} catch (Exception e) {
						e.printStackTrace();
						printerStatus.setText("Error connecting to Printer");
					}
				}
				else if(mobilePrinterName.equalsIgnoreCase("Star Micronics")){
					portName = "BT:"+mobileMacaddrdata;
					// Mobile Bluetooth settings come out as "mini;l", against ";l" for the POS
					// printer.
					portSetting = getPortSettingsOption(portName,true);
					printerStatus.setText("Printing process started...");
					if(jobType.trim().equalsIgnoreCase("orderReceipt")){
						StarMobileOrderReceipt starOrderRecipt  = new StarMobileOrderReceipt(this);
						ArrayList<Byte> command  = starOrderRecipt.generatePrintCommand(company, customer, shipto, cartId);
						byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
						startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
					}
					else if(jobType.trim().equalsIgnoreCase("paymentReceipt")){
						StarMobileARPaymentReceipt starARPaymentReceipt = new StarMobileARPaymentReceipt(this);
						ArrayList<Byte> command  = starARPaymentReceipt.generatePrintCommand(company, customer, batchId);
						byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
						startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
					}
					else if(jobType.trim().equalsIgnoreCase("dailySummary")){
						StarMobileDailySummary starMobileDailySummary = new StarMobileDailySummary(this);
						ArrayList<Byte> command  = starMobileDailySummary.generatePrintCommand(date);
						byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
						startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
					}
					else if(jobType.trim().equalsIgnoreCase("shoppingList")){
						StarMobileShoppingList starMobileShoppingList = new StarMobileShoppingList(this);
						ArrayList<Byte> command  = starMobileShoppingList.generatePrintCommand();
						byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
						startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
					}
					else if(jobType.trim().equalsIgnoreCase("openAR")){
						StarMobileOpenAR starMobileOpenAR = new StarMobileOpenAR(this,summaryOnlyState);
						ArrayList<Byte> command  = starMobileOpenAR.generatePrintCommand();
						byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
						startPOSPrintingJob(portSetting, portName, commandToSendToPrinter, this);
					}
				}
			break;

		case R.id.PrintBtn:
				// This path uses the printer chosen in the spinner, which onItemSelected stored in
				// preferences.
				String BtAddr = myPreferences.getPrinterMacAddress();
				String printerName = myPreferences.getPrinterPortName();
				// The address must have at least 17 characters, the length of a colon-separated
				// address such as 00:11:22:33:44:55. The prompt row's empty address fails this
				// test and reaches the "not selected" branch.
				if (BtAddr.length() >= 0 && BtAddr.length() >= 17) {
					if (printerName.equalsIgnoreCase("EM220II")) {
						mobileMacaddrdata = BtAddr;
						mMobilePrinter = new MobilePrinter(this, mHandler,null);
						try {
							mMobilePrinter.connect(mobileMacaddrdata);
						} catch (Exception e) {
							e.printStackTrace();
							printerStatus.setText("Error connecting to Printer");
						}
					}
					else if(printerName.equalsIgnoreCase("Star Micronics")){
						// The settings are chosen by matching the chosen address against the saved
						// POS address first and then the mobile one. An address that matches
						// neither sends nothing.
						if(BtAddr.equalsIgnoreCase(myPreferences.getPosPrinterMacAddress())){
							String newPrinterName = "BT:"+BtAddr;
							portSetting = getPortSettingsOption(newPrinterName,false);
							printerStatus.setText("Printing process started...");
							
							if(jobType.trim().equalsIgnoreCase("orderReceipt")){
								StarPOSOrderRecipt starOrderRecipt  = new StarPOSOrderRecipt(this);
								ArrayList<Byte> command  = starOrderRecipt.generatePrintCommand(company, customer, shipto, cartId);
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("paymentReceipt")){
								StarPOSARPaymentReceipt starARPaymentReceipt = new StarPOSARPaymentReceipt(this);
								ArrayList<Byte> command  = starARPaymentReceipt.generatePrintCommand(company, customer, batchId);
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("dailySummary")){
								StarPOSDailySummary starPOSDailySummary = new StarPOSDailySummary(this);
								ArrayList<Byte> command  = starPOSDailySummary.generatePrintCommand(date);
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("shoppingList")){
								StarPOSShoppingList starPosShoppingList = new StarPOSShoppingList(this);
								ArrayList<Byte> command = starPosShoppingList.generatePrintCommand();
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("openAR")){
								StarPOSOpenAR starPosopenAR = new StarPOSOpenAR(this,summaryOnlyState);
								ArrayList<Byte> command  = starPosopenAR.generatePrintCommand();
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
						}
						else if(BtAddr.equalsIgnoreCase(myPreferences.getMobilePrinterMacAddress())){
							String newPrinterName = "BT:"+BtAddr;
							portSetting = getPortSettingsOption(newPrinterName,true);
							printerStatus.setText("Printing process started...");
							
							if(jobType.trim().equalsIgnoreCase("orderReceipt")){
								StarMobileOrderReceipt starOrderRecipt  = new StarMobileOrderReceipt(this);
								ArrayList<Byte> command  = starOrderRecipt.generatePrintCommand(company, customer, shipto, cartId);
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("paymentReceipt")){
								StarMobileARPaymentReceipt starARPaymentReceipt = new StarMobileARPaymentReceipt(this);
								ArrayList<Byte> command  = starARPaymentReceipt.generatePrintCommand(company, customer, batchId);
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("dailySummary")){
								StarMobileDailySummary starMobileDailySummary = new StarMobileDailySummary(this);
								ArrayList<Byte> command  = starMobileDailySummary.generatePrintCommand(date);
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("shoppingList")){
								StarMobileShoppingList starMobileShoppingList = new StarMobileShoppingList(this);
								ArrayList<Byte> command  = starMobileShoppingList.generatePrintCommand();
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
							else if(jobType.trim().equalsIgnoreCase("openAR")){
								StarMobileOpenAR starMobileOpenAR = new StarMobileOpenAR(this,summaryOnlyState);
								ArrayList<Byte> command  = starMobileOpenAR.generatePrintCommand();
								byte[] commandToSendToPrinter = convertFromListByteArrayTobyteArray(command);
								startPOSPrintingJob(portSetting, newPrinterName, commandToSendToPrinter, this);
							}
						}
					}
				}
				else {
					printerStatus.setText("Printer not Selected!");
				}
			break;
		}
	}

	/**
	 * Runs from the handler after the connected message. Only payment and order receipts print
	 * over this connection, after which the activity finishes and onDestroy disconnects. A swipe
	 * job keeps the connection open and waits for a what-2 message; other job types do nothing
	 * here.
	 */
	private void startMobilePrinting() {
		if (jobType.equalsIgnoreCase("paymentReceipt")) {
			printerStatus.setText("Printing process started...");
			ARPaymentReceipt aRPaymentReceipt = new ARPaymentReceipt(this);
			// Takes its values straight from the extras rather than from the fields; both hold the
			// same strings set in onCreate.
			aRPaymentReceipt.print(bundle.getString("company"),
					bundle.getString("customerId"),
					bundle.getString("batchId"));
			printerStatus.setText("Printing process is now complete");
			finish();
		} else if (jobType.equalsIgnoreCase("orderReceipt")) {
			printerStatus.setText("Printing process started...");
			OrderReceipt orderReceipt = new OrderReceipt(this);
			orderReceipt.print(bundle.getString("company"),
					bundle.getString("customerId"),
					bundle.getString("shiptoId"),
					bundle.getString("cartId"));
			printerStatus.setText("Printing process is now complete");
			finish();
		} else if (jobType.equalsIgnoreCase("swipeCreditCard")) {
			printerStatus.setText("Printer is now connected, please swipe your credit card now !");
		}
	}

	/**
	 * This function is to retrieve credit card info
	 * 
	 * @param bundle
	 *            the card reader data
	 */
	private void collectSwipeData(Bundle bundle) {
		// The reader's keys are msr_track1 to msr_track3.
		mTrack1Data = bundle.getByteArray("msr_track1");
		mTrack2Data = bundle.getByteArray("msr_track2");
		mTrack3Data = bundle.getByteArray("msr_track3");

		// Only track 2 ends the swipe. Track 1 or track 3 alone keeps the activity waiting. The
		// caller gets the reader's tracks as they came, under the same keys.
		if (mTrack2Data != null) {
			Log.v(LOG_TAG, "track 2 data received");
			setResult(RESULT_OK, new Intent().putExtras(bundle));
			finish();
		}

	}
	
	
	
	/**
	 * Unboxes each element in order, so a list of size n gives an array of n bytes and an empty
	 * list gives an empty array. A null element throws a NullPointerException during unboxing.
	 */
	public static byte[] convertFromListByteArrayTobyteArray(List<Byte> ByteArray) {
		byte[] byteArray  = new byte[ByteArray.size()];
		for(int index = 0; index<byteArray.length;index ++){
			byteArray[index] = ByteArray.get(index);
		}
		return byteArray;
	}
	
	
	/**
	 * Builds the StarIO settings string. The prefix test ignores case, so "bt:..." also matches.
	 * Mobile gives "mini;l", non-mobile gives ";l", and a name without the "BT:" prefix gives ""
	 * in both cases.
	 */
	public static String getPortSettingsOption(String portName,boolean isMobile) {
		String portSettings = "";
		if(isMobile){
			if (portName.toUpperCase().startsWith("BT:")) {
				portSettings += "mini";
				portSettings += ";l";
			}
		}
		else{
			if (portName.toUpperCase().startsWith("BT:")) {
				portSettings += "";
				portSettings += ";l";
			}
		}
		return portSettings;
	}
	
	/**
	 * Called on the UI thread, it starts itself again on a new thread and returns, because the job
	 * can block for the 10000 ms open timeout plus the 30000 ms end-block wait. The status texts
	 * are posted back to the UI thread.
	 */
	public static void startPOSPrintingJob(final String portSettings,final String portName, final byte[] commandToSendToPrinter, final Context context) {
		// On the worker thread the re-entrant call sees a different looper and falls through to
		// the port work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread() {
				@Override
				public void run() {
					startPOSPrintingJob(portSettings, portName, commandToSendToPrinter, context);
				}
			}.start();
			return;
		}
		StarIOPort port = null;
		Log.v(LOG_TAG, "port name " + portName + " port setting " + portSettings);
		try {
			// Waits up to 10000 ms to open. On failure it throws with port still null, and the
			// catch uses that null to choose the timeout message.
			port = StarIOPort.getPort(portName, portSettings, 10000, context);

			Log.v(LOG_TAG,
					"port Name = " + port.getPortName().toString()
							+ "port Setting = "
							+ port.getPortSettings().toString());

			try {
				// A short pause after opening; an interruption is ignored and the job goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				//
			}

			/*
			 * Using Begin / End Checked Block method When sending large amounts
			 * of raster data, commands can be sent to the printer faster than
			 * the printer can process them. In this case, the application needs
			 * to wait for the printer to catch up. Therefore, use a Begin /End
			 * Checked Block Method and retrieve the printer status. During this
			 * time,. it will wait until the print has finished before sending
			 * the next command data.
			 */
			StarPrinterStatus status = port.beginCheckedBlock();

			// Checked before any bytes are written, so an offline printer gets no data; the
			// exception is handled by the catch below.
			if (true == status.offline) {
				throw new StarIOPortException("Printer is offline");
			}
			showStatus("Printing process started...");
			port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
			// Shown once the write returns, before endCheckedBlock confirms the printout. A later
			// cover, paper or offline error replaces this text.
			showStatus("Printing process is now complete");

			// endCheckedBlock may wait this long for the printer to finish the job.
			port.setEndCheckedBlockTimeoutMillis(30000);// 30000mS!!!

			status = port.endCheckedBlock();

			// Only the first failing condition is reported, in the order cover, then paper, then
			// offline.
			if (true == status.coverOpen) {
				throw new StarIOPortException("Printer cover is open");
			} else if (true == status.receiptPaperEmpty) {
				throw new StarIOPortException("Receipt paper is empty");
			} else if (true == status.offline) {
				throw new StarIOPortException("Printer is offline");
			}

		} catch (StarIOPortException e) {
			e.printStackTrace();
			String msg = e.getMessage();
			// A null port means getPort itself failed, so the library message is replaced by a
			// timeout text; otherwise the library message is shown.
			if (port == null) {
				showStatus("Fail to connect printer within the timeout period.");
			} else {
				showStatus(msg);
			}
			Log.v(LOG_TAG, "exception is " + e.getMessage());
		} finally {
			// The port is released on both success and failure; an error while releasing is
			// ignored.
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e) {
				}
			}
		}
	}
	
	
	/** Sets the status text on the UI thread, for the print job running on its own thread. */
	private static void showStatus(final String text) {
		// A new main-looper handler is made per call, so the text is always set on the UI thread,
		// whichever thread calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				printerStatus.setText(text);
			}
		});
	}
	
	/**
	 * Once we know the port address and the port settings,
	 * We will open the port.
	 * Called on the UI thread, it starts itself again on a new thread and returns, as
	 * startPOSPrintingJob does; the job goes on after the calling screen finishes.
	 * @param portSettings
	 * @param portName
	 * @param commandToSendToPrinter
	 * @param context
	 */
	public static void startPOSOpenCashDrawerJob(final String portSettings,final String portName, final byte[] commandToSendToPrinter, final Context context) {
		// Follows the same open, check, write and end-check sequence as startPOSPrintingJob, but
		// posts no status texts; failures are only logged.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread() {
				@Override
				public void run() {
					startPOSOpenCashDrawerJob(portSettings, portName, commandToSendToPrinter, context);
				}
			}.start();
			return;
		}
		StarIOPort port = null;
		Log.v(LOG_TAG, "port name " + portName + " port setting " + portSettings);
		try {
			// Uses the same 10000 ms open timeout as the print job.
			port = StarIOPort.getPort(portName, portSettings, 10000, context);

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				//
			}

			/*
			 * Using Begin / End Checked Block method When sending large amounts
			 * of raster data, commands can be sent to the printer faster than
			 * the printer can process them. In this case, the application needs
			 * to wait for the printer to catch up. Therefore, use a Begin /End
			 * Checked Block Method and retrieve the printer status. During this
			 * time,. it will wait until the print has finished before sending
			 * the next command data.
			 */
			StarPrinterStatus status = port.beginCheckedBlock();

			if (true == status.offline) {
				throw new StarIOPortException("Printer is offline");
			}

			port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

			port.setEndCheckedBlockTimeoutMillis(30000);// 30000mS!!!

			status = port.endCheckedBlock();

			if (true == status.coverOpen) {
				throw new StarIOPortException("Printer cover is open");
			} else if (true == status.receiptPaperEmpty) {
				throw new StarIOPortException("Receipt paper is empty");
			} else if (true == status.offline) {
				throw new StarIOPortException("Printer is offline");
			}

		} catch (StarIOPortException e) {
			e.printStackTrace();
			// Only the log line below records the message.
			e.getMessage();
			Log.v(LOG_TAG, "exception is " + e.getMessage());
		} finally {
			if (port != null) {
				try {
					StarIOPort.releasePort(port);
				} catch (StarIOPortException e) {
				}
			}
		}
	}
	
	
	private void displayPrinterList(){
		// Null when the device has no Bluetooth, in which case the spinner gets no adapter or
		// listener.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null){
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		
		
		 ArrayList<String> items = new ArrayList<String>();
		 final ArrayList<String> macAddresStrings = new ArrayList<String>();
		 final ArrayList<String> portNameStrings = new ArrayList<String>();
		 
		 // Row 0 is a prompt with an empty address and name. The three lists are filled in step,
		 // so a spinner position indexes all of them.
		 items.add("Please choose your printer");
		 macAddresStrings.add("");
		 portNameStrings.add("");
		 for(BluetoothDevice device : pairedDevices){
			 // Each row shows the address followed by the device name in parentheses.
			 items.add(device.getAddress()+" ("+device.getName()+")");
			 macAddresStrings.add(device.getAddress());
			 portNameStrings.add(device.getName());
		 }
		 
		 printerAdapter = new ArrayAdapter<String>(ZebraPrinterActivity.this, android.R.layout.simple_list_item_1, items);
		 printersList.setAdapter(printerAdapter);
		 
		 printersList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			   printerStatus.setText("");
			   // Picking the prompt row stores empty strings, which the PrintBtn path then treats
			   // as no printer selected.
			   myPreferences.setPrinterMacAddress(macAddresStrings.get(arg2));
			   myPreferences.setPrinterPortName(portNameStrings.get(arg2));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		 });
		 
		}
		else{
			Log.v(LOG_TAG,"not support");
		}
	}
}
