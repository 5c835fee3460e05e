/*
 * Edits a mutable address in a form dialog built on BaseModal. onCreateDialog inflates the address
 * layout into the base content area, fills the five fields from the address, and registers four of
 * them as required fields for the confirm-button check. On confirm, the trimmed field text is
 * written back into that same address object, which getAddress then returns, and onConfirmListener
 * is notified. Server-side validation results arrive through onValidationError, which marks the
 * matching fields. setAddress and isDelete must be called before the dialog is created, because
 * onCreateDialog reads both.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNBaseAddressMutable;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.view.extension.CNAutoCompleteTextView;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.module.LayoutModule;

public class AddressModal extends BaseModal implements TransportOnTaskCompleted.TransportValidationHandler {

    /**
     * When true, the buttons read yes/cancel instead of done/cancel and every field is disabled;
     * it is read only in onCreateDialog.
     */
    private boolean isDelete = false;
    private SimpleCallback onReadyCallback;
    /**
     * The caller's address object; onConfirm changes it in place rather than building a new one.
     */
    private CNBaseAddressMutable address;

    private CNEditText addressView;
    private CNEditText addressView2;
    private CNEditText cityView;
    private CNAutoCompleteTextView stateView;
    private CNEditText zipView;

    public SimpleCallback getOnReadyCallback() {
        return onReadyCallback;
    }

    public void setOnReadyCallback(SimpleCallback onReadyCallback) {
        this.onReadyCallback = onReadyCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (!isDelete) {
            // The buttons are created before the form is inflated and before any field is
            // prepared, because prepareField updates the confirm button, so that button must
            // already exist.
            setYesNoButtons(getResources().getString(R.string.modal_done), getResources().getString(R.string.modal_cancel));
        } else {
            setYesNoButtons(getResources().getString(R.string.modal_yes), getResources().getString(R.string.modal_cancel));
        }

        getActivity().getLayoutInflater().inflate(R.layout.modal_address_form, content);
        titleErrorText = getResources().getString(R.string.modal_a_error);

        addressView = (CNEditText)content.findViewById(R.id.ma_address);
        // Unlike the other four fields, this second street line keeps its key listener and never
        // goes through prepareField, so it can be typed in and may be left empty without disabling
        // confirm.
        addressView2 = (CNEditText) content.findViewById(R.id.ma_address_line2);
        cityView = (CNEditText)content.findViewById(R.id.ma_city);
        stateView = (CNAutoCompleteTextView)content.findViewById(R.id.ma_state);
        zipView = (CNEditText)content.findViewById(R.id.ma_zip);

        //block keyboard input on these fields
        addressView.setKeyListener(null);
        cityView.setKeyListener(null);
        stateView.setKeyListener(null);
        zipView.setKeyListener(null);

        // recreated by the system (after a rotation), the modal was given no address: it starts with an empty one
        if (address == null) {
            address = new CNUserAddress();
        }
        addressView.setText(address.getStreetAddress1());
        addressView2.setText(address.getStreetAddress2());
        cityView.setText(address.getCity());
        stateView.setText(address.getState());
        zipView.setText(address.getZip());

        //loads the state/province suggestions and hints for the restaurant's country
        setCountry(GarreRoApplication.getRestaurantCountry());
        
        if (isDelete) {
            //disable the textboxes if it's a delete
            addressView.setEnabled(false);
            addressView2.setEnabled(false);
            cityView.setEnabled(false);
            stateView.setEnabled(false);
            zipView.setEnabled(false);
        }

        LayoutModule m = getLayoutModule();
        // Field preparation waits until the layout module reports it is ready. Only street, city,
        // state and zip go through prepareField, so only they count as required and report errors
        // to the title; addressView2 is only sized.
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(addressView, true);
                layoutField(addressView2);
                prepareField(cityView, true);
                prepareField(stateView, true);
                prepareField(zipView, true);
            }
        });

        // Called once the views are found and filled, so the callback can read the fields or use
        // the error setters; whether the onReady block above has already run by then depends on
        // the layout module.
        if (onReadyCallback != null) {
            onReadyCallback.call();
        }

        return dialog;
    }

    private void setCountry(ConfigKeys.Country country) {
        // Countries other than USA and CAN get no suggestion list and keep the hints from the
        // layout.
        if (country.equals(ConfigKeys.Country.USA)) {
            setUSStates();
            zipView.setHint(R.string.modal_a_zipcode);
            stateView.setHint(R.string.modal_a_state);
        } else if (country.equals(ConfigKeys.Country.CAN)) {
            setCanadianProvinces();
            zipView.setHint(R.string.modal_a_postalcode);
            stateView.setHint(R.string.modal_a_province);
        }
    }

    /**
     * The two list loaders differ only in the string array; both use the same item and dropdown
     * layouts on the state field.
     */
    private void setUSStates() {
        ArrayAdapter<CharSequence> statesAdapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.modal_a_states,
                R.layout.modal_form_spinner_item);
        statesAdapter.setDropDownViewResource(R.layout.modal_form_spinner_item_dropdown);
        stateView.setAdapter(statesAdapter);
    }

    private void setCanadianProvinces() {
        ArrayAdapter<CharSequence> statesAdapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.modal_a_provinces,
                R.layout.modal_form_spinner_item);
        statesAdapter.setDropDownViewResource(R.layout.modal_form_spinner_item_dropdown);
        stateView.setAdapter(statesAdapter);
    }

    @Override
    protected void onConfirm() {
        // Values are trimmed, so "  Main St " is stored as "Main St". Unlike the base onConfirm,
        // this override does not dismiss the dialog.
        address.setAddressLine1(addressView.getText().toString().trim());
        address.setAddressLine2(addressView2.getText().toString().trim());
        address.setCity(cityView.getText().toString().trim());
        address.setState(stateView.getText().toString().trim());
        address.setZip(zipView.getText().toString().trim());
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
    }

    public void setAddressError() {
        addressView.showError();
    }

    public void setAddress2Error(){
        addressView2.showError();
    }

    public void setCityError() {
        cityView.showError();
    }

    public void setZipCodeError() {
        zipView.showError();
    }

    public void setStateError() {
        stateView.showError();
    }

    public CNBaseAddressMutable getAddress() {
        return address;
    }

    public void setAddress(CNBaseAddressMutable address) {
        this.address = address;
    }

    /**
     * Returns true when the transport has an error on any of the five address keys, after marking
     * each such field. For example, errors on "city" and "zip" mark cityView and zipView and
     * return true, while errors only on other keys change nothing and return false.
     */
    @Override
    public boolean onValidationError(CNUpdateTransport transport) {
        boolean result = true;
        if (transport.hasAnyError("street_address1", "city", "state", "zip", "street_address2"))
        {
            if (transport.hasError("street_address1"))
                setAddressError();

            if (transport.hasError("street_address2"))
                setAddress2Error();

            if (transport.hasError("city"))
                setCityError();

            if (transport.hasError("zip"))
                setZipCodeError();

            if (transport.hasError("state"))
                setStateError();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Must run before the dialog is shown, since the flag only affects onCreateDialog.
     */
    public void isDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

}
