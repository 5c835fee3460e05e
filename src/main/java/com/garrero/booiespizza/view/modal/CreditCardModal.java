/*
 * Dialog for entering or editing a credit card: number, expiry, CVC and zip or postal code. One
 * TextWatcher per field reformats the input as it is typed and moves focus to the next field once
 * a field looks complete. The number watcher also updates the shared card model, so the card type,
 * the image and the digit grouping follow the typed digits. Sizes are applied when the layout
 * module is ready, and outside callers can wait for that through onReady. On confirm, the cleaned
 * field values are copied into the card. Field errors from the server are shown through
 * handleValidationErrors.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.customdraw.SvgView;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.module.LayoutModule;

public class CreditCardModal extends BaseModal {

    /**
     * Ratios for the card image: CARD_HEIGHT and CARD_WIDTH together set its aspect ratio, and
     * CARD_RIGHT_MARGIN sets its right margin.
     */
    private static final float CARD_WIDTH = 0.1828125f;
    private static final float CARD_HEIGHT = 0.7017544f;
    private static final float CARD_RIGHT_MARGIN = 0.0328125f;

    /**
     * Minimum and maximum zip lengths per country. A US code is 5 digits and a Canadian code is 6
     * characters without the space.
     */
    private static final int ZIP_US_MAX = 5;
    private static final int ZIP_US_MIN = 5;
    private static final int ZIP_CAN_MAX = 6;
    private static final int ZIP_CAN_MIN = 6;

    /**
     * Expiry lengths include the slash the watcher inserts: "12/25" is 5, the maximum. The CVC
     * needs 4 digits for Amex and 3 for other cards before focus moves on.
     */
    private static final int EXP_MAX_CHARS = 5;
    private static final int EXP_MIN_CHARS = 4;
    private static final int CVV_MIN_CHARS = 3;
    private static final int CVV_AMEX_CHARS = 4;
    private boolean isDelete = false;

    private CNEditText cardNumberView;
    private SvgView svgView;
    private CNEditText expiryView;
    private CNEditText cvcView;
    private CNEditText zipView;
    /**
     * Shared by the watchers, formatCC, isValid and onConfirm. onCreateDialog guarantees it is not
     * null before any of them run.
     */
    private CNUserCard card;

    /**
     * Holds at most one waiting caller. onReady stores it until the layout callback runs it.
     */
    private SimpleCallback onReadyCallback;
    private boolean isReady = false;
    /**
     * Starts with the US values. setCountry replaces them only for Canada.
     */
    private int zipMax = ZIP_US_MAX;
    private int zipMin = ZIP_US_MIN;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        titleErrorText = getResources().getString(R.string.modal_c_error);
        title.setText(R.string.modal_c_title);
        setYesNoButtons(getResources().getString(R.string.modal_save),
                getResources().getString(R.string.modal_cancel));

        getActivity().getLayoutInflater().inflate(R.layout.modal_card_form, content);
        cardNumberView = (CNEditText) content.findViewById(R.id.mc_cardnumber);
        svgView = (SvgView) content.findViewById(R.id.mc_card_image);
        expiryView = (CNEditText) content.findViewById(R.id.mc_exp);
        cvcView = (CNEditText) content.findViewById(R.id.mc_cvc);
        zipView = (CNEditText) content.findViewById(R.id.mc_zip);

        // A card set before creation fills in the fields for editing. Otherwise an empty card is
        // created, so card.isAmex() and the other card calls in the watchers have an object to
        // work on.
        if (card != null) {
            svgView.setSvg(card.getSvg());
            expiryView.setText(card.getExpirationDate());
            cvcView.setText(card.getSecurityCode());
            cardNumberView.setText(formatCC(card.getCardNumber()));
            zipView.setText(card.getZip());
        } else {
            card = new CNUserCard();
        }

        // Must run after zipView is found, because it changes the hint and input type of that
        // view.
        setCountry(GarreRoApplication.getRestaurantCountry());

        // Each group box is larger than its text field. Tapping anywhere in the box focuses the
        // field and opens the keyboard.
        final View expGroup = content.findViewById(R.id.modal_card_exp_group);
        final View cvcGroup = content.findViewById(R.id.modal_card_cvc_group);
        final View zipGroup = content.findViewById(R.id.modal_card_zip_group);
        expGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expiryView.requestFocus();
                InputMethodManager im =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.showSoftInput(expiryView, 0);
            }
        });
        cvcGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvcView.requestFocus();
                InputMethodManager im =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.showSoftInput(cvcView, 0);
            }
        });
        zipGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipView.requestFocus();
                InputMethodManager im =
                        (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.showSoftInput(zipView, 0);
            }
        });

        // Credit card number view listener
        cardNumberView.addTextChangedListener(new TextWatcher() {
            // setText inside afterTextChanged fires this watcher again. The flag turns that nested
            // call into a no-op and prevents endless recursion.
            private boolean ignoreCall = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreCall) {
                    ignoreCall = true;
                    // The number is regrouped on every change and the cursor is moved to the end.
                    // For example, typing a fifth digit after "4111" gives "4111 1".
                    String newString = formatCC(s.toString());
                    cardNumberView.setText(newString);
                    cardNumberView.setSelection(newString.length());
                    ignoreCall = false;

                    // Storing the number lets the card work out its type, which drives the maximum
                    // length, the Amex CVC rule and the image shown.
                    card.setCardNumber(s.toString());
                    int maxLength = card.getCardMaxLength();
                    String cardNumber = card.getCardNumber().replace(" ", "");
                    svgView.setSvg(card.getSvg());
                    // A max length of 0 means the type is not known, so focus does not jump. Focus
                    // also stays if the expiry field already has text, so editing a filled card
                    // does not jump away.
                    if (maxLength > 0 && cardNumber.length() >= maxLength
                            && expiryView.getText().toString().length() == 0) {
                        expiryView.requestFocus();
                    }
                }
            }
        });

        // Expiry view listener
        expiryView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreCall) {
                    ignoreCall = true;
                    // Slashes are removed and one is put back after the second character. For
                    // example, "1225" becomes "12/25" and "12/" becomes "12". Deleting past the
                    // slash therefore works.
                    String cleaned = s.toString().replaceAll("/", "");
                    String newString = "";
                    for (int i = 0; i < cleaned.length(); i++) {
                        if (i == 2) {
                            newString += "/";
                        }
                        newString += cleaned.substring(i, i + 1);
                    }

                    expiryView.setText(newString);
                    expiryView.setSelection(newString.length());

                    // At 5 characters (MM/YY), focus moves to an empty CVC field.
                    if (newString.length() >= EXP_MAX_CHARS
                            && cvcView.getText().toString().length() == 0) {
                        cvcView.requestFocus();
                    }

                    ignoreCall = false;
                }
            }

        });

        // CVC view listener
        cvcView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreCall) {
                    ignoreCall = true;
                    // The text itself is not changed. It is set again only to move the cursor to
                    // the end before the length check.
                    String newString = s.toString();
                    cvcView.setText(newString);
                    cvcView.setSelection(newString.length());

                    // The Amex rule follows the card type stored by the number watcher. For
                    // example, 3 digits move on for Visa, but an Amex card needs 4.
                    if ((card.isAmex() && newString.length() >= CVV_AMEX_CHARS)
                            || (!card.isAmex() && newString.length() >= CVV_MIN_CHARS)) {
                        zipView.requestFocus();
                    }

                    ignoreCall = false;
                }
            }

        });


        //listener for zip view
        zipView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!ignoreCall) {
                    ignoreCall = true;

                    // Only a space after the first character counts. If there is one, the limit is
                    // raised by one so that a spaced code such as "A1A 1A1" (7 characters) fits
                    // when zipMax is 6. The new filter affects later edits.
                    Boolean containsSpace = s.toString().indexOf(" ") > 0;
                    if (containsSpace) {
                        zipView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(zipMax + 1)});
                    } else {
                        zipView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(zipMax)});
                    }

                    ignoreCall = false;
                }
            }

        });


        // Sizes are applied after measurement. Only then is the stored outside callback run and
        // isReady set, so a caller of onReady always sees a fully sized dialog.
        final LayoutModule m = getLayoutModule();
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(cardNumberView, true);
                prepareField(expiryView, false);
                prepareField(cvcView, false);
                prepareField(zipView, false);
                m.layoutTextSize(expiryView, FIELD_TEXT_RATIO);
                m.layoutTextSize(cvcView, FIELD_TEXT_RATIO);
                m.layoutTextSize(zipView, FIELD_TEXT_RATIO);

                m.layoutHeight(R.id.modal_card_exp_group, FIELD_HEIGHT_RATIO);
                m.layoutHeight(R.id.modal_card_cvc_group, FIELD_HEIGHT_RATIO);
                m.layoutHeight(R.id.modal_card_zip_group, FIELD_HEIGHT_RATIO);
                m.layoutMarginHeight(R.id.modal_card_exp_group, 9f/548);
                m.layoutMarginHeight(R.id.modal_card_cvc_group, 9f/548);
                m.layoutMarginHeight(R.id.modal_card_zip_group, 9f/548);

                m.layoutMarginRight(svgView, CARD_RIGHT_MARGIN);
                m.layoutMarginRight(R.id.modal_card_exp_group, 0.01640625f);
                m.layoutMarginLeft(R.id.modal_card_cvc_group, 0.01640625f);
                m.layoutMarginRight(R.id.modal_card_cvc_group, 0.01640625f);
                m.layoutMarginLeft(R.id.modal_card_zip_group, 0.01640625f);

                m.layoutHeightFromWidthAspectRatio(svgView, CARD_HEIGHT, CARD_WIDTH);

                // The stored callback runs before isReady becomes true, so a call to onReady from
                // inside it is stored again instead of running at once.
                if (onReadyCallback != null) {
                    onReadyCallback.call();
                }

                isReady = true;
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        // Only an empty number, which means a new card, gets automatic focus. The 500 ms delay
        // gives the dialog time to appear before the keyboard is asked for.
        if (cardNumberView.getText().length() == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // the modal may be gone by now (dismissed, or its screen left)
                    if (getActivity() != null) {
                        startEditingCardNumber();
                    }
                }

            }, 500);
        }
        super.onResume();
    }

    /**
     * A country other than USA or CAN leaves the hint and input type from the layout and the US
     * length limits.
     */
    private void setCountry(ConfigKeys.Country country) {
        if (country.equals(ConfigKeys.Country.USA)) {
            zipView.setHint(R.string.modal_a_zipcode);
            zipView.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipMax = ZIP_US_MAX;
            zipMin = ZIP_US_MIN;
        } else if (country.equals(ConfigKeys.Country.CAN)) {
            zipView.setHint(R.string.modal_a_postalcode);
            zipView.setInputType(InputType.TYPE_CLASS_TEXT);
            zipMax = ZIP_CAN_MAX;
            zipMin = ZIP_CAN_MIN;
        }

    }

    private void startEditingCardNumber() {
        cardNumberView.requestFocus();
        InputMethodManager im =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        im.showSoftInput(cardNumberView, 0);
    }

    /**
     * Spaces are removed and the digits regrouped by card type. Amex uses 4-6-5, so
     * "378282246310005" becomes "3782 822463 10005". Other cards use groups of 4, so
     * "4111111111111111" becomes "4111 1111 1111 1111". Digits past the last split stay in the
     * final group. Input of 4 digits or fewer is returned without spaces.
     */
    private String formatCC(String cc) {

//        remove any spaces
        String cleaned = cc.toString().replaceAll(" ", "");
        String formattedString = cleaned;

//        Adds up to two spaces for amex cards

        if (card.isAmex()) {
            if (cleaned.length() > 10) {
                formattedString = String.format("%s %s %s",
                    cleaned.substring(0, 4), cleaned.substring(4, 10), cleaned.substring(10, cleaned.length()));
            } else if (cleaned.length() > 4) {
                formattedString =
                            String.format("%s %s", cleaned.substring(0, 4), cleaned.substring(4, cleaned.length()));
            }
//            Adds up to three spaces to other card types
        } else {
            if (cleaned.length() > 12) {
                formattedString = String.format("%s %s %s %s", cleaned.substring(0, 4),
                        cleaned.substring(4, 8), cleaned.substring(8, 12), cleaned.substring(12, cleaned.length()));
            } else if (cleaned.length() > 8) {
                formattedString = String.format("%s %s %s", cleaned.substring(0, 4),
                        cleaned.substring(4, 8), cleaned.substring(8, cleaned.length()));
            } else if (cleaned.length() > 4) {
                formattedString =
                        String.format("%s %s", cleaned.substring(0, 4), cleaned.substring(4, cleaned.length()));
            }
        }

        return formattedString;
    }

    /**
     * The CVC length is not part of this check. Server errors for it come back through
     * handleValidationErrors.
     */
    @Override
    protected boolean isValid() {
        return super.isValid() && cardIsFilled()
                && expIsFilled() && zipIsFilled();
    }

    private boolean expIsFilled() {
        // The count includes the slash, so "12/2" already reaches 4.
        return expiryView.getText().length() >= EXP_MIN_CHARS;
    }

    private boolean zipIsFilled() {
        // Spaces are removed first, so "A1A 1A1" counts as 6 against zipMin.
        String zipCode = zipView.getText().toString().replaceAll(" ", "");
        return zipCode.length() >= zipMin;
    }

    private boolean cardIsFilled() {
        // Also writes the current text into the card, so the length check uses the card type of
        // these digits.
        card.setCardNumber(cardNumberView.getText().toString());
        return card.isCardNumberLengthValid();
    }

    public void showExpiryError() {
        expiryView.showError();
    }

    public void showCvcError() {
        cvcView.showError();
    }

    public void showCreditCardNumberError() {
        cardNumberView.showError();
    }

    public void showZipError() {
        zipView.showError();
    }

    public void setCreditCard(CNUserCard card) {
        this.card = card;
    }

    public CNUserCard getCreditCard() {
        return this.card;
    }

    @Override
    protected void onConfirm() {
        // Number and zip are stored without spaces, and expiry and CVC are only trimmed. This must
        // happen before super.onConfirm so the card is complete when the confirm handling runs.
        card.setCardNumber(cardNumberView.getText().toString().replace(" ", "").trim());
        card.setExpirationDate(expiryView.getText().toString().trim());
        card.setSecurityCode(cvcView.getText().toString().trim());
        card.setZip(zipView.getText().toString().replaceAll(" ", "").trim());
        super.onConfirm();
    }

    public void onReady(SimpleCallback simpleCallback) {
        // Runs the callback at once if the layout is done. Otherwise it stores the callback, and a
        // second call before then replaces the first.
        if (isReady) {
            simpleCallback.call();
        } else {
            onReadyCallback = simpleCallback;
        }
    }

    /**
     * Each error key is checked on its own, so several fields can be marked at once. A card_type
     * error both shows the "not supported" message and marks the number field.
     */
    public void handleValidationErrors(CNUpdateTransport transport) {
        if (transport.hasError("card_type")) {
            MessageDialog alertCardNotSupported = new MessageDialog();
            alertCardNotSupported.showMessage(this.getActivity(), R.string.modal_card_not_supported_msg,
                    R.string.modal_card_not_supported_title);
        }
        if (transport.hasError("number")
        || transport.hasAnyError("card_type")) {
            showCreditCardNumberError();
        }
        if (transport.hasError("expiration_date")) {
            showExpiryError();
        }
        if (transport.hasError("cvv")) {
            showCvcError();
        }
        if (transport.hasError("zip")) {
            showZipError();
        }
    }

    public void isDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
