/*
 * Fragment that shows an account's ship-to address in text views, with one button that opens a map
 * search for it and one that starts ShiptoAddressEdit for "shipTo". setAccountInfo only stores the
 * account; when it is called before onActivityCreated, the base address is drawn there.
 * updateAccountInfo later redraws the panel, showing the override in red or the base address in
 * black, and rebuilds the text used for the map search.
 */
package com.talrorel.mobile;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrorel.mobile.objects.Account;

public class ShiptoFragment extends Fragment implements View.OnClickListener {
	private static final String LOG_TAG = "ShiptoFragment";
	private TextView sid, sname, saddr1, saddr2, saddr3, scity, sstate, szip, scountry;
	/**
	 * True when the allowShiptoEdit string resource equals "True" ignoring case; it controls
	 * whether the change button can be seen.
	 */
	private boolean allowShiptoEdit;
	private Account account = null;
	/**
	 * The seven address parts joined with ", ", empty parts included, for example "1 Main St, , ,
	 * Springfield, IL, 62701, US".
	 */
	private String shiptoAddress;
	/**
	 * Request code passed to startActivityForResult for the address edit screen.
	 */
	private static final int OVERRIDE_ADDRESS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shipto, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG, "onActivityCreated()");

		sid = (TextView) getView().findViewById(R.id.sid);
		sname = (TextView) getView().findViewById(R.id.sname);
		saddr1 = (TextView) getView().findViewById(R.id.saddr1);
		saddr2 = (TextView) getView().findViewById(R.id.saddr2);
		saddr3 = (TextView) getView().findViewById(R.id.saddr3);
		scity = (TextView) getView().findViewById(R.id.scity);
		sstate = (TextView) getView().findViewById(R.id.sstate);
		szip = (TextView) getView().findViewById(R.id.szip);
		scountry = (TextView) getView().findViewById(R.id.scountry);

		// Without an account set beforehand, the labels stay empty and shiptoAddress stays null
		// until updateAccountInfo runs.
		if (account != null) {
			// Load account information
			sid.setText(account.getShipto());
			sname.setText(account.getSname());
			saddr1.setText(account.getSaddress1());
			saddr2.setText(account.getSaddress2());
			saddr3.setText(account.getSaddress3());
			scity.setText(account.getScity());
			sstate.setText(account.getSstate());
			szip.setText(account.getSzip());
			scountry.setText(account.getScountry());
			// Built from the label text just set, so it matches what is on screen.
			shiptoAddress = new StringBuilder(saddr1.getText().toString().trim()).append(", ").append(saddr2.getText().toString().trim()).append(", ").append(saddr3.getText().toString().trim())
					.append(", ").append(scity.getText().toString().trim()).append(", ").append(sstate.getText().toString().trim()).append(", ").append(szip.getText().toString().trim())
					.append(", ").append(scountry.getText().toString().trim()).toString();
		}

		allowShiptoEdit = getResources().getString(R.string.allowShiptoEdit).equalsIgnoreCase("True");
		ImageButton sMap = (ImageButton) getView().findViewById(R.id.sMap);
		sMap.setOnClickListener(this);
		ImageButton sAddress = (ImageButton) getView().findViewById(R.id.addrChange);
		sAddress.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the hidden button still takes up its layout space.
		if (!allowShiptoEdit)
			sAddress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sMap:
			// A geo URI with 0,0 and a q parameter asks a map app to search for the address text.
			// shiptoAddress is set by displayInfo, or by onActivityCreated when an account was already set.
			Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(shiptoAddress));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.addrChange:
			Intent addressIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("type", "shipTo");
			addressIntent.putExtras(bundle);
			// The edit activity is named by the package name plus ".ShiptoAddressEdit", inside the
			// same package.
			addressIntent.setComponent(new ComponentName(getActivity().getPackageName(), new StringBuilder(getActivity().getPackageName()).append(".ShiptoAddressEdit").toString()));
			startActivityForResult(addressIntent, OVERRIDE_ADDRESS);
			// Slides the new screen in from the right.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}

	/**
	 * Stores the account without drawing anything.
	 */
	public void setAccountInfo(Account account) {
		this.account = account;
	}

	public void updateAccountInfo(Account account, boolean showNewAddress) {
		this.account = account;
		displayInfo(showNewAddress);
	}

	/**
	 * With showNewAddress true but an empty override name, the labels keep their current text and
	 * colours. shiptoAddress is still rebuilt from whatever is displayed.
	 */
	private void displayInfo(boolean showNewAddress) {
		if (showNewAddress) {
			if (!account.getOverrideName().isEmpty()) {
				// Load override account information
				sid.setText(account.getShipto());
				sname.setText(account.getOverrideName());
				saddr1.setText(account.getOverrideAddr1());
				saddr2.setText(account.getOverrideAddr2());
				saddr3.setText(account.getOverrideAddr3());
				scity.setText(account.getOverrideCity());
				sstate.setText(account.getOverrideState());
				szip.setText(account.getOverrideZipcode());
				scountry.setText(account.getOverrideCountry());
				// Red marks the override address; the base address is drawn in black.
				int color = getResources().getColor(R.color.red);
				sname.setTextColor(color);
				saddr1.setTextColor(color);
				saddr2.setTextColor(color);
				saddr3.setTextColor(color);
				scity.setTextColor(color);
				sstate.setTextColor(color);
				szip.setTextColor(color);
				scountry.setTextColor(color);
			}
		} else {
			// Load account information
			sid.setText(account.getShipto());
			sname.setText(account.getSname());
			saddr1.setText(account.getSaddress1());
			saddr2.setText(account.getSaddress2());
			saddr3.setText(account.getSaddress3());
			scity.setText(account.getScity());
			sstate.setText(account.getSstate());
			szip.setText(account.getSzip());
			scountry.setText(account.getScountry());
			int color = getResources().getColor(R.color.black);
			sname.setTextColor(color);
			saddr1.setTextColor(color);
			saddr2.setTextColor(color);
			saddr3.setTextColor(color);
			scity.setTextColor(color);
			sstate.setTextColor(color);
			szip.setTextColor(color);
			scountry.setTextColor(color);
		}
		// Rebuilt after every redraw so that the map search uses the address now shown.
		shiptoAddress = new StringBuilder(saddr1.getText().toString().trim()).append(", ").append(saddr2.getText().toString().trim()).append(", ").append(saddr3.getText().toString().trim())
				.append(", ").append(scity.getText().toString().trim()).append(", ").append(sstate.getText().toString().trim()).append(", ").append(szip.getText().toString().trim())
				.append(", ").append(scountry.getText().toString().trim()).toString();
	}
}
