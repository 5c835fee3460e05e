package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNEditText;

/**
 * A form for a phone number. Confirming writes the digits into the phone and calls the confirm
 * listener without dismissing; the caller dismisses once the server has taken the number.
 */
public class PhoneModal extends BaseModal {

    private CNUserPhone phoneNumber;
    private CNEditText phoneView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        title.setText(R.string.modal_p_title);
        titleErrorText = getResources().getString(R.string.modal_p_error);
        setYesNoButtons(getResources().getString(R.string.modal_done), getResources().getString(R.string.modal_cancel));

        phoneView = new CNEditText(getActivity());
        phoneView.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneView.setHint(R.string.modal_p_hint);
        // setPhoneNumber must come before the dialog is created, because the field starts with the
        // phone's number.
        phoneView.setText(phoneNumber.getPhoneNumber());
        content.addView(phoneView);

        // Field styling waits for the layout module's sizes.
        getLayoutModule().onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(phoneView, true);
            }
        });

        return dialog;
    }

    @Override
    protected void onConfirm() {
        // Keeps digits only, so "(312) 555-0100" is stored as "3125550100".
        phoneNumber.setPhoneNumber(phoneView.getText().toString().replaceAll("[^0-9]", ""));
        // There is no dismiss here; the caller closes the modal once the server answers.
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }

    public boolean handleValidationErrors(CNUpdateTransport transport) {
        // Handles only the number's error and returns false for any other, so the caller can deal
        // with it.
        if (transport.hasError(CNUserPhone.PHONE_NUMBER)) {
            phoneView.showError();
            return true;
        }
        return false;
    }

    public CNUserPhone getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(CNUserPhone phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
