/*
 * Lets the user pick a paired Bluetooth printer, connect to it, check its status, print a test
 * line and save it as the mobile or POS printer. Two printer paths are used: the Zebra
 * MobilePrinter library, which reports back through mHandler, and a StarIO port held in port.
 * onCreate asks MobilePrinter for paired devices, and the handler fills the spinner. The spinner
 * listener stores the chosen address and port name in MyPreferences, and checkButtonClick reads
 * them back to route each button to one of the two paths.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.StarPrinterUtility;
import com.zebra.printer.MobilePrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class ZebraPrinterSetup extends TrackedActivity {

	  private static final String LOG_TAG = "ZebraPrinterSetup";

	  private String mConnectedDeviceName = null;

	  /**
	   * Set true only by the handler's connected state, so the disconnected toast appears only
	   * after a real connection and not for every disconnect notice.
	   */
	  private boolean mIsConnected = false;
	
	private Spinner printersList;
	private ArrayAdapter<String> printerAdapter;
	private MyPreferences myPreferences;
	private TextView warningText;
	private Button btConnect;
	private Button btDisconnect;
	private Button btGetPrinterStatus;
	private Button btGetBatteryStatus;
	private Button btTestPrint;
	private Button printerSaveBtn;
	private Switch mobilePrinterSwitch;
	/**
	 * Non-null only between a successful starPrinterConnect and the next disconnectStarPrinter;
	 * testPrinting and getStarPrinterStatus write to and read from it.
	 */
	private StarIOPort port = null;
	
	private TextView mobilePrinter;
	private TextView posPrinter;
	
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with one bound to its
	 * own mHandler, and onDestroy clears it.
	 */
	static MobilePrinter mMobilePrinter;

	  // The Handler that gets information back from the MobilePrinter
	  private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {

	      // msg.what selects the kind of event and msg.arg1 carries the sub-state; codes without a
	      // case are ignored.
	      switch (msg.what) {
	      case 1: // connection state change
	            switch (msg.arg1) {
	            case 2: // connected
	            	// The action buttons are enabled only here for this path; battery status is
	            	// never enabled on the StarIO path.
	            	warningText.setText("Printer is now connected");
	              mIsConnected = true;
	              btGetPrinterStatus.setEnabled(true);
	              btGetBatteryStatus.setEnabled(true);
	              btDisconnect.setEnabled(true);
	              btTestPrint.setEnabled(true);
	              printerSaveBtn.setEnabled(true);
	              break;
	            case 0: // disconnected
	            	warningText.setText("Printer is now disconnected");
	              if (mIsConnected) {
	                mIsConnected = false;
	                Toast.makeText(getApplicationContext(), "EM220 II is disconnected", Toast.LENGTH_SHORT)
	                    .show();
	              }
	              break;
	            case 1: // connecting
	            	warningText.setText("Printer connection is starting");
	              Toast.makeText(getApplicationContext(), "EM220 II connecting", Toast.LENGTH_SHORT)
	                  .show();
	              break;
	            }
	            break;
	      case 2: // data read from the printer
	        Log.v("Test", "MobilePrinter.MESSAGE_READ.");
	        // For data read from the printer, arg1 names the reply type and arg2 holds its value,
	        // which dispatchMessage decodes.
	        ZebraPrinterSetup.this.dispatchMessage(msg);
	        break;
	      case 4:
	        // save the connected device's name
	        mConnectedDeviceName = msg.getData().getString("device_name");
	        break;
	      case 5:
	        Toast.makeText(getApplicationContext(), msg.getData()
	            .getString("toast"), Toast.LENGTH_SHORT).show();
	        break;	
	      case 7:
	    	//display printer list
		    if(msg.obj==null){
		    	Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_SHORT).show();
		    }else{
		    	Log.v(LOG_TAG, "here in the printerlist");
		    	displayPrinterList((Set<BluetoothDevice>) msg.obj);
		    }
	        break;
	      }
	    }
	  };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.printer_setup);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.printer_setup_title);
		
		myPreferences = new MyPreferences(this);
		printersList = (Spinner) findViewById(R.id.printerSpinner);
		btConnect = (Button)findViewById(R.id.testButton);
		btGetPrinterStatus = (Button)findViewById(R.id.PrinterStatus);
		btGetBatteryStatus = (Button)findViewById(R.id.testBattery);
		btDisconnect = (Button)findViewById(R.id.Disconnect);
		btTestPrint = (Button)findViewById(R.id.testPrint);
		warningText = (TextView)findViewById(R.id.PrinterSelectText);
		posPrinter = (TextView)findViewById(R.id.posPrinter);
		mobilePrinter = (TextView)findViewById(R.id.mobilePrinter);
		printerSaveBtn = (Button) findViewById(R.id.savePrinter);
		mobilePrinterSwitch = (Switch) findViewById(R.id.mobilePrinterSwtich);
		// Created before findBluetoothPrinters is called, because the paired-device list comes
		// back through mHandler.
		mMobilePrinter = new MobilePrinter(this, mHandler, null);
		
		// Every action starts disabled; Connect is enabled only once a supported printer is chosen
		// in the spinner, and the other buttons only after a connection.
		btConnect.setEnabled(false);
		btGetPrinterStatus.setEnabled(false);
		btGetBatteryStatus.setEnabled(false);
		btDisconnect.setEnabled(false);
		btTestPrint.setEnabled(false);
		printerSaveBtn.setEnabled(false);
		mobilePrinterSwitch.setChecked(true);
		mobilePrinterSwitch.setEnabled(false);
		
		String posPrinterMacAddr = myPreferences.getPosPrinterMacAddress().trim();
		String posPrinterName = myPreferences.getPosPrinterPortName().trim();
		// A saved printer is shown only when both its address and port name are non-blank; if
		// either is missing, "Unknown" is shown.
		if(posPrinterMacAddr.isEmpty() || posPrinterName.isEmpty()){
			posPrinter.setText("Unknown");
		}else{
			posPrinter.setText(posPrinterMacAddr+"("+posPrinterName+")");
		}
		
		String mobilePrinterMacAddr = myPreferences.getMobilePrinterMacAddress().trim();
		String mobilePrinterName = myPreferences.getMobilePrinterPortName().trim();
		if(mobilePrinterMacAddr.isEmpty() || mobilePrinterName.isEmpty()){
			mobilePrinter.setText("Unknown");
		}else{
			mobilePrinter.setText(mobilePrinterMacAddr+"("+mobilePrinterName+")");
		}
		
		warningText.setText("");
	    // Called last, after all views are bound, because the handler's reply fills printersList.
	    mMobilePrinter.findBluetoothPrinters();
	}
	
	  private void dispatchMessage(Message msg) {
		    switch (msg.arg1) {
		    case 2: // printer status
		      // arg2 of 0 means no error; otherwise each bit pattern that is tested adds a line,
		      // so several problems can share one toast. If no tested bit is set, the toast is
		      // empty.
		      if (msg.arg2 == 0) {
		        Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_SHORT).show();
		      } else {

		        StringBuffer buffer = new StringBuffer();
		        if ((msg.arg2 & 4) == 4) {
		          buffer.append("Cover is open.\n");
		        }
		        if ((msg.arg2 & 0x60) == 0x60) {
		          buffer.append("Paper end sensor: paper not present.\n");
		        }

		        Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
		      }
		      break;
		    case 25: // battery status
		      // Only the four listed codes produce a toast; any other battery value shows nothing.
		      switch (msg.arg2) {
		      case 48:
		        Toast.makeText(getApplicationContext(), "Full voltage", Toast.LENGTH_SHORT).show();
		        break;
		      case 49:
		        Toast.makeText(getApplicationContext(), "High voltage", Toast.LENGTH_SHORT).show();
		        break;
		      case 50:
		        Toast.makeText(getApplicationContext(), "Middle voltage", Toast.LENGTH_SHORT).show();
		        break;
		      case 51:
		        Toast.makeText(getApplicationContext(), "Low voltage", Toast.LENGTH_SHORT).show();
		        break;
		      }
		      break;
		    case 5:
		      Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
		      break;
		    }
		  }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
        }

        return bRet;
    }
	
	private void displayPrinterList(Set<BluetoothDevice> pairedDevices) {

	    // Slot 0 is a placeholder with an empty address and name, so spinner positions map
	    // straight onto the list indexes. For example, with two paired devices, items has length 3
	    // and position 2 is the second device.
	    String[] items = new String[pairedDevices.size()+1];
	    ArrayList<String> macAddresStrings = new ArrayList<String>();
	    ArrayList<String> portNameArray = new ArrayList<String>();
	    int i = 1;
	    items[0] = "Please choose your printer";
		macAddresStrings.add("");
		portNameArray.add("");
	    
	    for (BluetoothDevice device : pairedDevices) {
	    	items[i++] = device.getAddress() + " (" + device.getName() + ")";
			macAddresStrings.add(device.getAddress());
			// A device whose name is not known yet reports null; it is kept as an empty name.
			portNameArray.add(device.getName() == null ? "" : device.getName());
	    }

	    printerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
	    printersList.setAdapter(printerAdapter);
	    
	    printersList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			  @Override
			  public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			    long arg3) {
				  
				  // Choosing a different device than the stored one drops both kinds of connection
				  // and disables every action. Re-selecting the same address keeps the current
				  // connection.
				  if(!myPreferences.getPrinterMacAddress().equals(macAddresStrings.get(arg2))){
					  mMobilePrinter.disconnect();
					  disconnectStarPrinter();
					  warningText.setText("");
					  btGetPrinterStatus.setEnabled(false);
					  btGetBatteryStatus.setEnabled(false);
					  btDisconnect.setEnabled(false);
					  btTestPrint.setEnabled(false);
					  printerSaveBtn.setEnabled(false);
					  btConnect.setEnabled(false);
				  }
				  
				  // The port name decides the path. The placeholder's empty name matches neither
				  // branch, so Connect stays disabled. The MobilePrinter type is locked to "mobile
				  // printer", while a StarIO printer lets the switch pick mobile or POS.
				  String portName = portNameArray.get(arg2).trim();
				  if(portName.equalsIgnoreCase("EM220II")){
					  btConnect.setEnabled(true);
					  mobilePrinterSwitch.setChecked(true);
					  mobilePrinterSwitch.setEnabled(false);
				  }else if(portName.equalsIgnoreCase("Star Micronics")){
					  btConnect.setEnabled(true);
					  mobilePrinterSwitch.setChecked(true);
					  mobilePrinterSwitch.setEnabled(true);
				  }
				  
				  // The selection is stored even for the placeholder, so checkButtonClick later
				  // sees an empty address.
				  myPreferences.setPrinterMacAddress(macAddresStrings.get(arg2));
				  myPreferences.setPrinterPortName(portNameArray.get(arg2));
				  Log.v(LOG_TAG, "portName "+myPreferences.getPrinterPortName()+
						  " mac addr "+myPreferences.getPrinterMacAddress());
			  }

			  @Override
			  public void onNothingSelected(AdapterView<?> arg0) {
			  }
		     });
	};
	
	@Override
	  protected void onDestroy() {
	    // The EM220II is disconnected and cleared, also while it is still connecting, and the Star
	    // port is released.
	    if (mMobilePrinter != null) {
	      // Cleared first so that a disconnected message arriving after this point shows no toast.
	      mIsConnected = false;
	      mMobilePrinter.disconnect();
	      mMobilePrinter = null;
	    }
	    disconnectStarPrinter();
	    super.onDestroy();
	  } 	
	
	public void checkButtonClick(View v) {
		// The target comes from preferences written by the spinner listener, not from the spinner
		// itself.
		String BtAddr = myPreferences.getPrinterMacAddress();
		String portName = myPreferences.getPrinterPortName();
		Log.v(LOG_TAG, "Printer is "+portName);
		
		int id = v.getId();
		if (id == R.id.goback) {
			finish();
		} else if (id == R.id.PrinterStatus) {

			Log.v("Test", "getStatus method called.");
			// Any port name other than the MobilePrinter type goes to the StarIO status check.
			if(portName.equalsIgnoreCase("EM220II")){
				mMobilePrinter.getStatus();
			}else{
				getStarPrinterStatus();
			}

		} else if (id == R.id.testButton) {

			Log.d("Test", "Connect button clicked.");
			warningText.setText("");
			if (BtAddr.length() >= 0) {
				// A Bluetooth address in colon form is 17 characters long, such as
				// "00:11:22:33:44:55". The placeholder's empty address has length 0, so it is
				// rejected here.
				if (BtAddr.length() < 17) {
					warningText.setText("Printer not Selected!");
					return;
				}
				Log.v(LOG_TAG, "port name "+portName);
				if(portName.equalsIgnoreCase("EM220II")){
					try {
						mMobilePrinter.connect(BtAddr);
					} catch (Exception e) {

						Toast.makeText(getApplicationContext(), "Connection Error",
								Toast.LENGTH_SHORT).show();
					}
				}else if(portName.equalsIgnoreCase("Star Micronics")){
					// The StarIO connect runs synchronously and updates the buttons itself; the
					// MobilePrinter connect reports back through mHandler.
					starPrinterConnect(portName, BtAddr);
				}
			}
		} else if (id == R.id.testBattery) {

			Log.v("Test", "getBatteryStatus called.");
			// Only the MobilePrinter path has a battery query; the button is enabled only from the
			// handler's connected state.
			mMobilePrinter.getBatteryStatus();
		} else if (id == R.id.Disconnect) {
			Log.v("Test", "Disconnect button clicked.");
			if(portName.equalsIgnoreCase("EM220II")){
				try{
					mMobilePrinter.disconnect();
				}catch(Exception e){}
			}else{
				disconnectStarPrinter();
			}

			// Connect is left as it is, so the same printer can be reconnected without choosing it
			// again.
			btGetPrinterStatus.setEnabled(false);
			btGetBatteryStatus.setEnabled(false);
			btDisconnect.setEnabled(false);
			btTestPrint.setEnabled(false);
			printerSaveBtn.setEnabled(false);

		}else if (id == R.id.testPrint) {
			
			if(portName.equalsIgnoreCase("EM220II")){
				
				String message = "S2k Mobile Order Entry";
		        int alignment = 0; 
		        int attribute = 0; 
		        int size = 0;
	
				// The printer is initialized, one line is printed with alignment, attribute and
				// size all 0, and then 4 lines are fed.
				mMobilePrinter.initialize();
				mMobilePrinter.printText(message, alignment, attribute, size, false);
				mMobilePrinter.lineFeed(4, false);
			}else if(portName.equalsIgnoreCase("Star Micronics")){
				String portNameWithPrefix = "BT:" + portName;		
				String portSettings = getPortSettingsOption(portNameWithPrefix);
				printSample(this, portNameWithPrefix, portSettings);				
			}
		}else if(id == R.id.savePrinter){
			// The switch decides which saved slot the current selection copies into, and the
			// matching label is refreshed with the saved values.
			if(mobilePrinterSwitch.isChecked()){
				myPreferences.setMobilePrinterMacAddress(myPreferences.getPrinterMacAddress());
				myPreferences.setMobilePrinterPortName(myPreferences.getPrinterPortName());
				mobilePrinter.setText(myPreferences.getMobilePrinterMacAddress()+"("+myPreferences.getMobilePrinterPortName()+")");
			}else{
				myPreferences.setPosPrinterMacAddress(myPreferences.getPrinterMacAddress());
				myPreferences.setPosPrinterPortName(myPreferences.getPrinterPortName());
				posPrinter.setText(myPreferences.getPosPrinterMacAddress()+"("+myPreferences.getPosPrinterPortName()+")");
			}	
		}
	}

	private void starPrinterConnect(String portName, String BtAddr) {
		// The port is addressed by the Bluetooth address, with a "BT:" prefix.
		String portNameWithPrefix = "BT:" + BtAddr;		
		String portSettings = getPortSettingsOption(portNameWithPrefix);	
		try 
		{
			// Any earlier port is released first, so at most one StarIO port is held at a time.
			disconnectStarPrinter();
			warningText.setText("Trying to connect printer");
			// Opening the port uses a timeout of 10000. If it throws, port stays null and the
			// buttons stay disabled, so only the failure text changes.
			port = StarIOPort.getPort(portNameWithPrefix, portSettings, 10000, this);
			warningText.setText("");
			btTestPrint.setEnabled(true);
			btGetPrinterStatus.setEnabled(true);
			btDisconnect.setEnabled(true);
			printerSaveBtn.setEnabled(true);
		} 
		catch (StarIOPortException e) 
		{
			Log.v(LOG_TAG, "exception is "+e);
			warningText.setText("Failed to connect printer");
		}
	}
	
	private void disconnectStarPrinter() {
		if(port!=null){
			try 
			{
				// Connect is disabled while the port is released and re-enabled after a 500 pause.
				// If releasePort throws, port keeps its value and Connect stays disabled.
				btConnect.setEnabled(false);
				StarIOPort.releasePort(port);
				// Setting port to null makes repeated calls do nothing.
				port = null;
				try {
					Thread.sleep(500);
					btConnect.setEnabled(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
			catch (StarIOPortException e) 
			{
			} 
		}
	}

	private void printSample(Context context, String portName, String portSettings)
	{
		ArrayList<Byte> commands = new ArrayList<Byte>();

		// With the mobile switch on, plain text bytes are sent: the message between line breaks,
		// followed by two blank lines. Otherwise the message is wrapped in a raster document, with
		// begin commands, the rendered text and then end commands.
		if(mobilePrinterSwitch.isChecked()){
			String message = "S2k Mobile Order Entry";
			byte[] messageByte = ("\n"+message.trim()+"\r\n").getBytes();			
			Byte[] byteData = new Byte[messageByte.length];
	        // Each byte[] is boxed into a Byte[] so it can be appended to the shared command list.
	        StarPrinterUtility.CopyArray(messageByte, byteData);			
	        commands.addAll(Arrays.asList(byteData));
	        byte[] textCommand = "\n\n".getBytes();
	        byteData = new Byte[textCommand.length];
	        StarPrinterUtility.CopyArray(textCommand, byteData);			
	        commands.addAll(Arrays.asList(byteData));
		}else{
			RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
	        byte[] command = rasterDoc.BeginDocumentCommandData();
	        Byte[] byteData = new Byte[command.length];
	        StarPrinterUtility.CopyArray(command, byteData);			
	        commands.addAll(Arrays.asList(byteData));			
			String message = "S2k Mobile Order Entry";
	        command = StarPrinterUtility.createRasterCommand(message, 13, 0);
	        byteData = new Byte[command.length];
	        StarPrinterUtility.CopyArray(command, byteData);			
	        commands.addAll(Arrays.asList(byteData));
	        command = rasterDoc.EndDocumentCommandData();
	        byteData = new Byte[command.length];
	        StarPrinterUtility.CopyArray(command, byteData);			
	        commands.addAll(Arrays.asList(byteData));
		}

        Log.v(LOG_TAG, "send command port name "+portName);
        // Sends through the port opened by starPrinterConnect, not through a new port built from
        // the portName argument.
        testPrinting(commands);		
	}
	
	private String getPortSettingsOption(String portName)
	{
		String portSettings = "";
		
		// Only "BT:" ports get settings: "mini;l" with the mobile switch on, ";l" with it off. Any
		// other port name gives an empty string.
		if(mobilePrinterSwitch.isChecked()){
			if (portName.toUpperCase().startsWith("BT:")) 
			{
				portSettings += "mini";			
				portSettings += ";l";
			}
		}else{
			if (portName.toUpperCase().startsWith("BT:")) 
			{
				portSettings += "";			
				portSettings += ";l";
			}
		}
		return portSettings;
	}

	private void testPrinting(ArrayList<Byte> commands)
	{
		// The boxed list is flattened back to a byte[] and written in a single call; write
		// failures are only logged.
		byte[] commandToSendToPrinter = StarPrinterUtility.convertFromListByteArrayTobyteArray(commands);
		try 
		{
			port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
		} 
		catch (StarIOPortException e) 
		{
			e.printStackTrace();
		}
	}

	private void getStarPrinterStatus(){
		try {
			// An online printer gets a plain "Online" dialog. An offline one lists each reported
			// cause, paper empty and then cover open, under the offline line.
			StarPrinterStatus status = port.retreiveStatus();
			if(status.offline== false){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setNegativeButton("Ok", null);
				AlertDialog alert = dialog.create();
				alert.setTitle("Printer");
				alert.setMessage("Printer is Online");
				alert.setCancelable(false);
				alert.show();
			}else{
				String message = "Printer is offline";
				if(status.receiptPaperEmpty == true){
					message += "\nPaper is Empty";
				}if(status.coverOpen == true){
					message += "\nCover is Open";
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setNegativeButton("Ok", null);
				AlertDialog alert = dialog.create();
				alert.setTitle("Printer");
				alert.setMessage(message);
				alert.setCancelable(false);
				alert.show();	
			}
		} catch (StarIOPortException e) {
			e.printStackTrace();
		}
	}
}
