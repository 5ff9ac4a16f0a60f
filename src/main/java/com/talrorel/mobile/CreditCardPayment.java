/*
 * Takes a credit card payment toward a balance passed in the launching intent. The card is either
 * typed in or swiped through a uniMag reader. An authorization request goes to a background
 * service by intent, and the service's broadcast reply comes back to the inner receiver. On
 * success, that receiver saves a masked Deposit and adds the amount to the daily credit total.
 * When offline processing is enabled and switched on, the typed card details are saved with an
 * offline flag and the screen closes without authorizing. The paymentSubmit flag lets only one
 * authorization request be outstanding at a time. The cardType and refId fields, set when a
 * request is sent, are reused when its reply is saved.
 */
package com.talrorel.mobile;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.DailyOrderSummary;
import com.talrorel.mobile.objects.Deposit;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.DailyOrderSummaryDb;
import com.talrorel.mobile.util.DepositDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.PaymentTypeDb;
import com.talrorel.mobile.util.S2kUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for reader events, the swipe switch, text edits on three fields
 * and Enter on the security code field, so all of those callbacks share the fields below.
 */
public class CreditCardPayment extends Activity implements uniMagReaderMsg, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnKeyListener {
    private static final String LOG_TAG = "CreditCardPayment";
    private PaymentTypeDb paymentTypeDb;
    private AccountDb accountDb;
    private DepositDb depositDb;
    private DailyOrderSummaryDb dailyOrderSummaryDb;
    /**
     * Parsed from the "balance" extra, then shown as the amount due and used as the starting
     * tender amount.
     */
    private double balance;
    private TextView balanceDue, cardNumberText, expMonthText, expYearText, cvvText;
    private TextView swipeMsg;
    private TextView validationMsg;
    private TextView cardReaderStatus;
    private TextView internetMsg;
    private Button doneBtn;
    private Switch swipeSwitch;
    private Spinner cardTypeSpinner, expireMonth, expireYear;
    private SimpleCursorAdapter cardTypeAdapter;
    private EditText tenderAmt;
    private EditText cardNumber;
    private EditText cvv;
    /**
     * Formats amounts with exactly two decimals, so 5 becomes "5.00" and 3.5 becomes "3.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private uniMagReader.ReaderType readerType = uniMagReader.ReaderType.UM_OR_PRO;
    private uniMagReader myUniMagReader = null;
    /**
     * Latest swipe as text, set by onReceiveMsgCardData and read later by
     * getLastFourDigitsFromSwipe when the approved payment is saved.
     */
    private String strMsrData = null;
    private byte[] msrData = null;
    /**
     * Set and cleared by the connect and disconnect callbacks; only used to choose which timeout
     * message to show.
     */
    private boolean cardReaderConnect = false;
    private String serviceURL;
    private String sessionId;
    private MyRequestReceiver myWebRequestReceiver;
    /**
     * Broadcast action read from resources; the receiver below only hears broadcasts with this
     * action.
     */
    private String PROCESS_RESPONSE = "";
    private Account account;
    private MyPreferences myPreferences;
    private String cardType;
    /**
     * Generated when each request is sent or offline payment is saved; it goes out as "cartId" and
     * is stored as the deposit reference, so it must not change between sending a request and
     * saving its approval.
     */
    private String refId;
    /**
     * True means the next creditCardAuthorization call may send. It is set by
     * creditCardInfoCapture and by the receiver after a reply, and cleared once a request is sent,
     * so a second request is not sent while one is pending.
     */
    private boolean paymentSubmit;
    private boolean allowOfflineCreditCard;
    private Switch offlineProcessSwitch;
    private TextView offlineProcessText;
    private TextView processText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Allow to run the service in UI thread.

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.credit_card_payment);

        // Any case of "True", with surrounding spaces ignored, enables offline processing; every
        // other value disables it.
        allowOfflineCreditCard = getResources().getString(R.string.allowOfflineCreditCard).trim()
                .equalsIgnoreCase("True");

        // Get the balance passed in
        Bundle extras = getIntent().getExtras();
        // The intent must carry a "balance" string extra that parses as a number, otherwise
        // parseDouble throws and the activity does not start.
        balance = Double.parseDouble(extras.getString("balance"));

        // Get session data from preferences
        myPreferences = new MyPreferences(this);
        sessionId = myPreferences.getSessionId();
        serviceURL = myPreferences.getServiceUrl();

        // Set up webService and register Receiver
        PROCESS_RESPONSE = getBaseContext().getResources().getString(
                R.string.serviceResponse);
        // Replies from the web service arrive as broadcasts with this action; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myWebRequestReceiver = new MyRequestReceiver();
        S2kUtility.registerResponseReceiver(this, myWebRequestReceiver, filter);

        // Open all Datebases
        openDatabases();

        // Get account from session
        account = S2kUtility.getAccount(this, accountDb);

        // Must precede the network check below, which uses swipeSwitch and internetMsg assigned
        // here.
        viewSetup();

        // Check Internet connection
        if(!S2kUtility.isNetworkAvailable(this))
        {
            // disable swipeCard switch function
            swipeSwitch.setChecked(false);
            // With the switch disabled, typed entry is the only capture path when the screen opens
            // without a connection.
            swipeSwitch.setEnabled(false);
            // display internet message
            internetMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
        closeDatabases();
        this.unregisterReceiver(myWebRequestReceiver);
        // Stops any pending swipe and releases the reader so it no longer calls back into a
        // destroyed activity.
        if (myUniMagReader != null) {
            myUniMagReader.unregisterListen();
            myUniMagReader.stopSwipeCard();
            myUniMagReader.release();
        }
    }

    /**
     * Binds every view, fills both spinners, applies the offline setting and attaches this
     * activity as listener; all later methods assume these fields are set.
     */
    private void viewSetup() {
        balanceDue = (TextView) findViewById(R.id.balanceDue);
        // A balance of 42.5 is shown as "$42.50".
        balanceDue.setText("$" + df.format(balance));
        tenderAmt = (EditText) findViewById(R.id.tenderAmt);
        swipeSwitch = (Switch) findViewById(R.id.swipe);
        cardTypeSpinner = (Spinner) findViewById(R.id.cardType);
        cardNumber = (EditText) findViewById(R.id.cardNumber);
        expireMonth = (Spinner) findViewById(R.id.expiryMonth);
        expireYear = (Spinner) findViewById(R.id.expiryYear);
        cvv = (EditText) findViewById(R.id.securityCode);
        processText = (TextView) findViewById(R.id.textView10);
        // Stays hidden until creditCardAuthorization sends a request, and is hidden again when the
        // reply arrives.
        processText.setVisibility(View.INVISIBLE);

        // The tender starts at the full balance; the user can edit it, and the edited value is
        // what gets authorized and saved.
        tenderAmt.setText(df.format(balance));

        cvvText = (TextView) findViewById(R.id.textView9);
        expMonthText = (TextView) findViewById(R.id.textView7);
        expYearText = (TextView) findViewById(R.id.textView8);
        cardNumberText = (TextView) findViewById(R.id.textView6);
        doneBtn = (Button) findViewById(R.id.submit);
        cardReaderStatus = (TextView) findViewById(R.id.cardReaderStatus);
        swipeMsg = (TextView) findViewById(R.id.swipeMessage);
        validationMsg = (TextView) findViewById(R.id.validationMsg);
        validationMsg.setVisibility(View.INVISIBLE);
        internetMsg = (TextView) findViewById(R.id.InternetMsg);
        internetMsg.setVisibility(View.INVISIBLE);

        offlineProcessText = (TextView) findViewById(R.id.offlineCreditSwitchText);
        offlineProcessSwitch = (Switch) findViewById(R.id.offlineCreditSwitch);
        // The offline switch is only shown when the resource setting allows it; onCheckedChanged
        // repeats this rule when toggling swipe mode.
        if (!allowOfflineCreditCard) {
            offlineProcessSwitch.setVisibility(View.INVISIBLE);
            offlineProcessText.setVisibility(View.INVISIBLE);
        } else {
            offlineProcessSwitch.setVisibility(View.VISIBLE);
            offlineProcessText.setVisibility(View.VISIBLE);
        }

        // One TextWatcher serves three fields, so afterTextChanged runs on edits to any of them
        // even though it only reads tenderAmt.
        swipeSwitch.setOnCheckedChangeListener(this);
        tenderAmt.addTextChangedListener(this);
        cvv.addTextChangedListener(this);
        cardNumber.addTextChangedListener(this);
        // Enter on the security code field submits the form, handled in onKey.
        cvv.setOnKeyListener(this);

        displayCardType();
        displayExpiryYear();
    }

    /**
     * When the company has payment types, a cursor adapter shows each row's "description", and the
     * open cursor stays with the adapter; later code reads the selected row's "type" column. With
     * no rows, the cursor is closed and cardTypeAdapter stays null, which checkButtonOnClick and
     * creditCardAuthorization report as "card type is required".
     */
    private void displayCardType() {
        Cursor cursor = paymentTypeDb.getAll(myPreferences.getCompany());

        if(cursor.getCount() > 0)
        {
            String from[] = new String[] { "description" };
            int to[] = new int[] { android.R.id.text1 };
            // Now create an simple cursor adapter and set it to display
            cardTypeAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor,
                    from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            cardTypeAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cardTypeSpinner.setAdapter(cardTypeAdapter);
        }
        else
        {
            cursor.close();
        }
    }

    private void displayExpiryYear() {
        // Offers the current year and the four after it; a current year Y gives Y, Y+1, Y+2, Y+3
        // and Y+4.
        int currentYear = Integer.parseInt(this.getCurrentYear());
        List<String> list = new ArrayList<>();
        // display the next five years
        for (int i = 0; i < 5; i++) {
            // Post-increment adds the current value, then advances it for the next pass.
            list.add(String.valueOf(currentYear++));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expireYear.setAdapter(dataAdapter);
    }

    // get current year
    private String getCurrentYear()
    {
        // Locale.US keeps the digits ASCII, so Integer.parseInt in displayExpiryYear can read the
        // result.
        DateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.US);
        String currentYear = dateFormat.format(System.currentTimeMillis());
        return currentYear;
    }

    // open all tables
    private void openDatabases()
    {
        // Each helper is opened here and closed in closeDatabases; every database call in this
        // class happens between the two.
        paymentTypeDb = new PaymentTypeDb(getBaseContext());
        paymentTypeDb.open();

        accountDb = new AccountDb(getBaseContext());
        accountDb.open();

        depositDb = new DepositDb(getBaseContext());
        depositDb.open();

        dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
        dailyOrderSummaryDb.open();
    }

    // close all tables
    private void closeDatabases()
    {
        paymentTypeDb.close();
        accountDb.close();
        depositDb.close();
        dailyOrderSummaryDb.close();
    }

    /**
     * Handles both the submit and cancel buttons, telling them apart by view id.
     */
    public void checkButtonOnClick(View v) {
        int buttonViewId = v.getId();
        if (buttonViewId == R.id.submit) {
            // check if all info are entered
            String tenderText = tenderAmt.getText().toString().trim();
            // A lone "." or "-" is rejected here because Double.parseDouble would throw on it when
            // the tender is later formatted or saved.
            if(tenderText.isEmpty() || tenderText.equals(".") || tenderText.equals("-"))
            {
                // Checks run in order and stop at the first missing field, so only one message
                // shows and that field gets focus.
                tenderAmt.requestFocus();
                validationMsg.setText("Tender amount is required");
                validationMsg.setVisibility(View.VISIBLE);
            }
            else if(cardNumber.getText().toString().trim().isEmpty())
            {
                cardNumber.requestFocus();
                validationMsg.setText("card number is required");
                validationMsg.setVisibility(View.VISIBLE);
            }
            else if(cvv.getText().toString().trim().isEmpty())
            {
                cvv.requestFocus();
                validationMsg.setText("security code is required");
                validationMsg.setVisibility(View.VISIBLE);
            }
            else if(cardTypeAdapter == null)
            {
                validationMsg.setText("card type is required");
                validationMsg.setVisibility(View.VISIBLE);
            }
            else {
                // process payment info
                creditCardInfoCapture();
            }
        } else if (buttonViewId == R.id.cancel) {
            // The reader is released before closing so it stops listening for swipes.
            if(swipeSwitch.isChecked()){
                // disconnect card reader
                cancelUniMagReader();
            }
            // cancel and close this screen
            finish();
        }
    }

    // initialize card reader
    private void cardReaderInitialization() {

        // Any earlier reader is released first, so only one instance is ever registered as a
        // listener.
        if (myUniMagReader != null) {
            myUniMagReader.unregisterListen();
            myUniMagReader.release();
            myUniMagReader = null;
        }
        myUniMagReader = new uniMagReader(this, this, readerType);
        if (myUniMagReader != null) {
            myUniMagReader.registerListen();
            // The default configuration is copied from raw resources to internal storage; if the
            // copy fails or the file is absent, a null path is passed instead.
            String fn = this.getConfigurationFileFromRaw();// use default config
            // XML file
            if(!this.isFileExist(fn))
            {
                fn = null;
            }
            myUniMagReader.setXMLFileNameWithPath(fn);

            try {
                myUniMagReader.loadingConfigurationXMLFile(true);
                Log.v(LOG_TAG, "card reader initial good");

            } catch (Exception e) {
                // On a configuration failure the reader is released and set to null, so later
                // startSwipeCard calls are skipped by their null checks.
                cardReaderStatus.setText("Your tablet model is not supported yet");
                if (myUniMagReader != null) {
                    myUniMagReader.unregisterListen();
                    myUniMagReader.release();
                    myUniMagReader = null;
                }
            }
        }
    }

    private String getConfigurationFileFromRaw()
    {
        return  this.getXMLFileFromRaw("idt_unimagcfg_default.xml");
    }

    // get the cardReader configuration file
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private String getXMLFileFromRaw(String fileName)
    {
        String fileNameWithPath = fileName;
        try
        {
            InputStream in=this.getResources().openRawResource(R.raw.idt_unimagcfg_default);
            // Sizes the buffer from available() and copies the whole resource into memory before
            // writing it out.
            int length = in.available();
            byte [] buffer =new byte[length];
            in.read(buffer);
            in.close();


            // Deletes any earlier copy, then writes a fresh one privately in the app's files
            // directory.
            this.deleteFile(fileNameWithPath);
            FileOutputStream fout = this.openFileOutput(fileNameWithPath, MODE_PRIVATE);
            fout.write(buffer);
            fout.close();

            File fileDir = this.getFilesDir();
            // The parent path plus the directory's own name rebuilds the files directory path, and
            // the file name is appended to it.
            fileNameWithPath  = fileDir.getParent() + java.io.File.separator + fileDir.getName();
            fileNameWithPath += java.io.File.separator + "idt_unimagcfg_default.xml";
        }
        catch(Exception e)
        {
            e.printStackTrace();
            fileNameWithPath = null;
        }
        return fileNameWithPath;
    }

    //check config file exist or not
    private boolean isFileExist(String fn)
    {
        // A null name counts as not existing, so a failed copy leads to a null configuration path.
        boolean ret = false;

        if(fn != null)
        {
            File f  = new File(fn);
            if(f.exists())
            {
                ret = true;
            }
        }

        return ret;
    }

    // grant the reader's permission requests of types 0, 1, 2 and 4
    @Override
    public boolean getUserGrant(int type, String message) {
        // Any other type is refused; the message is only logged.
        boolean granted;
        Log.d("Demo Info >>>>> getUserGrant:", message);
        switch (type) {
            case 0:
                granted = true;
                break;
            case 1:
                granted = true;
                break;
            case 2:
                granted = true;
                break;
            case 4:
                granted = true;
                break;
            default:
                granted = false;
                break;
        }
        return granted;
    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        Log.v(LOG_TAG, "auto config done");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progress) {
        Log.v(LOG_TAG, "auto config process1");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue,
                                               double second, String message) {
        Log.v(LOG_TAG, "auto config process2");
    }

    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        // data starting with "%E" is a swipe error
        if (cardData.length > 5 && cardData[0] == '%'
                && cardData[1] == 'E') {
            cardReaderStatus.setText("Swipe error. Please try again.");
            if (myUniMagReader != null) {
                myUniMagReader.startSwipeCard();
            }
        } else {

            // The flag bit is either 0 or 0x04, so one of these two branches always runs and
            // strMsrData ends up holding this swipe.
            byte byteTrack1 = (byte) (flagOfCardData & 0x04);
            if (byteTrack1 == 0) {
                strMsrData = new String(cardData);
            }
            byte byteTrack2 = (byte) (flagOfCardData & 0x04);
            if (byteTrack2 == 0x04) {
                strMsrData = new String(cardData);
            }
            msrData = new byte[cardData.length];
            System.arraycopy(cardData, 0, msrData, 0, cardData.length);

            Log.v(LOG_TAG, "credit card data received");
            // check swipe card data again
            boolean ret = this.getTrack2DataFromSwipeData(strMsrData);
            if(!ret)
            {
                cardReaderStatus.setText("Swipe error. Please try again.");
                if (myUniMagReader != null) {
                    myUniMagReader.startSwipeCard();

                }
            }
            else
            {
                // submit Credit Card info to MyWebService
                creditCardAuthorization(strMsrData);
                Log.v(LOG_TAG, "credit card data submitted");
            }
        }
    }

    // capture track2 data
    private boolean getTrack2DataFromSwipeData(String track)
    {
        boolean ret = false;
        int start = track.indexOf(";");
        int end = track.lastIndexOf("?");

        if (start >= 0 && end >= 0) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
        Log.v(LOG_TAG, "receive command result");
    }

    @Override
    public void onReceiveMsgConnected() {
        // Connecting the reader calls creditCardInfoCapture, which arms the first swipe in swipe
        // mode and also allows one new authorization.
        cardReaderConnect = true;
        Log.v(LOG_TAG, "card reader connected");
        cardReaderStatus.setText("");
        creditCardInfoCapture();
    }

    @Override
    public void onReceiveMsgDisconnected() {
        cardReaderConnect = false;
        Log.v(LOG_TAG, "card reader disconnected");
    }

    @Override
    public void onReceiveMsgFailureInfo(int arg0, String arg1) {

    }

    @Override
    public void onReceiveMsgProcessingCardData() {

    }

    @Override
    @Deprecated
    public void onReceiveMsgSDCardDFailed(String arg0) {

    }

    @Override
    public void onReceiveMsgTimeout(String timeout) {
        // The message depends on whether the reader ever reported a connection; the swipe is
        // re-armed in both cases.
        if (cardReaderConnect) {
            cardReaderStatus.setText("Time out, please swipe your card again.");

        } else {
            cardReaderStatus.setText("Time out, please check your reader connection.");
        }
        if (myUniMagReader != null) {
            myUniMagReader.startSwipeCard();

        }
        Log.v(LOG_TAG, "time out message " + timeout);

    }

    @Override
    public void onReceiveMsgToCalibrateReader() {

    }

    @Override
    public void onReceiveMsgToConnect() {
        cardReaderStatus.setText("Powering up uniMag...");
        swipeMsg.setText("");
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        // An empty tender shows "$" with no amount; "12.5" shows "Order Total is $12.50, please
        // swipe your card."
        String actualTenderAmt = "";

        if (!tenderAmt.getText().toString().trim().equals("")) {
            actualTenderAmt = df.format(Double.parseDouble(tenderAmt.getText()
                    .toString().trim()));
        }
        swipeMsg.setText("Order Total is $" + actualTenderAmt
                + ", please swipe your card.");
    }

    // Process credit card info
    private void creditCardInfoCapture()
    {
        // Set first so the creditCardAuthorization call reached from here, directly or through a
        // later swipe, is allowed to send.
        paymentSubmit = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(CreditCardPayment.this);

        // check network connection
        if(this.swipeSwitch.isChecked())
        {
            // swipe capture
            if (S2kUtility.isNetworkAvailable(CreditCardPayment.this)) {
                // If the reader failed to initialize, nothing happens and no message is shown.
                if (myUniMagReader != null) {
                    myUniMagReader.startSwipeCard();
                }
            }
            else
            {
                // no networkConnection
                builder.setMessage("No network connection, please check your internet connection.")
                        .setPositiveButton("OK", null);
                builder.create().show();
            }
        }
        else if(allowOfflineCreditCard) {
            if (offlineProcessSwitch.isChecked()) {
                // No network check and no authorization on this path; the screen closes right
                // after saving.
                submitOfflineProcessPayment();
                this.finish();
            } else if (S2kUtility.isNetworkAvailable(CreditCardPayment.this)) {
                creditCardAuthorization("");
            } else {
                // no networkConnection
                builder.setMessage("No network connection, please check your internet connection.")
                        .setPositiveButton("OK", null);
                builder.create().show();
            }
        }
        else if(S2kUtility.isNetworkAvailable(CreditCardPayment.this))
        {
            creditCardAuthorization("");
        }
        else
        {
            // no networkConnection
            builder.setMessage("No network connection, please check your internet connection.")
                    .setPositiveButton("OK", null);
            builder.create().show();
        }

    }

    // invoke MyWebService intent service
    private void creditCardAuthorization(String trackData) {
        // check if credit card authorization submitted
        if(paymentSubmit)
        {
            Log.v(LOG_TAG, "Credit Card Authorization");

            if (cardTypeAdapter == null) {
                validationMsg.setText("card type is required");
                validationMsg.setVisibility(View.VISIBLE);
                return;
            }

            // getColumnIndexOrThrow throws IllegalArgumentException if the payment type rows have
            // no "type" column.
            Cursor cursor = (Cursor)cardTypeAdapter.getItem(cardTypeSpinner.getSelectedItemPosition());
            cardType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            // A new reference for each request; the approved deposit later stores this same value.
            refId = S2kUtility.generateCartId();
            // run service to process credit Card payment
            Intent msgIntent = new Intent();
            // Addresses the service by explicit class name inside this package.
            msgIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MyWebService"));
            msgIntent.putExtra("requestType", "cardAuthorization");
            msgIntent.putExtra("requestURL", serviceURL);
            msgIntent.putExtra("sessionId", sessionId);
            msgIntent.putExtra("company", account.getCompany());
            msgIntent.putExtra("customerId", account.getCustomer());
            msgIntent.putExtra("name", account.getCname());
            msgIntent.putExtra("address", account.getCaddress1());
            msgIntent.putExtra("zip", account.getCzip());
            msgIntent.putExtra("sale", "");
            msgIntent.putExtra("paymentType", cardType);
            // Card number, expiry and security code are read from the fields even in swipe mode,
            // where those fields are hidden.
            msgIntent.putExtra("cardNumber", cardNumber.getText().toString().trim());
            // Expiry is the year text followed by the month text, with no separator.
            msgIntent.putExtra("expiryDate", expireYear.getSelectedItem().toString()
                    + expireMonth.getSelectedItem().toString());
            msgIntent.putExtra("cvv2", cvv.getText().toString().trim());

            // Track data is only sent in swipe mode; typed payments send an empty string.
            if (swipeSwitch.isChecked()) {
                msgIntent.putExtra("swipeData", trackData);
            } else {
                msgIntent.putExtra("swipeData", "");
            }

            String actualTenderAmt = "";

            if (!tenderAmt.getText().toString().trim().equals("")) {
                // The amount always goes out with two decimals, so "7" is sent as "7.00"; an empty
                // tender sends "".
                actualTenderAmt = df.format(Double.parseDouble(tenderAmt
                        .getText().toString().trim()));
            }
            msgIntent.putExtra("amount", actualTenderAmt);
            msgIntent.putExtra("cartId", refId);
            startService(msgIntent);

            processText.setText("Authorization processing...");
            processText.setVisibility(View.VISIBLE);
            paymentSubmit = false;
        }
    }

    // submit a credit card payment to Deposit table
    private void submitCreditCardPayment()
    {
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setPaymentType("Credit Card");
        double actualTenderAmt = Double.parseDouble(tenderAmt.getText().toString().trim());
        // A zero tender saves nothing and leaves the daily summary unchanged.
        if(actualTenderAmt != 0) {
            deposit.setTenderAmt(actualTenderAmt);
            deposit.setCardType(cardType);

            if (swipeSwitch.isChecked()) {
                // The masked swipe number fills both the card number and last-four fields.
                deposit.setCardNumber(getLastFourDigitsFromSwipe());
                deposit.setExpDate("");
                deposit.setCvv("");
                deposit.setLast4Digits(getLastFourDigitsFromSwipe());
            } else {
                deposit.setCardNumber(getLastFourDigitsFromCreditCard());
                deposit.setExpDate(expireYear.getSelectedItem().toString()
                        + expireMonth.getSelectedItem().toString());
                deposit.setCvv("");
                deposit.setLast4Digits(getLastFourDigitsFromCreditCard());
            }
            deposit.setRefNumber(refId);
            depositDb.submitPayment(deposit);
            updateDailySalesSummary(actualTenderAmt);
        }
    }

    // save a credit card payment to be processed offline
    private void submitOfflineProcessPayment() {
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setPaymentType("Credit Card");
        double actualTenderAmt = Double.parseDouble(tenderAmt.getText().toString().trim());
        if(actualTenderAmt != 0) {
            deposit.setTenderAmt(actualTenderAmt);
            Cursor cursor = (Cursor) cardTypeAdapter.getItem(cardTypeSpinner.getSelectedItemPosition());
            cardType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            deposit.setCardType(cardType);

            deposit.setCardNumber(cardNumber.getText().toString().trim());
            deposit.setLast4Digits(getLastFourDigitsFromCreditCard());
            deposit.setExpDate(expireYear.getSelectedItem().toString()
                    + expireMonth.getSelectedItem().toString());
            deposit.setCvv(cvv.getText().toString().trim());

            // Generate refId for deposit
            refId = S2kUtility.generateCartId();
            deposit.setRefNumber(refId);
            deposit.setOfflineProcess("Y");
            depositDb.submitPayment(deposit);
            updateDailySalesSummary(actualTenderAmt);
        }
    }

    // get last four digits of card number from credit card number entered
    private String getLastFourDigitsFromCreditCard()
    {
        String newString = "";
        String myCardNumber = cardNumber.getText().toString().trim();
        if(myCardNumber.length() > 4)
        {
            newString = "************" + myCardNumber.substring(myCardNumber.length() - 4);
        }
        return newString;
    }

    // get last four digits of card number from swipe credit card
    private String getLastFourDigitsFromSwipe()
    {
        String newString = "";
        int endIndex = strMsrData.lastIndexOf("=");
        String creditCardNo = strMsrData.substring(0, endIndex);
        if(creditCardNo.length() > 4)
        {
            newString = "************" + creditCardNo.substring(creditCardNo.length() - 4);
        }
        return newString;
    }

    // daily sales summary
    private void updateDailySalesSummary(double amount)
    {
        // get date
        String date = S2kUtility.generateDailySummaryDate();
        DailyOrderSummary dailySummary = new DailyOrderSummary();
        dailySummary.setDate(date);
        dailySummary.setPaymentType("Credit Card");
        dailySummary.setOrderCreditTotal(amount);
        // update dailySummary table
        dailyOrderSummaryDb.updateOrderSummary(dailySummary);
    }

    // enable or disable swipeCard function
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            cardNumber.setVisibility(View.INVISIBLE);
            expireMonth.setVisibility(View.INVISIBLE);
            expireYear.setVisibility(View.INVISIBLE);
            cvv.setVisibility(View.INVISIBLE);
            cardNumberText.setVisibility(View.INVISIBLE);
            expMonthText.setVisibility(View.INVISIBLE);
            expYearText.setVisibility(View.INVISIBLE);
            cvvText.setVisibility(View.INVISIBLE);
            doneBtn.setVisibility(View.INVISIBLE);
            validationMsg.setVisibility(View.INVISIBLE);


            swipeMsg.setVisibility(View.VISIBLE);
            cardReaderStatus.setVisibility(View.VISIBLE);
            validationMsg.setVisibility(View.INVISIBLE);

            cardReaderStatus.setText("Intialize Card Reader...");
            if (allowOfflineCreditCard) {
                // hide offlineProcessSwitch
                offlineProcessSwitch.setVisibility(View.INVISIBLE);
                offlineProcessText.setVisibility(View.INVISIBLE);
            }
            cardReaderInitialization();
        }
        else
        {
            cardNumber.setVisibility(View.VISIBLE);
            expireMonth.setVisibility(View.VISIBLE);
            expireYear.setVisibility(View.VISIBLE);
            cvv.setVisibility(View.VISIBLE);
            cardNumberText.setVisibility(View.VISIBLE);
            expMonthText.setVisibility(View.VISIBLE);
            expYearText.setVisibility(View.VISIBLE);
            cvvText.setVisibility(View.VISIBLE);
            doneBtn.setVisibility(View.VISIBLE);

            swipeMsg.setVisibility(View.INVISIBLE);
            cardReaderStatus.setVisibility(View.INVISIBLE);

            if (allowOfflineCreditCard) {
                // display offlineProcessSwitch
                offlineProcessSwitch.setVisibility(View.VISIBLE);
                offlineProcessText.setVisibility(View.VISIBLE);
            }
            cancelUniMagReader();
        }
    }

    // cancel uniMag reader,
    private void cancelUniMagReader()
    {
        if (myUniMagReader != null) {
            myUniMagReader.unregisterListen();
            myUniMagReader.release();
            myUniMagReader = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        validationMsg.setVisibility(View.INVISIBLE);
        if(!tenderAmt.getText().toString().trim().equals(".") &&
                !tenderAmt.getText().toString().trim().equals("-"))
        {
            String actualTenderAmt = "";
            // change Msg for display
            if (!tenderAmt.getText().toString().trim().equals("")) {
                actualTenderAmt = df.format(Double.parseDouble(tenderAmt
                        .getText().toString().trim()));
            }
            swipeMsg.setText("Order Total is $" + actualTenderAmt + ", please swipe your card.");
        }
    }

    // submit on an "enter" key-down event
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only key-down counts, so one press submits once; Shift+Enter is passed on unhandled.
        if ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ))
        {
            if (event.isShiftPressed())
            {
                return false;
            }
            // Goes through the submit button so the same validation in checkButtonOnClick applies.
            doneBtn.performClick();
            return true;
        }

        return false;
    }

    // Broadcast Receiver
    private class MyRequestReceiver extends BroadcastReceiver {

        @Override
        // respond data from MyWebService
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String responseString = intent.getStringExtra("response");
            AlertDialog.Builder builder = new AlertDialog.Builder(CreditCardPayment.this);

            // Response from CardAuthorization
            if (requestType.trim().equalsIgnoreCase("cardAuthorization")) {
                processText.setVisibility(View.INVISIBLE);
                // process JSONObject and display message
                try {
                    JSONObject responseJSONData = new JSONObject(responseString);
                    // A reply without a "success" boolean throws JSONException and shows the
                    // unreadable-response dialog instead.
                    boolean success = responseJSONData.getBoolean("success");
                    if (success) {
                        // save credit card payment to Deposit
                        submitCreditCardPayment();
                        // close this screen
                        finish();
                    } else {
                        // authorization fail
                        builder.setMessage("Credit card authorization failed, please check your card and try again!")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // if swipe card authorization fail, starting recapture swipeCard data
                                        if(swipeSwitch.isChecked())
                                        {
                                            // After a declined swipe, pressing OK re-arms the
                                            // reader for another try.
                                            if(myUniMagReader != null)
                                            {
                                                myUniMagReader.startSwipeCard();
                                            }
                                        }

                                    }
                                });
                        builder.create().show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    builder.setMessage("Credit card authorization response could not be read, please check the payment status before trying again.")
                            .setPositiveButton("OK", null);
                    builder.create().show();
                }
                // Set after every authorization reply, approved, declined or unreadable, so the
                // user can submit again.
                paymentSubmit = true;
            }
        }
    }
}
