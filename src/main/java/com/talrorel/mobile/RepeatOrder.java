/*
 * Copies the lines of a past order, passed in the intent extras, into the local shopping cart of
 * the current account. onCreate opens four local databases, loads the account and then builds the
 * screen, showing a warning with an "empty cart" link when the account already has cart rows. When
 * location selection is enabled, a spinner filled from the location table lets the user pick the
 * account location, but only while no cart exists. Pressing add-to-cart turns each non-comment
 * line into an OrderDetail, prices it from local product data, stores it and, with a network,
 * sends it to a web service for online pricing. Lines whose item check fails are collected and
 * passed to a separate screen, and onDestroy closes the databases.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.OrderInquiryDetailObject;
import com.talrorel.mobile.objects.Product;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.LocationListDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;

import java.util.ArrayList;

public class RepeatOrder extends Activity {

    /**
     * Request code used when the unavailable-item screen is started with startActivityForResult.
     */
    private static final int UNAVAILABLE_ITEM = 1;
    private static final String LOG_TAG = "RepeatOrder";
    
    private AccountDb accountDb;
    private OrderDetailDb orderDetailDb;
    private LocationListDb locationDb;
    private Account account;
    private ProductDb productDb;
    private MyPreferences myPreferences;
    
    private ArrayList<OrderInquiryDetailObject> detailArray;
    /**
     * Filled by addToCart with lines that failed the reorder item check; created here so the size
     * check in checkButtonClick works even when nothing was added.
     */
    private ArrayList<OrderDetail> unavailableArray = new ArrayList<OrderDetail>();
    
    /**
     * True when the account already has cart rows; it decides whether the warning views stay
     * visible and whether the location spinner is enabled.
     */
    private boolean shoppingCartExist;
    
    //location related
    private boolean allowLocationSelection;
    private Spinner locationSpinner;
    private TextView selectLocText;
    private SimpleCursorAdapter locationAdapter;
    private boolean priceByLoc;
    
    //text view
    private TextView message1;
    private TextView message2;
    private TextView hereBtn;
    
    //online price check related
    private String serviceURL;
    private String sessionId;
    
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_order);
        
        // The launching intent must carry a bundle with this key, since addToCart iterates the
        // list without a null check.
        detailArray = getIntent().getExtras().getParcelableArrayList("detailArray");

        myPreferences = new MyPreferences(this);
        serviceURL = myPreferences.getServiceUrl();
        sessionId = myPreferences.getSessionId();
        
        // Only a trimmed resource value equal to "True", in any case, enables the location
        // controls; any other value hides them.
        allowLocationSelection = this.getResources().getString(R.string.LocationSelection).trim().equalsIgnoreCase("True");
        // Passed to the offline price lookup for every added line.
        priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();        
        
        account = new Account();
        // Must run before getAccount, which reads accountDb, and before viewSetup, which queries
        // the cart and location tables using the loaded account.
        openDatabases();
        account = S2kUtility.getAccount(this, accountDb);
        viewSetup();
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

        
    @Override
    protected void onDestroy(){
        Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
        // The null checks in closeDatabases let this run even if openDatabases stopped partway.
        closeDatabases();
    }
    
    private void openDatabases() {
        accountDb = new AccountDb(this.getBaseContext());
        accountDb.open();
        orderDetailDb = new OrderDetailDb(this.getBaseContext());
        orderDetailDb.open();
        locationDb = new LocationListDb(this.getBaseContext());
        locationDb.open();
        productDb = new ProductDb(this.getBaseContext());
        productDb.open();
        productDb.attachDatabase();        
    }

    private void closeDatabases() {
        if(accountDb != null) {
            accountDb.close();
        }
        if(orderDetailDb != null) {
            orderDetailDb.close();
        }
        if(locationDb != null) {
            locationDb.close();
        }
        if(productDb != null) {
            productDb.close();
        }
    }
    
    private void viewSetup() {
        
        //text view 
        message1 = (TextView) findViewById(R.id.message);
        message2 = (TextView) findViewById(R.id.message2);
        hereBtn = (TextView) this.findViewById(R.id.emptyCart);
        hereBtn.setText(Html.fromHtml("<u>here</u>"));
        
        //location spinner
        locationSpinner = (Spinner) findViewById(R.id.locationSpinner);
        selectLocText = (TextView) this.findViewById(R.id.locationTextView);   
        
        shoppingCartExist = checkShoppingCartExist();        
  
        // With no cart, the warning and link are hidden; otherwise they keep the visibility the
        // layout gives them.
        if(!shoppingCartExist) {
            message1.setVisibility(View.GONE);
            message2.setVisibility(View.GONE);
            hereBtn.setVisibility(View.GONE);
         }

        if(allowLocationSelection) {
            displayLocations();
            // deleteExistCart re-enables the spinner once the cart has been emptied.
            locationSpinner.setEnabled(!shoppingCartExist);
        } else {
            locationSpinner.setVisibility(View.GONE);
            selectLocText.setVisibility(View.GONE);
        }

    }
 
    
    //check if any shopping cart exist, if exist, do not allow user change location
    private boolean checkShoppingCartExist() {
        boolean exist = false;
        Cursor cursor = orderDetailDb.getCurrentShoppingCart(account);
        // A cart counts as existing only for a non-null cursor with at least one row, and the
        // cursor is closed in both cases.
        if (cursor != null && cursor.getCount() > 0){
            exist = true;
        } 
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }
    
    //display avaialable location and set the spinner according to the existing account location
    private void displayLocations() {
        
        // When rows exist, the cursor stays open because the adapter reads from it; it is closed
        // here only in the empty case.
        Cursor cursor = locationDb.getAll(myPreferences.getCompany());
        int dftLocation = 0;
        if(cursor.getCount() > 0) {
            String[] from = new String[] {"description"};
            int[] to = new int[] { android.R.id.text1 } ;
            locationAdapter = new SimpleCursorAdapter(this,android.R.layout.simple_spinner_item,cursor,from,to,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            locationAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            locationSpinner.setAdapter(locationAdapter);
            
            //update the account location when a location is selected
            AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener(this);
            locationSpinner.setOnItemSelectedListener(spinnerListener); 

            //set current location
            if(cursor.moveToFirst()) {
                do {
                    // dftLocation counts rows in cursor order, which is the adapter's order, so it
                    // equals the spinner position; a match on the third row gives position 2. If
                    // no trimmed code equals the account location, no selection is set and the
                    // spinner stays at its first item.
                    String myLocation = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                    if(account.getLocation().trim().equals(myLocation.trim())) {
                        locationSpinner.setSelection(dftLocation);
                        break;
                    }
                    dftLocation += 1;
                }while(cursor.moveToNext());
            }
        } else {
            cursor.close();
        }
    }
    
    
    /**
     * Reads and replaces the activity's accountDb and account fields, so later addToCart calls use
     * the newly chosen location.
     */
    private class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {  
        Context mContext;
    
        public myOnItemSelectedListener(Context context) {  
            mContext = context;
        }   
    
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos,long row) {
            // A disabled spinner only reports layout selections, so the stored location is kept.
            if (!parent.isEnabled()) {
                return;
            }
            // The location is written to the account row, then S2kUtility is updated and the local
            // account reloaded, keeping all three in step.
            String location = getSelectedLocation(pos);  
            accountDb.updateLocation(location, myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId());
            S2kUtility.setAccount(mContext);
            account = S2kUtility.getAccount(mContext, accountDb);
        }   
    
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
    
        }   
    }
    
    
    private String getSelectedLocation(int pos) {
        // The adapter returns its cursor moved to the requested position, so the "code" column is
        // read from that row.
        Cursor locationCursor = (Cursor) locationAdapter.getItem(pos);
        String location = locationCursor.getString(locationCursor.getColumnIndexOrThrow("code"));
        return location;
    }

    public void checkButtonClick(View v) {
        
        int id = v.getId();
        if (id == R.id.addToCart) {
            // addToCart must run first because it fills unavailableArray, which decides whether
            // the next screen is opened.
            addToCart();
            // finish() only schedules closing, so the unavailable-item screen is still started
            // below.
            finish();
            if (unavailableArray.size() > 0) {
                Intent intent = new Intent();
                // The target class is resolved by name within this app's own package.
                intent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".UnavailableItem"));
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("unavailableArray", unavailableArray);
                intent.putExtras(bundle);
                startActivityForResult(intent,UNAVAILABLE_ITEM);
            }
        } else if (id == R.id.emptyCart) {
            deleteExistCart();
        } else if (id == R.id.cancel) {
            finish();
        }
    }
    

    private void addToCart() {
        
        for(int i = 0; i < detailArray.size(); i++) {
            OrderInquiryDetailObject inquiryDetailObject = detailArray.get(i);
            
            // Comment lines carry no item and are skipped entirely.
            if(!inquiryDetailObject.isComment()) { 
                OrderDetail orderDetail = new OrderDetail(); 
                orderDetail.setItemNumber(inquiryDetailObject.getItemNumber());
                orderDetail.setUom(inquiryDetailObject.getUom());
                orderDetail.setLocation(account.getLocation());
                orderDetail.setSplitByLoc("");
                
                // The reordered quantity is backordered plus shipped, with intValue dropping any
                // fraction; 2 backordered and 3 shipped give "5".
                int quantity = inquiryDetailObject.getQtyBo().intValue() + inquiryDetailObject.getQtyShip().intValue();
                orderDetail.setQuantity(String.valueOf(quantity));
        
                orderDetail.setTaxable(inquiryDetailObject.getTaxable());
                orderDetail.setCompany(myPreferences.getCompany());
                orderDetail.setCustomer(myPreferences.getCustomerId());
                orderDetail.setShipto(myPreferences.getShiptoId());
                // The result is used without a null check, so every ordered item must be present
                // in the local product table.
                Product product = productDb.getInfo(myPreferences.getCompany(), orderDetail.getItemNumber());
                
                orderDetail.setDepartment(product.getDept());
                orderDetail.setSmallImage(product.getSmallImage());
                orderDetail.setDiv(product.getDiv());
                orderDetail.setCls(product.getCls());
                orderDetail.setDesc1(product.getDesc1());
                orderDetail.setDesc2(product.getDesc2());
                
                // The check uses the company, item and the account location set above; on failure
                // nothing is stored or priced and the line goes to unavailableArray.
                boolean itemExist = productDb.checkReorderItemExist(orderDetail.getCompany(),orderDetail.getItemNumber(),orderDetail.getLocation());
                                                   
                if(itemExist) {
                    
                    //if adding to the shopping cart, get current added quantity from order_detail table
                    if(myPreferences.isAddToShoppingCart()) {
                        // When adding to a cart, the quantity is replaced by the value
                        // getAddToCartOrderQuantity returns, before pricing, so the price lookup
                        // uses that quantity.
                        String newQty = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
                        orderDetail.setQuantity(newQty);
                    }  
                
                    //get price information FOR OFFLINE MODE
                    checkOfflinePrice(orderDetail);                 
                                    
                    // The returned row id identifies this cart row in the online price request.
                    String rowId = orderDetailDb.addToCart(myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId(), orderDetail, "",  myPreferences.isAddToShoppingCart());  
                    
                    Log.v(LOG_TAG, "rowid is " + rowId + " company " + myPreferences.getCompany() + " customer " + myPreferences.getCustomerId());   
                
                    //FOR ONLINE MODE PRICE CHECK
                    if(S2kUtility.isNetworkAvailable(this)) {
                        // Sent only after the row exists, so the service request can refer to it
                        // through docid.
                        checkOnlinePrice(rowId,orderDetail);
                    } 
                } else {  
                    unavailableArray.add(orderDetail);
                }
            }
        }
    }
    
    
    private void deleteExistCart() {
        // Removes the cart rows for the current company, customer and ship-to; the views are then
        // reset so the location can be chosen again.
        orderDetailDb.emptyCart(myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId());
        message1.setVisibility(View.GONE);
        message2.setVisibility(View.GONE);
        hereBtn.setVisibility(View.GONE);
        if(allowLocationSelection) {
            locationSpinner.setEnabled(true);
        }
    }

    
    private void checkOfflinePrice(OrderDetail orderDetail) {
        // Prices the line for the quantity already set on orderDetail, looking prices up by
        // location when priceByLoc is true.
        ItemPrice myItemPrice = productDb.getPrice(account,orderDetail,orderDetail.getQuantity(),priceByLoc);
        orderDetail.setPrice(myItemPrice.getPrice());
        orderDetail.setLinePrice(myItemPrice.getLinePrice());
        orderDetail.setLineDiscount(myItemPrice.getLineDiscount());
        orderDetail.setUnitPrice(myItemPrice.getUnitPrice());
        orderDetail.setPriceCode(myItemPrice.getPriceCode());
        orderDetail.setPriceSource(myItemPrice.getPriceSource());

    }
    
    /**
     * Each stored line starts its own service request carrying the session, account, item and row
     * id; startService returns at once and the request runs in the service.
     */
    private void checkOnlinePrice(String rowId, OrderDetail orderDetail) {                  
        Intent msgIntent = new Intent();
        msgIntent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".MyWebService"));
        msgIntent.putExtra("requestType","addToCart");
        msgIntent.putExtra("requestURL", serviceURL);
        msgIntent.putExtra("sessionId", sessionId);
        msgIntent.putExtra("company", orderDetail.getCompany());
        msgIntent.putExtra("customerId", orderDetail.getCustomer());
        msgIntent.putExtra("shiptoId", orderDetail.getShipto());
        msgIntent.putExtra("itemNumber", orderDetail.getItemNumber());
        msgIntent.putExtra("department", orderDetail.getDepartment());
        msgIntent.putExtra("quantity", orderDetail.getQuantity());
        msgIntent.putExtra("location",  orderDetail.getLocation());
        msgIntent.putExtra("uom", orderDetail.getUom());
        msgIntent.putExtra("docid", rowId);
        startService(msgIntent);
    
    }



}
