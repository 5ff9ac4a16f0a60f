/*
 * Shows an item's past purchases as a half-screen popup. onCreate decodes the JSON "historyList"
 * extra with Gson into ShoppingList objects and binds them through MyArrayAdapter, with an empty
 * view shown when there are none. In return mode, read from MyPreferences, tapping a row returns
 * that row and the passed orderDetail to the caller. Each row shows the order, invoice date,
 * quantity and price with any discount. Rows that have lots also show a Lot Info link, which opens
 * LotInformation with the row's lots as JSON.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.objects.ShoppingList;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PurchaseHistory extends Activity {

	private static final String LOG_TAG = "PurchaseHistory";
	/**
	 * Request code passed to startActivityForResult when opening LotInformation.
	 */
	private static final int LOT_INFORMATION = 1;

	private String purchaseHistoryString;
	private ArrayList<ShoppingList> purchaseHistoryArray = new ArrayList<ShoppingList>();
	private MyArrayAdapter purchaseHistoryAdapter;
	private TextView emptyText;
	private ListView purchaseHistoryList;
	private MyPreferences myPreferences;
	private DecimalFormat priceFormat;
	private boolean returnMode;
	private OrderDetail orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		S2kUtility.showHalfPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.purchase_history);

		Bundle b = this.getIntent().getExtras();
		orderDetail = b.getParcelable("orderDetail");
		
		purchaseHistoryString = b.getString("historyList");
		// The anonymous TypeToken keeps the generic List<ShoppingList> type, which erasure would
		// otherwise lose. Decoding replaces the field's initial empty list.
		purchaseHistoryArray = new Gson().fromJson(purchaseHistoryString,
				new TypeToken<List<ShoppingList>>() {
				}.getType());

		myPreferences = new MyPreferences(this);
		
		// The price pattern comes from a string resource and rounds HALF_UP for both the last sale
		// price and the line price.
		priceFormat = new DecimalFormat(getResources().getString(R.string.priceFormat));
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);

		
		// Read once here, so changing the preference while this screen is open has no effect on
		// row taps.
		returnMode = myPreferences.isReturnMode();

		displayLastPrice();
		
	}

	private void displayLastPrice() {
		purchaseHistoryList = (ListView) findViewById(R.id.historyList);
		emptyText = (TextView) findViewById(R.id.emptyText);

		purchaseHistoryAdapter = new MyArrayAdapter(this,
				R.layout.purchase_history_row, purchaseHistoryArray);
		purchaseHistoryList.setAdapter(purchaseHistoryAdapter);
		purchaseHistoryAdapter.notifyDataSetChanged();

		// ListView shows emptyText in place of the list whenever the adapter has no rows.
		purchaseHistoryList.setEmptyView(emptyText);
		
		purchaseHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Outside return mode, row taps do nothing.
				if(returnMode) {
					ShoppingList shoppingListObj = new ShoppingList();	

					shoppingListObj = purchaseHistoryArray.get(position);
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putParcelable("orderDetail", orderDetail);
					// The key is spelled "shopingListObj", and the caller must read that exact
					// key.
					b.putParcelable("shopingListObj", shoppingListObj);
					intent.putExtras(b);
					
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});

	}

	public class MyArrayAdapter extends ArrayAdapter<ShoppingList> {
		private ArrayList<ShoppingList> data;

		public MyArrayAdapter(Context context, int resource,
				ArrayList<ShoppingList> objects) {
			super(context, resource, objects);
			// Holds the same list passed to super, not a copy, so getView and the adapter's count
			// always agree.
			data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.purchase_history_row, parent,
						false);
			}

			if (row != null) {
				TextView orderNo = (TextView) row.findViewById(R.id.orderNo);
				TextView invoiceDate = (TextView) row
						.findViewById(R.id.invoiceDate);
				TextView priceInfo = (TextView) row.findViewById(R.id.price);
				TextView qty = (TextView) row.findViewById(R.id.qty);
				TextView invoice = (TextView) row.findViewById(R.id.invoiceNo);
				ShoppingList shoppingListObject = data.get(position);
				TextView lotInfo = (TextView) row.findViewById(R.id.lotInfo);
				// HTML underline markup makes the label look like a link.
				lotInfo.setText(Html.fromHtml("<u>Lot Info</u>"));
				if (shoppingListObject.getLotList() != null
						&& shoppingListObject.getLotList().size() > 0) {
					lotInfo.setVisibility(View.VISIBLE);
					// The tag carries the row's object so checkButtonClick can read its lots when
					// the link is tapped.
					lotInfo.setTag(shoppingListObject);
				} else {
					// INVISIBLE keeps the view's layout space, unlike GONE. A recycled row may
					// keep an old tag, but the view cannot be tapped while hidden.
					lotInfo.setVisibility(View.INVISIBLE);
				}

				String soldQty = shoppingListObject.getSoldQty();

				String invoiceNo = shoppingListObject.getInvoice();
				String order = shoppingListObject.getOrder();
				String backOrd = shoppingListObject.getBackOrder();
				// Shows the order number, then " - ", then the back order value as converted by
				// S2kUtility.
				orderNo.setText(order + " - "+ S2kUtility.convertBackOrderNumber(backOrd));
				qty.setText(soldQty);
				invoice.setText(invoiceNo);
				int date = shoppingListObject.getInvoiceDate();
				
				// The int date in yyyyMMdd form is reformatted to weekday, abbreviated month, day
				// and year.
				invoiceDate.setText(changeTimeFormate(String.valueOf(date)));

				double price = shoppingListObject.getLinePrice();
				String uom = shoppingListObject.getSoldUom();
				double discount = shoppingListObject.getLineDiscount();

				double lastPrice = shoppingListObject.getLastSaleprice();
				// Shows the last sale price per unit of measure. A non-zero discount appends the
				// percent and line price, so a discount of 10.0 adds "(10.0% off " and the
				// formatted line price.
				String priceText = priceFormat.format(lastPrice)+ "/" + uom + " ";
						
				if (discount != 0) {
					priceText = priceText + "("+ discount+ "%" + " off " + priceFormat.format(price)
							+ ")";
				}
				priceInfo.setText(priceText);
				
				String priceCode = shoppingListObject.getPriceCode();
				// The first bind saves the view's original text colors in its tag, so a recycled
				// row turned red for "OP" can be restored for other price codes. A null price code
				// would throw.
				if (priceInfo.getTag() == null) {
					priceInfo.setTag(priceInfo.getTextColors());
				}
				if (priceCode.equals("OP")) {
					priceInfo.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					priceInfo.setTextColor((ColorStateList) priceInfo.getTag());
				}
				
				
			}

			// Alternating shades are set on every bind so recycled rows match their new position.
			if (position % 2 == 0)
				row.setBackgroundColor(Color.rgb(247, 248, 253));
			else
				row.setBackgroundColor(Color.rgb(255, 255, 255));

			return row;
		}

	}

	public void checkButtonClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.cancel:
			finish();
			break;
		case R.id.lotInfo:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The tag was set in getView, and the link is only visible when the row has lots.
			ShoppingList detailObject = (ShoppingList) v.getTag();
			Gson gson = new Gson();
			String lotsInfoString = gson
					.toJson(detailObject.getLotList());

			// LotInformation is addressed by package name plus ".LotInformation" and receives the
			// lots as a JSON string with this flag set.
			bundle.putBoolean("orderInquiryDetail", true);
			bundle.putString("lotInfo", lotsInfoString);
			intent.setComponent(new ComponentName(getPackageName(),
					getPackageName() + ".LotInformation"));
			intent.putExtras(bundle);
			startActivityForResult(intent, LOT_INFORMATION);
			this.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			break;
		}
	}

	/**
	 * Returns an empty string when the input does not parse as yyyyMMdd; the stack trace is
	 * printed and the row shows a blank date.
	 */
	private String changeTimeFormate(String inputDate) {
		SimpleDateFormat sdf = null;
		Date indate;
		String outDate = "";

		try {
			// Locale.US fixes the digits and the English day and month names regardless of device
			// locale.
			sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

			indate = sdf.parse(inputDate);

			DateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
			outDate = dateFormat.format(indate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		return outDate;
	}
}
