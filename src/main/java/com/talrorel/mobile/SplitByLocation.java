/*
 * Lets the user split one order line's quantity across stock locations. The caller passes a JSON
 * inventory response and a parcelable OrderDetail, and the response's inventory rows are listed
 * with any quantities already saved in the order detail's split JSON filled in. Choosing
 * add-to-cart sums the positive per-location quantities and compares the sum to the original
 * quantity. A mismatch raises a Yes/Cancel dialog; a match, or Yes, saves the split through the
 * order-detail database and returns the updated OrderDetail to the caller with RESULT_OK.
 */
package com.talrorel.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobile.objects.Inventory;
import com.talrorel.mobile.objects.ItemInfoAdditional;
import com.talrorel.mobile.objects.OrderByLocation;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitByLocation extends TrackedActivity {
    private static final String LOG_TAG = "SplitByLocation";
    private TextView originalOrderTotal;
    private TextView itemNumber;
    private ListView locationList;
    private TextView desc1;
    private TextView desc2;
    private MyLocationAdapter locationAdapter;
    private OrderDetailDb orderDetailDb;
    private String inventoryData;
    private MyPreferences myPreferences;
    private OrderDetail orderDetail;
    private String description1;
    private String description2;
    private String orderTotal;
    /**
     * originalList is the split parsed from the order detail, and displaylist holds the inventory
     * rows the adapter shows. updatedList is rebuilt on every getSplitOrderTotal call and is what
     * submitOrder serializes.
     */
    private ArrayList<OrderByLocation> originalList;
    private ArrayList<Inventory> displaylist;
    private ArrayList<OrderByLocation> updatedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_by_location);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.split_by_location_title);

        myPreferences = new MyPreferences(getBaseContext());

        orderDetailDb = new OrderDetailDb(getBaseContext());
        orderDetailDb.open();

        originalOrderTotal = (TextView) findViewById(R.id.orderTotal);
        itemNumber = (TextView) findViewById(R.id.itemNumber);
        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);
        locationList = (ListView) findViewById(R.id.locationListView);
        getInventoryData();

    }

    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
        // The database was opened in onCreate and stays open for the whole life of the screen, so
        // it is closed only here.
        orderDetailDb.close();
    }

    private void getInventoryData() {
        Bundle bundle = getIntent().getExtras();
        // The caller must supply both "inventoryData" and "orderDetail" extras; every later step
        // reads from orderDetail.
        inventoryData = bundle.getString("inventoryData");
        orderDetail = bundle.getParcelable("orderDetail");
        orderTotal = orderDetail.getQuantity();
        description1 = orderDetail.getDesc1();
        description2 = orderDetail.getDesc2();

        desc1.setText(description1);
        desc2.setText(description2);
        originalOrderTotal.setText(orderTotal);

        Gson gson = new Gson();

        JSONObject responseObj;
        try {
            responseObj = new JSONObject(inventoryData);
            // A missing "success" key throws JSONException, which is caught below. A false value
            // also leaves the list without an adapter, so the screen shows no locations.
            boolean success = responseObj.getBoolean("success");

            if (success == true) {
                ItemInfoAdditional itemInfoAdditional = gson.fromJson(
                        responseObj.getString("productInfo"), ItemInfoAdditional.class);

                itemNumber.setText(itemInfoAdditional.getItemNumber());
                displaylist = itemInfoAdditional.getInventoryList();
                Log.v(LOG_TAG, "split by location is " + orderDetail.getSplitByLoc());
                originalList = gson.fromJson(orderDetail.getSplitByLoc(),
                        new TypeToken<ArrayList<OrderByLocation>>() {
                        }.getType());

                // update the displaylist orderQty from the original saved data from db
                if (!orderDetail.getSplitByLoc().isEmpty()) {
                    // A saved entry is matched to an inventory row by trimmed location code. For
                    // example, a saved code "01 " with quantity "5" sets the row with location
                    // "01" to an orderQty of 5.0.
                    for (OrderByLocation orderByLocation : originalList) {
                        for (Inventory inventory : displaylist) {
                            if (inventory.getLocation().trim()
                                    .equals(orderByLocation.getLocationCode().trim())) {
                                inventory.setOrderQty(Double.valueOf(orderByLocation.getOrderQty()));
                            }
                        }
                    }
                }
                locationAdapter = new MyLocationAdapter(this, R.id.locationListView, displaylist);
                locationList.setAdapter(locationAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkButtonClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.split_by_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();
        if (id == R.id.addToCart) {
            submitOrderConfirmMsg();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    // submits the order when the confirmation dialog is answered with Yes
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel falls through with no action, so nothing is saved and the screen stays open.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    submitOrder();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

            }
        }
    };

    public void submitOrderConfirmMsg() {
        // A blank original quantity counts as 0, so any positive split then asks for confirmation
        // as exceeding it.
        int orginalQty = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int splitTotalQty = getSplitOrderTotal();

        if (!orderDetail.getQuantity().trim().isEmpty()) {
            orginalQty = Integer.valueOf(orderDetail.getQuantity());
        }

        // With an original of 10, a split total of 12 reports an excess of 2, and a total of 7
        // reports 3 short. Only an exact match of 10 submits without asking.
        if (splitTotalQty > orginalQty) {
            int remainQty = splitTotalQty - orginalQty;
            builder.setMessage(Html.fromHtml("Your total quantity for all locations <b><u>exceeds </u></b> " +
                    "the original order quantity by <b>" + remainQty + "</b> do you want to proceed?"))
                    .setPositiveButton("Yes", dialogClickListener).setNegativeButton("Cancel", dialogClickListener)
                    .show();

        } else if (splitTotalQty < orginalQty) {
            int remainQty = orginalQty - splitTotalQty;

            builder.setMessage(Html.fromHtml("Your total quantity for all locations is <b>" + remainQty +
                    "</b><b><u> less</u> </b>than the original order quantity, do you want to proceed?"))
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        } else {
            submitOrder();
        }
    }

    // after go through validations, it is ready to submit the order
    private void submitOrder() {
        Gson gson = new Gson();
        // The JSON comes from the updatedList built by the getSplitOrderTotal call in
        // submitOrderConfirmMsg. The call on the next line rebuilds that list from the same rows.
        String splitByLocData = gson.toJson(updatedList);
        // The order quantity is replaced by the split sum, so confirming 12 against an original 10
        // stores "12".
        orderDetail.setQuantity(String.valueOf(getSplitOrderTotal()));
        orderDetail.setSplitByLoc(splitByLocData);
        // The last flag comes from preferences and is passed straight through to addToCart,
        // together with the same split JSON that was set on the order detail.
        orderDetailDb.addToCart(myPreferences.getCompany(), myPreferences.getCustomerId(),
                myPreferences.getShiptoId(), orderDetail, splitByLocData, myPreferences.isAddToShoppingCart());

        // return the updated order detail to the caller
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("orderDetail", orderDetail);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();

    }

    // get the split order total number from each order
    private int getSplitOrderTotal() {
        int total = 0;
        updatedList = new ArrayList<OrderByLocation>();

        // Each row's values are read from a view the adapter builds for position i with no
        // recycled view and no parent. The entries therefore come from what the adapter's getView
        // puts into that view.
        for (int i = 0; i < locationList.getCount(); i++) {
            OrderByLocation orderData = new OrderByLocation();
            View list = locationList.getAdapter().getView(i, null, null);
            EditText splitQty = (EditText) list.findViewById(R.id.updateQty);
            TextView locationCode = (TextView) list.findViewById(R.id.locCode);

            // Only positive quantities are kept, so blank and zero rows are left out of both
            // updatedList and the total. For example, entries "3", "", "0" and "4" give two list
            // entries and a total of 7. Text that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            if (!splitQty.getText().toString().trim().isEmpty() &&
                    Integer.valueOf(splitQty.getText().toString()) > 0) {
                orderData.setOrderQty(splitQty.getText().toString().trim());
                orderData.setLocationCode(locationCode.getText().toString().trim());
                updatedList.add(orderData);

                int qty = Integer.valueOf(splitQty.getText().toString());
                total += qty;
            }
        }

        return total;
    }
}
