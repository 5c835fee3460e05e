package com.garrero.booiespizza.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.config.StringFormats;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.PhoneModal;
import com.garrero.booiespizza.view.module.LayoutModule;

/**
 * The user's phone numbers: picks the one for orders, adds, edits and deletes them.
 */
public class PhoneBookActivity extends BaseAccountEditActivity {

	protected static final String ADD_PHONE_NUMBER = "ADD_PHONE_NUMBER";

	private PhoneModal modal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		title.setText(R.string.as_phone_book);
		addButton.setText(R.string.pb_add);

		for (CNUserPhone phone : user.getPhoneNumbers()) {
			createPhoneView(phone);
		}

		subTitleContent.setVisibility(View.GONE);
		optionsContent.setVisibility(View.GONE);
		turnListTopMarginOn();
	}

	@Override
	public void goBack() {
		super.goBack();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	private void createPhoneView(CNUserPhone phone) {
		final ViewGroup view = inflateItemView();
		// Phone items have no subtitle line.
		view.findViewById(R.id.ab_item_subtitle).setVisibility(View.GONE);
		updatePhoneView(phone, view);
		final LayoutModule m = getLayoutModule();
		// Text sizes are screen ratios, so they wait for the layout module. The temporary parent
		// scopes the id lookups to this item until it is released.
		m.onReady(new SimpleCallback() {
			@Override
			public void call() {
				m.setTemporaryParent(view);
				m.layoutTextSize(R.id.ab_item_title, ITEM_TEXT_RATIO);
				m.layoutMarginLeft(R.id.ab_text, 64/1024f);
				m.releaseTemporaryParent();
			}
		});
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);
		addItem(view, phone);
	}

	private void updatePhoneView(CNUserPhone phone, View view) {
		CNTextView number = (CNTextView) view.findViewById(R.id.ab_item_title);
		number.setText(StringFormats.getFormattedPhoneNumber(phone.getPhoneNumber()));
		// Only the selected phone's number is set bold.
		if (phone.getCnID() == getSelectedCNId()) {
			number.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");
		}
	}

	@Override
	protected void onSubmit() {
		showPhoneModal(new CNUserPhone());
	}

	@Override
	protected void onEdit(CNIdData data) {
		showPhoneModal((CNUserPhone) data);
	}

	@Override
	protected void onDelete(CNIdData data) {
		data.setIsDelete(true);
		submitData(new CNUpdateTransport(user, data));
	}

	private void showPhoneModal(CNUserPhone phone) {
		// Each call makes a new modal. The field keeps the last one shown for onSubmitSuccess and
		// handleValidationErrors.
		modal = new PhoneModal();
		modal.show(getSupportFragmentManager(), ADD_PHONE_NUMBER);
		// This can come after show(), because show() only schedules the fragment and the number is
		// read later in onCreateDialog.
		modal.setPhoneNumber(phone);
		modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// This is the same phone object that was passed in, now holding the digits written
				// by PhoneModal.onConfirm.
				submitData(new CNUpdateTransport(user, modal.getPhoneNumber()));
			}
		});
	}

	@Override
	protected void onSelected(CNIdData data) {
		user.setSelectedPhone((CNUserPhone) data);
		showSelected(data, Icon.SMARTPHONE);
		super.onSelected(data);
	}

	@Override
	protected void onSubmitSuccess() {
		CNUserPhone phone = (CNUserPhone) transport.getData();
		View view = itemsFindViewById(phone.getCnID());
		// A delete clears the selection when it removes the selected phone; no other phone gets
		// picked. There is no modal to dismiss.
		if (phone.getIsDelete()) {
			if (getSelectedCNId() == phone.getCnID()) {
				user.setSelectedPhone(null);
			}
			user.deletePhone(phone);
			items.removeView(view);
			return;
		}
		// A phone the user already has, with a view on screen, is updated in place. Any other
		// phone is added, shown and selected.
		if (user.hasPhoneNumber(phone) && view != null) {
			view.setTag(phone);
			user.updatePhone(phone);
			updatePhoneView(phone, view);
		} else {
			user.addPhone(phone);
			createPhoneView(phone);
			onSelected(phone);
		}
		// Dismissed only here, after the server has taken the number, because PhoneModal never
		// dismisses itself on confirm.
		modal.dismiss();
	}

	@Override
	protected int getSelectedCNId() {
		return user.getSelectedPhoneNumberId();
	}

	@Override
	protected boolean handleValidationErrors(CNUpdateTransport transport) {
		return modal.handleValidationErrors(transport);
	}

	@Override
	public String getScreenName() {
		return "phone_book_screen";
	}
}
