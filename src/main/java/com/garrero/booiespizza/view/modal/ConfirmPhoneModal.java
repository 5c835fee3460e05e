/*
 * Shows a confirmation dialog for the user's selected phone number, and lets the user open the
 * phone book to pick another one. onCreateDialog builds the dialog, reads the selected phone from
 * the hosting BaseActivity, and wires the address-book row to PhoneBookActivity. After that screen
 * has been opened, onResume reads the selected phone again so that the dialog shows the new
 * choice. The layout is shared with the delivery-confirmation dialog, so only the first address
 * line is used.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.StringFormats;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.mainscreens.PhoneBookActivity;
import com.garrero.booiespizza.view.module.LayoutModule;

public class ConfirmPhoneModal extends BaseModal {

  /**
   * Layout ratios passed to the layout module once it is ready; they are not pixel values.
   */
  private static final float MESSAGE_BOT_MARGIN = 0.04379562f;
  private static final float ADDY_LEFT_PAD = 0.0234375f;
  private CNTextView address1;
  private CNTextView address2;
  /**
   * Set when the phone book is opened. It is never cleared, so every resume after the first trip
   * re-reads the selected phone.
   */
  private boolean wentToPhoneBook = false;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    title.setText(R.string.modal_cp_title);
    setYesNoButtons(getResources().getString(R.string.modal_confirm),
        getResources().getString(R.string.modal_cancel));

    // The content comes from the delivery-confirmation layout, and its view ids keep that layout's
    // names.
    getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, content);
    RelativeLayout addressBook = (RelativeLayout) content.findViewById(R.id.modal_cd_addressbook);

    CNTextView message = (CNTextView) findViewById(R.id.modal_cd_message);
    message.setText(R.string.modal_cp_message);

    address1 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address1);
    address2 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address2);
    // A phone number needs only one line, so the second address line is removed from the layout.
    address2.setVisibility(View.GONE);

    // Shows the selected phone number, if any.
    CNUserPhone chosenPhone = null;
    // The selected phone can only be read from a BaseActivity host. With any other host, or with
    // no selection, address1 keeps the text from the layout.
    if (getActivity() instanceof BaseActivity) {
      BaseActivity base = (BaseActivity) getActivity();
      chosenPhone = base.getAppCreds().getUser().getSelectedPhone();
    }
    if (chosenPhone != null) {
      address1.setText(
          StringFormats.getFormattedPhoneNumber(chosenPhone.getPhoneNumber()));
    }

    // Tapping the row opens PhoneBookActivity. The change is picked up in onResume when the
    // dialog's screen returns.
    addressBook.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        wentToPhoneBook = true;
        Intent intent = new Intent(getActivity().getApplicationContext(), PhoneBookActivity.class);
        getActivity().startActivity(intent);
      }
    });

    final LayoutModule m = getLayoutModule();
    // Sizes depend on measured dimensions, so they are applied only once the layout module reports
    // it is ready.
    m.onReady(new SimpleCallback() {
      @Override
      public void call() {
        m.layoutMarginBottom(R.id.modal_cd_message, MESSAGE_BOT_MARGIN);
        m.layoutTextSize(R.id.modal_cd_message, 0.033f);
        m.layoutTextSize(address1, 0.033f);
        m.layoutTextSize(address2, 0.03f);
        m.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
        m.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
        m.layoutTextSize(R.id.modal_cd_icon, 0.05f);
      }
    });

    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Skipped on the first resume after creation, because onCreateDialog has already filled in the
    // number.
    if (wentToPhoneBook) {
      // Shows the selected phone number, if any.
      CNUserPhone chosenPhone = null;
      if (getActivity() instanceof BaseActivity) {
        BaseActivity base = (BaseActivity) getActivity();
        chosenPhone = base.getAppCreds().getUser().getSelectedPhone();
      }
      if (chosenPhone != null) {
        address1.setText(
            StringFormats.getFormattedPhoneNumber(chosenPhone.getPhoneNumber()));
      }
    }
  }

}
