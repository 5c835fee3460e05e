/*
 * Lists the user's saved addresses in the editable list provided by BaseAccountEditActivity, and
 * keeps the user model and the list rows in step. Adding starts AddressAutocompleteActivity, and a
 * complete returned address opens an AddressModal for confirmation. Confirm, edit and delete all
 * end in submitData with a CNUpdateTransport, and onSubmitSuccess then updates, adds or removes
 * the matching row and address. The modal field always holds the latest modal, which the confirm
 * callback, validation handling and dismissal all use. Entry and exit animations depend on whether
 * the screen was opened from the cart.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.AddressModal;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Locale;

public class AddressBookActivity extends BaseAccountEditActivity {
	
	protected static final String LOADING = "ADDING_ADDRESS";
	/**
	 * Used as the fragment tag for both the add and the edit modal.
	 */
	protected static final String ADD_ADDRESS = "ADD_ADDRESS";
	protected static final String DELETE_ADDRESS = "DELETE_ADDRESS";
	
	private BaseAccountEditActivity activity;
	/**
	 * The most recent modal; submits, validation errors and dismissals all act on this instance,
	 * so each new add, edit or delete replaces it.
	 */
	private AddressModal modal;
	/**
	 * Stays false unless the extras carry BEFORE_CART_DELIVERY as true.
	 */
	private boolean cameFromCart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.address_book_activity, optionsContent);
		
		title.setText(R.string.ab_title);
		subTitle.setText(R.string.ab_subtitle);
		addButton.setText(R.string.ab_add);
		
		for (CNUserAddress address : user.getAddresses()) {
			// An address still holding NEW_DATA has not been stored yet, so it is submitted
			// silently; it gets a row only if the Google Places flag below is also set.
			if (address.getCnID() == CNUser.NEW_DATA) {
				submitDataSilent(address);
			}
			// Addresses without the Google Places flag stay on the user but get no row here.
			if (address.getIsGooglePlaces()) {
				createAddressView(address);
			}
		}
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			cameFromCart = b.getBoolean(BaseMenuActivity.BEFORE_CART_DELIVERY);
		}
		if (!cameFromCart) {
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		
		subTitleContent.setVisibility(View.GONE);
		optionsContent.setVisibility(View.GONE);
		turnListTopMarginOn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) {
	    	// The single address string is parsed into a CNUserAddress; only a complete parse
	    	// opens the confirm modal, otherwise an error dialog is shown.
	    	String address =  data.getExtras().getString("selectedAddress").trim();
	    	final CNUserAddress selectedAddress = new CNUserAddress(address);
	    	if (selectedAddress.isComplete()) {
		    	modal = new AddressModal();
				modal.setAddress(selectedAddress);
				modal.show(getSupportFragmentManager(), ADD_ADDRESS);
				modal.setTitle(getResources().getString(R.string.ab_modal_title));
				modal.setOnConfirmListener(onConfirmCallback);
	    	} else {
	    		new MessageDialog().showMessage(this, R.string.mh_error_autocomplete, R.string.mh_delivery_error_title);
	    	}
	    }
	}
	
	@Override
	public void goBack() {
		super.goBack();
		if (cameFromCart) {
			overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
		} else {
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}
	
	private void createAddressView(CNUserAddress address) {
		ViewGroup view = inflateItemView();
		updateAddressView(address, view);
		final LayoutModule m = getLayoutModule();
		// Sizes depend on finished layout, so they wait for onReady; the id lookups run with this
		// row as a temporary parent, which is released again at the end.
		m.onReady(new SimpleCallback() {
			@Override
			public void call() {
				m.setTemporaryParent(view);
				m.layoutTextSize(R.id.ab_item_title, ITEM_TEXT_RATIO);
				m.layoutTextSize(R.id.ab_item_subtitle, ITEM_SUB_TEXT_RATIO);
				// A ratio of 64/1024, which is 0.0625.
				m.layoutMarginLeft(R.id.ab_text, 64/1024f);
				m.releaseTemporaryParent();
			}
		});
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);
		addItem(view, address);
	}
	
	private void updateAddressView(CNUserAddress address, View view) {
		CNTextView line1 = (CNTextView) view.findViewById(R.id.ab_item_title);
		TextView line2 = (TextView) view.findViewById(R.id.ab_item_subtitle);
		// For example "12 Main St Apt 4" on the first line and "Springfield, IL 62701" on the
		// second.
		line1.setText(address.getStreetAddress1() + " " + address.getStreetAddress2());
		line2.setText(String.format(Locale.US, "%s, %s %s", address.getCity(), address.getState(), address.getZip()));
		// Only the selected address gets the bold condensed typeface.
		if (address.getCnID() == getSelectedCNId()) {
			line1.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");
		}
	}
	
	@Override
	protected void onSubmit() {
    	Intent intent = new Intent(getApplicationContext(), AddressAutocompleteActivity.class);
    	// The picked address comes back through onActivityResult.
    	startActivityForResult(intent, 4);
	}
	
	@Override
	protected void onSelected(CNIdData data) {
		// The selection is stored on the user before the base class handles it.
		user.setSelectedAddress((CNUserAddress) data);
		showSelected(data, Icon.LOCATION2);
		super.onSelected(data);
	}
	
	@Override
	protected void onDelete(final CNIdData data) {
		modal = new AddressModal();
		// The delete flag steers onSubmitSuccess into its removal branch; no modal is shown, but
		// one is still built so later callbacks have an address and a modal to use.
		data.setIsDelete(true);
		modal.setAddress((CNUserAddress)data);
		modal.isDelete(true);
		submitData(new CNUpdateTransport(user, modal.getAddress()));
	}
	
	@Override
	protected void onEdit(CNIdData data) {
		modal = new AddressModal();
		modal.setAddress((CNUserAddress)data);
		modal.show(getSupportFragmentManager(), ADD_ADDRESS);
		modal.setTitle(getResources().getString(R.string.ab_modal_title));
		modal.setOnConfirmListener(onConfirmCallback);
	}
	
	@Override
	protected void onSubmitSuccess() {
		// The transport holds the address just submitted, and its row is found by CN id.
		CNUserAddress newAddress = (CNUserAddress)transport.getData();
		View view = itemsFindViewById(newAddress.getCnID());
		if (!newAddress.getIsDelete()) {
			// A known address with an existing row is updated in place; any other result counts as
			// new, gets a row and becomes the selection.
			if (user.hasAddress(newAddress) && view != null) {
				view.setTag(newAddress);
				user.updateAddress(newAddress);
				updateAddressView(newAddress, view);
				modal.dismiss();
			} else {
				user.addAddress(newAddress);
				createAddressView(newAddress);
				onSelected(newAddress);
				modal.dismiss();
			}
		} else {
			// If the deleted address was selected, selection moves to the previous one, so
			// deleting index 2 selects index 1 and deleting index 0 clears it. This runs before
			// deleteAddress while the index is still valid.
			if (getSelectedCNId() == newAddress.getCnID()) {
				int addressIndex = user.getAddressIndex(newAddress);
				if (addressIndex > 0) {
					int addressBeforeIndex = addressIndex-1;
					CNUserAddress selectOldAddress = user.getAddressAtIndex(addressBeforeIndex);
					onSelected(selectOldAddress);
				} else {
					user.setSelectedAddress(null);
				}
			}
			user.deleteAddress(newAddress);
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
	}
	
	@Override
	protected int getSelectedCNId() {
		return user.getSelectedAddressId();
	}
	
	@Override
	protected boolean handleValidationErrors(CNUpdateTransport transport) {
		// Errors are shown in the modal that made the request.
		return modal.onValidationError(transport);
	}
	
	@Override
	public String getScreenName() {
		return "address_book_screen";
	}
	
	private BaseModal.OnConfirmListener onConfirmCallback = new BaseModal.OnConfirmListener() {
		@Override
		public void onConfirm() {
			// Submits the address as edited in the modal.
			submitData(new CNUpdateTransport(user, modal.getAddress()));
		}
	};
	
}
