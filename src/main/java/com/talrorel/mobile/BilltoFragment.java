/*
 * Shows a customer's bill-to address and an order summary (material, discount, tax, total) in two
 * panels of a ViewFlipper. The host must call setAccountInfo before onActivityCreated so that the
 * account, order-detail store, starting panel and account store are in place; onCreateView creates
 * the preferences that onActivityCreated then reads. displayOrderSummaryInfo reloads the account
 * through S2kUtility, recomputes the totals and sets a credit-limit warning. updateAccountInfo
 * redraws the address through displayInfo before refreshing those totals. Clicks open a map,
 * account details, the address override or discount editing screens, or flip between the panels.
 */
package com.talrorel.mobile;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrorel.mobile.objects.Account;
import com.talrorel.mobile.objects.SummaryInfo;
import com.talrorel.mobile.util.AccountDb;
import com.talrorel.mobile.util.MyPreferences;
import com.talrorel.mobile.util.OrderDetailDb;
import com.talrorel.mobile.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BilltoFragment extends Fragment implements View.OnClickListener  {
	private static final String LOG_TAG="BilltoFragment";
	private TextView bid;
	private TextView bname;
	private TextView baddr1;
	private TextView baddr2;
	private TextView baddr3;
	private TextView bcity;
	private TextView bstate;
	private TextView bzip;
	private TextView bcountry;
	private TextView tax;
	private TextView materialTotal;
	private TextView discout;
	private TextView discountPct;
	private TextView orderTotal;
	private TextView warningMsg;
	private TextView discountText;
	private ImageButton openInvIcon;
	private ImageButton flipBillToButton;
	private ImageButton flipSummaryButton;
	private SummaryInfo summaryInfo;
	private boolean displaySummary;
	/**
	 * Address fields joined with ", " after trimming and used as the map query; it stays null
	 * until an account is displayed.
	 */
	private String billtoAddress;
	/**
	 * df prints money with two decimals, rounding half up once onActivityCreated sets its mode;
	 * df1 prints the discount percentage with one decimal.
	 */
	private DecimalFormat df=new DecimalFormat("0.00");
	private DecimalFormat df1=new DecimalFormat("0.0");
	private boolean returnMode;
	private Account account=null;
	private AccountDb accountDb=null;
	private OrderDetailDb orderDetailDb=null;
	private MyPreferences myPreferences;
	/**
	 * Counts completed in-animations; the animation listener stops automatic flipping when the
	 * count reaches 2, and each flip button resets it to 0.
	 */
	private int flipCount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences are created here so they exist before onActivityCreated reads return mode
		// and the discount-override flag.
		myPreferences = new MyPreferences(getActivity());
		return inflater.inflate(R.layout.billto, container, false);
	}
	
	private static final int ACCOUNT_INFO=1;
	private static final int OVERRIDE_ADDRESS=2;
	private static final int DISCOUNT_EDIT=3;
	private ViewFlipper viewFlipper;
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    Log.v(LOG_TAG, "onActivityCreated()");
	    df.setRoundingMode(RoundingMode.HALF_UP);
	    
	    // Return mode is read once here; while it is set, displayOrderSummaryInfo always hides the
	    // credit warning.
	    returnMode = myPreferences.isReturnMode();
	    
		materialTotal=(TextView)getView().findViewById(R.id.materialTotal);
		discout=(TextView)getView().findViewById(R.id.discountTotal);
		tax=(TextView)getView().findViewById(R.id.taxTotal);
		orderTotal=(TextView)getView().findViewById(R.id.orderTotal);
		warningMsg=(TextView)getView().findViewById(R.id.warningMsg);
		
		viewFlipper=(ViewFlipper) getView().findViewById(R.id.billtoSection);
		viewFlipper.setInAnimation(getActivity(), R.anim.fadein);
		viewFlipper.setOutAnimation(getActivity(), R.anim.fadeout);
		
		// set timer
		viewFlipper.setFlipInterval(3000);
		
		// stop the automatic flipping after two flips
		viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// A manual showNext plays this animation and counts as 1, so after startFlipping one
			// automatic flip follows about 3 seconds later, and then flipping stops.
			public void onAnimationEnd(Animation animation) {
				flipCount++;
				if(flipCount == 2){
					viewFlipper.stopFlipping();
				}
			}	
		});
		
		bid=(TextView)getView().findViewById(R.id.bid);
		bname=(TextView)getView().findViewById(R.id.bname);
		baddr1=(TextView)getView().findViewById(R.id.baddr1);
		baddr2=(TextView)getView().findViewById(R.id.baddr2);
		baddr3=(TextView)getView().findViewById(R.id.baddr3);
		bcity=(TextView)getView().findViewById(R.id.bcity);
		bstate=(TextView)getView().findViewById(R.id.bstate);
		bzip=(TextView)getView().findViewById(R.id.bzip);
		bcountry=(TextView)getView().findViewById(R.id.bcountry);
		
		// account comes from setAccountInfo; when it is null, the address views keep their layout
		// text and billtoAddress stays null.
		if (account!=null) {
			bid.setText(account.getCustomer());
			bname.setText(account.getCname());
			baddr1.setText(account.getCaddress1());
			baddr2.setText(account.getCaddress2());
			baddr3.setText(account.getCaddress3());
			bcity.setText(account.getCcity());
			bstate.setText(account.getCstate());
			bzip.setText(account.getCzip());
			bcountry.setText(account.getCcountry());
			// Empty parts are not skipped: "1 Main St" with empty addr2 and addr3 gives "1 Main
			// St, , , " followed by the city and the rest.
			billtoAddress=baddr1.getText().toString().trim()+", "+baddr2.getText().toString().trim()+", "+
					baddr3.getText().toString().trim()+", "+bcity.getText().toString().trim()+", "+bstate.getText().toString().trim()+
					", "+bzip.getText().toString().trim()+", "+bcountry.getText().toString().trim();
		}
		
		ImageButton bMap=(ImageButton)getView().findViewById(R.id.bMap);
    	bMap.setOnClickListener(this);
    	
		ImageButton accountInfo=(ImageButton)getView().findViewById(R.id.accountInfo);
    	accountInfo.setOnClickListener(this);
    	
    	flipBillToButton= (ImageButton)getView().findViewById(R.id.flipBillTo);
    	flipSummaryButton= (ImageButton)getView().findViewById(R.id.flipSummary);
		flipBillToButton.setOnClickListener(this);
		flipSummaryButton.setOnClickListener(this);
		
		ImageButton editBillToAddrBtn = (ImageButton)getView().findViewById(R.id.addrChange);
		editBillToAddrBtn.setOnClickListener(this);
		
		discountPct=(TextView)getView().findViewById(R.id.discountPct);
		discountText=(TextView)getView().findViewById(R.id.discountTextView);
		openInvIcon=(ImageButton)getView().findViewById(R.id.openInvIcon);
		
		
		if (account == null) {
			openInvIcon.setVisibility(View.GONE);
		}
		else {
			// The open-invoice icon shows only when the balance due is positive; a zero or
			// negative balance, or no account, hides it.
			if (account.getBaldue() > 0.00) {
				openInvIcon.setVisibility(View.VISIBLE);
			} 
			else {
				openInvIcon.setVisibility(View.GONE);
			}
		}
		
		// Without discount-override permission the discount label and percentage get no click
		// listener, so DiscountEdit cannot be opened from here.
		if (this.myPreferences.isAllowDiscountOverride()) {
			this.discountPct.setOnClickListener(this);
			this.discountText.setOnClickListener(this);
		}
		
		// Both branches fill the summary first; starting on the summary panel advances the flipper
		// once and hides the bill-to flip button, otherwise the summary flip button is hidden.
		if (this.displaySummary) {
			displayOrderSummaryInfo();
			viewFlipper.showNext();
			flipBillToButton.setVisibility(View.INVISIBLE);
		}
		else {
			displayOrderSummaryInfo();
			flipSummaryButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.bMap:
			// With no address the query is empty, giving "geo:0,0?q="; otherwise the address is
			// URI-encoded so its commas and spaces survive in the ACTION_VIEW intent.
			Uri uri = Uri.parse("geo:0,0?q="+(this.billtoAddress==null ? "" : Uri.encode(this.billtoAddress)));
			intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
			break;
		case R.id.accountInfo:
	    	intent=new Intent();
	    	intent.setComponent(new ComponentName(this.getActivity().getPackageName(),
	   				this.getActivity().getPackageName()+".AccountInformation"));
	        startActivityForResult(intent, ACCOUNT_INFO);
	        this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
		case R.id.flipBillTo:
			flipCount = 0;
			// The summary is recomputed before it is shown so the totals reflect the current
			// order; flipping back from the summary does not recompute.
			displayOrderSummaryInfo();
			viewFlipper.showNext();
			viewFlipper.startFlipping();
			break;
		case R.id.flipSummary:
			flipCount = 0;
			viewFlipper.showNext();
			viewFlipper.startFlipping();
			break;
		case R.id.addrChange:
		    intent=new Intent();
	    	Bundle extras = new Bundle();
	    	// The ShiptoAddressEdit screen is opened with type set to billTo, under request code
	    	// OVERRIDE_ADDRESS.
	    	extras.putString("type", "billTo");
	    	intent.putExtras(extras);
	    	intent.setComponent(new ComponentName(this.getActivity().getPackageName(), 
	       			this.getActivity().getPackageName()+".ShiptoAddressEdit"));
	        startActivityForResult(intent, OVERRIDE_ADDRESS);
	        this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		break;
		case R.id.discountPct:
		case R.id.discountTextView:
			displayDiscountPctEdit();
			break;			
		default:
			break;
		}
	}
	
    private void displayDiscountPctEdit() {    
    	// Without an account there is no company, customer or shipto to send, so nothing opens.
    	if (this.account == null) {
    		return;
    	}
    	Intent discountEditIntent = new Intent();
    	discountEditIntent.setComponent(new ComponentName(this.getActivity().getPackageName(), 
    			this.getActivity().getPackageName()+".DiscountEdit"));
    	Bundle bundle = new Bundle();
    	
	    bundle.putString("company", this.account.getCompany());		
	    bundle.putString("customer", this.account.getCustomer());
	    bundle.putString("shipto", this.account.getShipto());	
	    discountEditIntent.putExtras(bundle);
	    startActivityForResult(discountEditIntent, DISCOUNT_EDIT);
	}
    
	/**
	 * Only stores references and redraws nothing, so it must run before onActivityCreated for
	 * these values to appear.
	 */
	public void setAccountInfo(Account acct, OrderDetailDb orderDetailDb, boolean displaySummary, AccountDb accountDb) {
		this.account=acct;
		this.orderDetailDb=orderDetailDb;
		this.displaySummary=displaySummary;
		this.accountDb=accountDb;
	}
	
	public void displayOrderSummaryInfo() {
		
		// Nothing is recomputed without an order-detail store, but the return-mode check at the
		// end still runs.
		if (orderDetailDb!=null) {
			// The warning is hidden first so that one left from an earlier total does not remain
			// once the total drops.
			this.warningMsg.setVisibility(View.INVISIBLE);
			
			S2kUtility.setAccount(this.getActivity());

			// Clears the summary held on the application object before this fragment computes its
			// own.
			S2kApp s2kApp = (S2kApp)this.getActivity().getApplicationContext();
			s2kApp.setSummaryInfo(null);
			
			// this.account is replaced by whatever S2kUtility returns, so an account set through
			// setAccountInfo or updateAccountInfo can be overwritten here; if it returns null, the
			// summary fields keep their previous text.
			this.account=S2kUtility.getAccount(this.getActivity(), this.accountDb);
			
			if (this.account!=null) {
				summaryInfo=S2kUtility.getSummaryInfo(this.getActivity(), this.account, this.orderDetailDb);
			

				discout.setText(df.format(summaryInfo.getDiscount()));
	
				Log.v(LOG_TAG, "discount percentage "+summaryInfo.getDiscountPct());
				
				discountText.setText(Html.fromHtml("<u>Discount</u>"));
				// The percentage is held as a fraction: 0.05 becomes 5.0 and is shown underlined
				// as "(5.0%)".
				String disctPct = df1.format(summaryInfo.getDiscountPct() * 100);
				discountPct.setText(Html.fromHtml("<u>("+disctPct+"%)</u>"));
	
				tax.setText(df.format(summaryInfo.getTax()));
				materialTotal.setText(df.format(summaryInfo.getSubTotal()));
				orderTotal.setText(df.format(summaryInfo.getOrderTotal()));
				
				// check credit limit and set the warning
				if (this.account.isCreditCheck() && summaryInfo.getOrderTotal()!=0) {
					double openOrders=0.00;
					openOrders=(summaryInfo.getOrderTotal()+this.account.getOpenOrdAmt()+this.account.getBaldue());
					if (openOrders>this.account.getCreditLimit()) {
						warningMsg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		if (returnMode) {
			warningMsg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * displayInfo runs before the summary refresh, and that refresh can replace the account just
	 * stored here.
	 */
	public void updateAccountInfo(Account account, boolean isNewAddressSelected) {
		this.account = account;
		// display new Info on UI
		displayInfo(isNewAddressSelected);
		this.displayOrderSummaryInfo();	// refresh tax and other summary values
	}

	private void displayInfo(boolean isNewAddressSelected) {
		// An override is shown only when its bill-to name is non-empty; with an empty name the
		// views keep their current text and colour, and only billtoAddress is rebuilt from them.
		if (isNewAddressSelected) {
			if (!account.getoBillToName().isEmpty()) {
				bid.setText(account.getCustomer());
				bname.setText(account.getoBillToName());
				baddr1.setText(account.getoBillToAddr1());
				baddr2.setText(account.getoBillToAddr2());
				baddr3.setText(account.getoBillToAddr3());
				bcity.setText(account.getoBillToCity());
				bstate.setText(account.getoBillToState());
				bzip.setText(account.getoBillToZipcode());
				bcountry.setText(account.getoBillToCountry());
				// Overridden address lines are drawn in red and the customer's own address in
				// black; the id field keeps its colour in both cases.
				int color = this.getResources().getColor(R.color.red);
				bname.setTextColor(color);
				baddr1.setTextColor(color);
				baddr2.setTextColor(color);
				baddr3.setTextColor(color);
				bcity.setTextColor(color);
				bstate.setTextColor(color);
				bzip.setTextColor(color);
				bcountry.setTextColor(color);
			}
		}
		else {
			bid.setText(account.getCustomer());
			bname.setText(account.getCname());
			baddr1.setText(account.getCaddress1());
			baddr2.setText(account.getCaddress2());
			baddr3.setText(account.getCaddress3());
			bcity.setText(account.getCcity());
			bstate.setText(account.getCstate());
			bzip.setText(account.getCzip());
			bcountry.setText(account.getCcountry());
			int color = this.getResources().getColor(R.color.black);
			bname.setTextColor(color);
			baddr1.setTextColor(color);
			baddr2.setTextColor(color);
			baddr3.setTextColor(color);
			bcity.setTextColor(color);
			bstate.setTextColor(color);
			bzip.setTextColor(color);
			bcountry.setTextColor(color);
		}
		// Rebuilt from the views rather than from the account, so the map query matches what is
		// displayed.
		billtoAddress=baddr1.getText().toString().trim()+", "+baddr2.getText().toString().trim()+", "+
				baddr3.getText().toString().trim()+", "+bcity.getText().toString().trim()+", "+bstate.getText().toString().trim()+
				", "+bzip.getText().toString().trim()+", "+bcountry.getText().toString().trim();		
	}
}
