/*
 * Collects a billing address and card holder name for a credit card. It builds on the address
 * dialog and adds a card holder field at the top of its form. setCreditCard hands the card to the
 * parent as the address being edited and keeps it for the holder name. onConfirm writes the typed
 * name into the card before the parent's confirm runs. onValidationError adds handling of the card
 * holder error to the parent's error handling.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.view.extension.CNEditText;

public class CreditCardAddressModal extends AddressModal implements TransportOnTaskCompleted.TransportValidationHandler {

  private CNEditText cardHolder;

  /**
   * The same object is passed to setAddress, so the address fields and the holder name end up on
   * one card.
   */
  private CNUserCard card;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // recreated by the system (after a rotation), the modal was given no card: it starts with an empty one
    if (card == null) {
      setCreditCard(new CNUserCard());
    }
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    title.setText(R.string.modal_c_title_address);

    LinearLayout addressForm = (LinearLayout) content.findViewById(R.id.ma_address_form);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Inflated with attachToRoot false and then added at index 0, which makes the holder field the
    // first row of the form.
    cardHolder = (CNEditText) inflater.inflate(R.layout.modal_card_address_form, addressForm, false);
    cardHolder.setText(card.getCardHolderName());
    addressForm.addView(cardHolder, 0);

    // the billing address is typed: AddressModal blocks typing for the addresses that autocomplete fills
    for (int id : new int[] {R.id.ma_address, R.id.ma_city, R.id.ma_state, R.id.ma_zip}) {
      ((TextView) content.findViewById(id)).setKeyListener(TextKeyListener.getInstance());
    }

    getLayoutModule().onReady(new SimpleCallback() {
      @Override
      public void call() {
        // The true flag is passed for the holder field the same way the other dialogs pass it for
        // their first or required fields.
        prepareField(cardHolder, true);
      }
    });

    return dialog;
  }

  public void setCardholderError() {
    cardHolder.showError();
  }

  @Override
  protected void onConfirm() {
    // The name must be on the card before super.onConfirm runs, so the parent's confirm handling
    // sees it.
    card.setCardHolderName(cardHolder.getText().toString());
    super.onConfirm();
  }

  public void setCreditCard(CNUserCard card) {
    // Must be called before onCreateDialog, otherwise an empty card replaces it there.
    setAddress(card);
    this.card = card;
  }

  @Override
  public boolean onValidationError(CNUpdateTransport transport) {
    boolean redrawBill;

    // On a holder name error, the field is marked, the parent still marks its own fields, and true
    // is returned whatever the parent's result.
    if (transport.hasError("cardholder_name")) {
      setCardholderError();
      super.onValidationError(transport);
      redrawBill = true;

    } else {
      redrawBill = super.onValidationError(transport);

    }

    return redrawBill;
  }

}
