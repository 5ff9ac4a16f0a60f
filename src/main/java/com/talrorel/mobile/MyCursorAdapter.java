/*
 * Binds each cursor row to an item_row view by first building an OrderDetail for it. With the
 * catalogue constructor, the row is looked up in the product database and priced there. With the
 * order-line constructor, it is read straight from the order detail database. The constructors
 * share getPreferences, which loads account, pricing and display flags that bindView then reads
 * for every row. bindView fills item number, tags, descriptions, stock, quick add and remove
 * buttons, discount, price and extension, and stores the OrderDetail as the view's tag. newView
 * saves the extension text's default colors so bindView can restore them, and getView stripes the
 * rows.
 */
package com.talrorel.mobile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.ItemPrice;
import com.talrorel.mobile.objects.OrderDetail;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.ProductDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MyCursorAdapter extends CursorAdapter {
		
	private static final String LOG_TAG = "MyCursorAdapter";
	/**
	 * Two decimals for on-hand and extension amounts (HALF_UP is set in getPreferences); df1 gives
	 * one decimal for discount percentages.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat df1 = new DecimalFormat("0.0");
	/**
	 * Built in getPreferences from a resource pattern, so it is null until that runs; bindView
	 * uses it for prices.
	 */
	private DecimalFormat priceFormat;
	private boolean neverShowDiscount;
	private LayoutInflater inflater;
	private Account account = null;
	private boolean priceByLoc;
	private AccountDb mDb = null;
	private boolean displayImage;
	private String imageURL;
	private String confImageURL;
	private String smallImageSuffix;
	private ProductDb productDb = null;
	private OrderDetailDb orderDetailDb = null;
	private String company;
	private String customerId;
	private String shiptoId;
	private String department;
	private MyPreferences myPreferences;
	private boolean addToCart;
	private boolean useQuickAddRemove;
	private boolean displayQuickOrderSign;
	
	/**
	 * Order-line constructor: productDb stays null, so bindView reads each row through
	 * orderDetailDb.getDetail. showQuickOrderSign decides whether the +/- buttons may appear.
	 */
	public MyCursorAdapter(Context context, Cursor c, int flags, AccountDb db, OrderDetailDb db2, boolean showQuickOrderSign) {
		super(context, c, flags);
		mDb = db;
		orderDetailDb = db2;
		// Must follow the mDb assignment, because getPreferences passes mDb to
		// S2kUtility.getAccount to load the account.
		getPreferences(context);	      
        inflater = LayoutInflater.from(context);
        imageURL = context.getResources().getString(R.string.imageURL);
        confImageURL = context.getResources().getString(R.string.confImageURL);
        smallImageSuffix = context.getResources().getString(R.string.smallImageSuffix);
        
        displayImage = context.getResources().getString(R.string.displayImage).equals("True");
        displayQuickOrderSign = showQuickOrderSign;
        displayImage = false;
	}
	
	/**
	 * Catalogue constructor: a non-null productDb makes bindView look up and price each item. The
	 * quick-order sign is always allowed here, subject to useQuickAddRemove.
	 */
	public MyCursorAdapter(Context context, Cursor c, int flags, AccountDb db, ProductDb db2, OrderDetailDb db3) {
		super(context, c, flags);
		mDb = db;
		productDb = db2;
		orderDetailDb = db3;
		getPreferences(context);     
        inflater = LayoutInflater.from(context);
        imageURL = context.getResources().getString(R.string.imageURL);
        confImageURL = context.getResources().getString(R.string.confImageURL);
        smallImageSuffix = context.getResources().getString(R.string.smallImageSuffix);
        
        displayImage = context.getResources().getString(R.string.displayImage).equals("True");
        displayQuickOrderSign = true;
        displayImage = false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		OrderDetail orderDetail = new OrderDetail();
		if (productDb != null) {
			orderDetail.setpBookDesc(cursor.getString(cursor.getColumnIndexOrThrow("priceBookDesc")));
			// A non-empty price book description marks a heading row, which keeps this mostly
			// empty OrderDetail and later shows only the category name. Otherwise the full item is
			// loaded by the row's _id.
			if (orderDetail.getpBookDesc().trim().equals("")) {
				String docid = cursor.getString(cursor.getColumnIndexOrThrow("_id")); 
				orderDetail = productDb.getItem(account, docid);
			}
	    	// Pricing uses quantity "1" and the priceByLoc preference, and runs only for rows with
	    	// an item number.
	    	if (!orderDetail.getItemNumber().trim().equals("")) {
	    		ItemPrice item = productDb.getPrice(account, orderDetail, "1", priceByLoc);
	    		orderDetail.setPrice(item.getPrice());
	    		orderDetail.setLinePrice(item.getLinePrice());
	    		orderDetail.setLineDiscount(item.getLineDiscount());
	    		orderDetail.setUnitPrice(item.getUnitPrice());
	    		orderDetail.setPriceSource(item.getPriceSource());
	    		orderDetail.setPriceCode(item.getPriceCode());
	    		orderDetail.setPromoExpireDate(item.getPromoExpireDate());
	    		// When not in add-to-cart mode, the priced detail is merged with existing order
	    		// data for the current company, customer and ship-to.
	    		if (!addToCart) {
	    			orderDetail = orderDetailDb.getProductInfo(company, customerId, shiptoId, orderDetail);
	    		}
	    	}
		} else if (orderDetailDb != null) {
			orderDetail = orderDetailDb.getDetail(cursor);
		}
		ImageView itemImage = (ImageView) view.findViewById(R.id.photo);
		// Views are recycled, so the placeholder image is reset before any load.
		itemImage.setImageResource(R.drawable.no_image);
		String fullImageURL;
		if (displayImage) {
			if (!orderDetail.getItemNumber().equals("")) {
				if (!orderDetail.getSmallImage().trim().isEmpty()){
					fullImageURL = confImageURL +  orderDetail.getSmallImage();
				} else {
					fullImageURL = imageURL + orderDetail.getItemNumber() + smallImageSuffix;
				}
				ImageLoader.getInstance().displayImage(fullImageURL, itemImage);
			}
		}
		TextView customerItem = (TextView) view.findViewById(R.id.customerItem);
		String itemString = "";
		if (!orderDetail.getCustomerItem().trim().equals("")) {
			itemString = orderDetail.getCustomerItem().trim();
		} else {
			itemString = orderDetail.getItemNumber().trim();
		}
		//change item # to red color if it's a restrict commodity
		
		if (!orderDetail.getCommodity().trim().equalsIgnoreCase("TOBACCO") &&
				!orderDetail.getCommodity().trim().equalsIgnoreCase("CIGARETTES") && !orderDetail.getCommodity().trim().equalsIgnoreCase("CIGARS")) {
			customerItem.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			boolean licenceValidFlag = mDb.licenceValidationCheck(orderDetail.getCommodity(), account.getCompany(), account.getCustomer(), account.getShipto());
			
			if (!licenceValidFlag) {
				customerItem.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				customerItem.setTextColor(context.getResources().getColor(R.color.blue));
			}
		}
		
        SpannableString content = new SpannableString(itemString.trim());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		customerItem.setText(content);
		
		TextView uom = (TextView) view.findViewById(R.id.uom);
		uom.setText(orderDetail.getUom().trim());

		ImageView promoImage = (ImageView) view.findViewById(R.id.promoTag);
		String priceSource = orderDetail.getPriceSource();
		String promoMarker = "Pro/";
		// A null price source leaves the promo tag's visibility as it was on the recycled view.
		if (priceSource != null) {
			if (priceSource.contains(promoMarker)) {
				promoImage.setVisibility(View.VISIBLE);
			}
			else {
				promoImage.setVisibility(View.GONE);
			}
		}
		
		ImageView newItemImage = (ImageView) view.findViewById(R.id.newItemTag);
		// Hidden by default. Both strings are parsed as numbers, and the tag shows when the expiry
		// value is at least the current one. An empty expiry skips the comparison.
		newItemImage.setVisibility(View.GONE);
		
		String currentDate = S2kUtility.generateDailySummaryDate();
		Log.v(LOG_TAG, "new item date " + orderDetail.getNewItemExp());
		if (!orderDetail.getNewItemExp().isEmpty()) {
			if (Double.valueOf(orderDetail.getNewItemExp()) >= Double.valueOf(currentDate)) {
				newItemImage.setVisibility(View.VISIBLE);
			}
		}
		
		TextView packDescription = (TextView) view.findViewById(R.id.packDescription);
		packDescription.setText(orderDetail.getPkgdesc().trim());
		TextView desc1 = (TextView) view.findViewById(R.id.desc1);
		desc1.setText(orderDetail.getDesc1().trim());
		TextView desc2 = (TextView) view.findViewById(R.id.desc2);
		desc2.setText(orderDetail.getDesc2().trim());
		TextView qtyAvail = (TextView) view.findViewById(R.id.qtyAvail);
		qtyAvail.setText(df.format(orderDetail.getOnHand()));
	
		ImageButton plusBtn = (ImageButton) view.findViewById(R.id.plusBtn);
		ImageButton minusBtn = (ImageButton) view.findViewById(R.id.minusBtn);
		// The buttons are visible only when quick add and remove is on and the quick-order sign is
		// allowed; every other case hides both.
		if (useQuickAddRemove) {
			if (!displayQuickOrderSign) {
				plusBtn.setVisibility(View.GONE);
				minusBtn.setVisibility(View.GONE);
			} else {
				plusBtn.setVisibility(View.VISIBLE);
				minusBtn.setVisibility(View.VISIBLE);
			}
		} else {
			plusBtn.setVisibility(View.GONE);
			minusBtn.setVisibility(View.GONE);
		}
		
		TextView categoryName = (TextView) view.findViewById(R.id.categoryName);
		categoryName.setText(orderDetail.getpBookDesc().trim());
		
		RelativeLayout detail = (RelativeLayout) view.findViewById(R.id.detail);
		// Heading rows show only the category name; item rows hide it and show the detail block.
		if (categoryName.getText().toString().trim().equals("")) {
			categoryName.setVisibility(View.GONE);
			detail.setVisibility(View.VISIBLE);
		} else {
			categoryName.setVisibility(View.VISIBLE);
			detail.setVisibility(View.GONE);
		}
		
		TextView discount = (TextView) view.findViewById(R.id.discount);
		if (neverShowDiscount) {
			discount.setVisibility(View.GONE);
		} else {
			//if there is discount
			if (orderDetail.getLineDiscount() > 0 && !orderDetail.isOverridePriceFlag()) {
				discount.setVisibility(View.VISIBLE);
				String discountText = "";
				discountText += df1.format(orderDetail.getLineDiscount() * 100)
						+ "% off $" + priceFormat.format(orderDetail.getLinePrice());
				discount.setText(discountText);
			} 
			else {
				discount.setVisibility(View.GONE);
			}
		}
		Double myPrice = 0.0;
		TextView price = (TextView) view.findViewById(R.id.price);
		
		// An override price is shown in brown; otherwise the computed price is shown in green.
		if (orderDetail.isOverridePriceFlag()){
			myPrice = orderDetail.getOverridePrice();
			price.setTextColor(Color.rgb(165, 42, 42));
		} else {
			myPrice = orderDetail.getPrice();
			price.setTextColor(Color.rgb(0, 100, 0));
		}
		
		price.setText("$" + priceFormat.format(myPrice));
		
		// Code holding the row view can read the bound OrderDetail from this tag.
		view.setTag(orderDetail);
		
		Double ext = 0.0;
		TextView ext2 = (TextView) view.findViewById(R.id.ext);
		if (orderDetail.getQuantity().trim().equalsIgnoreCase("")) {
			ext2.setText("");
		} else {
			// Quantity "3" at price 2.5 gives 7.5, shown as "3 in cart for $7.50". A quantity that
			// is not an integer makes parseInt throw.
			ext = Integer.parseInt(orderDetail.getQuantity().trim()) * myPrice;
			// When allowReturn is "Y", the same numbers read "Return 3 for $7.50" in red.
			if (orderDetail.getAllowReturn().equalsIgnoreCase("Y")) {
				ext2.setText("Return " + orderDetail.getQuantity().trim() + " for $" + df.format(ext));
				ext2.setTextColor(context.getResources().getColor(R.color.red));
			}
			else {
				ext2.setText(orderDetail.getQuantity().trim() + " in cart for $" + df.format(ext));
				// Restores the default colors saved in newView, undoing any red left on a recycled
				// view.
				ext2.setTextColor((ColorStateList) ext2.getTag());
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = inflater.inflate(R.layout.item_row, parent, false);
		TextView ext = (TextView) view.findViewById(R.id.ext);
		// The inflated text's original ColorStateList is kept in its tag for bindView to restore.
		ext.setTag(ext.getTextColors());
        return view;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Even rows get a pale blue-gray background and odd rows white, set on every call because
        // views are recycled.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.rgb(247,248,253));
        } else {
            view.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        return view;
    }
    
    private void getPreferences(Context context) {
    	myPreferences = new MyPreferences(context);
    	company = myPreferences.getCompany();
		customerId = myPreferences.getCustomerId();
		shiptoId = myPreferences.getShiptoId();
		department = myPreferences.getDepartment();
		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		// Uses mDb, so both constructors assign it before calling this method.
		account = S2kUtility.getAccount(context, mDb);
	    priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		// HALF_UP rounding: 2.125 formats as "2.13" with df.
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		addToCart = myPreferences.isAddToShoppingCart();
		neverShowDiscount = context.getResources().getString(R.string.neverShowDiscountInfo).equals("True");
		useQuickAddRemove = context.getResources().getString(R.string.QuickAddRemove).equalsIgnoreCase("True") ? true : false;
		// Return mode turns quick add and remove off regardless of the resource flag.
		if (myPreferences.isReturnMode()) {
			useQuickAddRemove = false;
		}
    }

}
