/*
 * Drives a cart checkout as a chain of steps, where each step shows a modal or runs a check and
 * then hands control to the step linked after it. checkOut wires card confirmation, CVV check,
 * phone check, order confirmation and order submission. checkOutGoogle wires phone check, order
 * confirmation and a full-wallet load, and checkOutGoogleFinish later submits the order with
 * callbacks that report the outcome to Wallet. All steps share the user, the cart controller, the
 * newcard field and the isGoogleOrder flag, so an entry method must wire the chain before the
 * first doStep runs. The time each modal is shown is recorded so that analytics hooks can report
 * how long it was open, including when the app is closed while it shows.
 */
package com.garrero.booiespizza.view.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.googlewallet.WalletUtil;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNShoppingCartValidation;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.util.FailureMessageHandler;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TransportOnTaskCompleted;
import com.garrero.booiespizza.util.TransportOnTaskCompleted.TransportValidationHandler;
import com.garrero.booiespizza.view.mainscreens.BaseMenuActivity;
import com.garrero.booiespizza.view.modal.AddressModal;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.BaseModal.OnCancelListener;
import com.garrero.booiespizza.view.modal.BaseModal.OnConfirmListener;
import com.garrero.booiespizza.view.modal.BaseModal.OnDismissListener;
import com.garrero.booiespizza.view.modal.ConfirmCardModal;
import com.garrero.booiespizza.view.modal.ConfirmGoogleOrderModal;
import com.garrero.booiespizza.view.modal.ConfirmOrderModal;
import com.garrero.booiespizza.view.modal.CreditCardModal;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.GenericPaymentDeclinedMessage;
import com.garrero.booiespizza.view.modal.GenericSessionTimeoutMessage;
import com.garrero.booiespizza.view.modal.GenericUnknownPaymentMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.modal.OrderConfirmationModal;
import com.garrero.booiespizza.view.modal.PhoneModal;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;

public class MenuCartCheckoutFlow {

    /**
     * Base of every step: doStep does the step's work and either calls doNext to continue or ends
     * the chain. The next-step link and the success and failure callbacks are plain fields that
     * stay set until replaced. When no callback is set, successful and failure do nothing.
     */
    private abstract class CheckoutStep {
        private SimpleCallback success;
        private FailureCallback failed;
        private CheckoutStep nextStep;
        abstract void doStep();
                
        public void setOnSuccess( SimpleCallback success ) {
            this.success = success;
        }
        
        public void setOnFailure( FailureCallback failed ) {
            this.failed = failed;
        }

        CheckoutStep getNextStep() {
            return nextStep;
        }
        
        public void setNextStep( CheckoutStep nextStep ) {
            this.nextStep = nextStep;
        }

        /**
         * When no next step is linked, the chain ends here without any notice.
         */
        void doNext() {
            if (nextStep != null)
                nextStep.doStep();
        }

        void successful() {
            if (success != null)
                success.call();
        }

        /**
         * Passes the step's integer code to the failure callback; the checkout step is the only
         * caller shown.
         */
        void failure(int errorCode) {
            if (failed != null)
                failed.call(errorCode);
        }
    }
    
    /**
     * A step that also needs the Google API client and masked wallet. setData must run before
     * doStep, because checkoutGoogle's doStep reads both fields.
     */
    public abstract class GCheckoutStep extends CheckoutStep {
        protected GoogleApiClient mGoogleApiClient;
        protected MaskedWallet maskedWallet;
        void setData(GoogleApiClient mGoogleApiClient, MaskedWallet maskedWallet)
        {
            this.mGoogleApiClient = mGoogleApiClient;
            this.maskedWallet = maskedWallet;
        }
    }
    
    /**
     * Tags under which modals are registered with the activity's fragment manager; CHECKOUT_ORDER
     * tags the loading dialog shown while the order is submitted.
     */
    protected static final String ADD_PHONE_NUMBER = "ADD_PHONE_NUMBER";
    protected static final String SHOW_ERROR_MESSAGE = "SHOW_ERROR_MESSAGE";
    protected static final String ADD_ADDRESS = "ADD_ADDRESS";
    protected static final String CONFIRM_ORDER = "CONFIRM_ORDER";
    protected static final String NEW_CREDIT_CARD = "NEW_CREDIT_CARD";
    protected static final String NEW_CREDIT_CARD_SUBMIT = "NEW_CREDIT_CARD_SUBMIT";
    protected static final String CHECKOUT_ORDER = "SHOW_CONFIRMATION";
    protected static final String CONFIRM_CREDIT_CARD = "CONFIRM_CREDIT_CARD";
    protected static final String CONFIRM_DELIVERY = "CONFIRM_DELIVERY";
    protected static final String CONFIRM_PHONE_NUMBER = "CONFIRM_PHONE_NUMBER";
    protected static final String NEW_CREDIT_CARD_ADDRESS = "NEW_CREDIT_CARD_ADDRESS";

    private BaseMenuActivity activity;
    private AppShoppingCartController cartController;
    private AppCredentialsController userController;
    private CNUser user;
    
    /**
     * Set by every entry method. It chooses the Google order confirmation modal, is passed to
     * completeOrder, and stops card or security-code errors from reopening card editing.
     */
    private boolean isGoogleOrder;
    
    /**
     * One shared start time for whichever modal was shown last; each setCurrentModalTime
     * overwrites it, so only the most recent modal is timed.
     */
    private long currentModalStartTime;
    
    /**
     * The close listeners are registered with the activity by addCloseListener while their modal
     * is showing and removed when it is dismissed, so closing the app reports the screen the user
     * was on.
     */
    SimpleCallback confirmPaymentCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtConfirmPayment(getCurrentModalTime());
        }
    };
    
    SimpleCallback billingCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtBillingAddress(getCurrentModalTime());
        }
    };
    
    SimpleCallback newPaymentCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtNewPayment(getCurrentModalTime());
        }
    };
    
    SimpleCallback newPhoneCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtEnterPhoneNumber(getCurrentModalTime());
        }
    };
    
    SimpleCallback confirmOrderCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtConfirmOrder(getCurrentModalTime());
        }
    };

    /**
     * Elapsed time is the activity's current epoch minus the recorded start, e.g. a start of 1000
     * and a current value of 4500 give 3500 in the activity's own epoch units.
     */
    private long getCurrentModalTime() {
        return activity.getEpoch() - currentModalStartTime ;
    }

    private void setCurrentModalTime() {
        currentModalStartTime = activity.getEpoch();
    }
    
    /**
     * Caches the activity's cart and credentials controllers and the current user; every step
     * reads these fields.
     */
    public MenuCartCheckoutFlow( BaseMenuActivity activity ) {
        this.activity = activity;
        this.cartController = activity.getAppCart();
        this.userController = activity.getAppCreds();
        this.user = userController.getUser();

        // For delivery orders with no chosen address, the first saved address is picked. When none
        // is saved, the selection stays null and the address step asks for a new one.
        if (cartController.isDelivery() && user.getSelectedAddress() == null && user.getAddresses().length > 0)
            user.setSelectedAddress(user.getAddresses()[0]);
    }

    /**
     * Confirming advances to the next step. Cancelling only logs, which ends the chain.
     */
    private CheckoutStep confirmOrder = new CheckoutStep() {
        void doStep() {
            setCurrentModalTime();
            // isGoogleOrder picks the Google variant of the confirmation modal, which is assigned
            // to the same ConfirmOrderModal type.
            ConfirmOrderModal modal;
            if (isGoogleOrder)
                modal = new ConfirmGoogleOrderModal();
            else
                modal = new ConfirmOrderModal();
            modal.show(activity.getSupportFragmentManager(), CONFIRM_ORDER);
            modal.setOnConfirmListener(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    AnalyticHooks.onConfirmOrderConfirmed(getCurrentModalTime());
                    doNext();
                }
            });
            modal.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    AnalyticHooks.onConfirmOrderCanceled(getCurrentModalTime());
                }
            });
            addCloseListener(modal, confirmOrderCloseListener);
        }
    };
    /**
     * Passes itself as the step so that, once the address validates, the helper calls this step's
     * doNext.
     */
    private CheckoutStep validateDeliveryAddress = new CheckoutStep() {
        @Override
        void doStep() {
            // check the delivery address and validate against delivery zones
            if (user.getSelectedAddress() != null) {
                // validate delivery address
                validateDeliveryAddress(user.getSelectedAddress(), this);
            } else {
                // need to select or add a delivery address
                showAddAddress(new CNUserAddress(), this);
            }
        }
    };
    /**
     * Prompts for a phone number only when the user has none. tryAddPhoneNumber receives this
     * step, so a saved number continues with this step's next link.
     */
    private CheckoutStep checkPhoneNumber = new CheckoutStep() {
        @Override
        void doStep() {
            if (user.getPhoneNumbers().length == 0) {
                setCurrentModalTime();
                PhoneModal modal = new PhoneModal();
                modal.show(activity.getSupportFragmentManager(), ADD_PHONE_NUMBER);
                modal.setPhoneNumber(new CNUserPhone());
                modal.setOnConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AnalyticHooks.onEnterNewPhoneNumber(getCurrentModalTime());
                        tryAddPhoneNumber(modal, checkPhoneNumber);
                    }
                });
                modal.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        AnalyticHooks.onCancelNewPhoneNumber(getCurrentModalTime());
                    }
                });
                addCloseListener(modal, newPhoneCloseListener);
            } else {
                doNext();
            }
        }
    };
    /**
     * The card being edited in the new-card modal. showNewCardModal hands it to the modal and
     * submitNewCard sends it, so it must be assigned before either runs.
     */
    protected CNUserCard newcard;

    /**
     * Re-edits the selected card, or a fresh one when none is selected. Number and security code
     * are blanked so the user must retype them; because the selected card object itself is edited,
     * those fields are blank on it until the card is resubmitted.
     */
    private CheckoutStep editCreditCard = new CheckoutStep() {
        @Override
        void doStep() {
            newcard = user.getSelectedCard();
            if (newcard == null)
                newcard = new CNUserCard();
            newcard.setSecurityCode("");
            newcard.setCardNumber("");
            showNewCardModal(new SimpleCallback() {
                @Override
                public void call() {
                    doNext();
                }
            });
        }
    };
    
    /**
     * Cash-only restaurants skip payment entirely. With no saved card, the user adds one and this
     * step runs again, now finding a card and showing the confirm modal. Otherwise only the
     * modal's confirm advances.
     */
    private CheckoutStep confirmCreditCard = new CheckoutStep() {
        @Override
        void doStep() {
            if (activity.getAppData().isCashOnly()) {
                doNext();
                return;
            }
            
            if (user.getCards().length == 0) {
                newcard = new CNUserCard();
                showNewCardModal(new SimpleCallback() {
                    @Override
                    public void call() {
                        // Re-entering this step, rather than calling doNext, makes the user
                        // confirm the card that was just added.
                        confirmCreditCard.doStep();                            
                    }
                });
            } else {
                final ConfirmCardModal modal = showCreditCardConfirmModal();
                modal.setOnConfirmListener(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AnalyticHooks.onConfirmPayment(getCurrentModalTime());
                        modal.dismissAllowingStateLoss();
                        doNext();
                    }
                });               
            }    
        }
    };
    
    /**
     * Lets the order continue when the selected card is flagged cvv_valid, or when it has a
     * non-empty security code, a non-empty number and a valid number length. Otherwise it shows a
     * message and sends the user to re-enter the card.
     */
    private CheckoutStep checkCvv = new CheckoutStep() {
        @Override
        void doStep() {
            // Cash-only restaurants skip the card check as well.
            if (activity.getAppData().isCashOnly()) {
                doNext();
                return;
            }
            if (user.getSelectedCard().cvv_valid)
                doNext();
            else if (user.getSelectedCard().getSecurityCode()!= null && !user.getSelectedCard().getSecurityCode().isEmpty()
                    && user.getSelectedCard().getCardNumber()!= null && !user.getSelectedCard().getCardNumber().isEmpty()
                    && user.getSelectedCard().isCardNumberLengthValid())
                doNext();
            else {
                MessageDialog invalidCard = new MessageDialog();
                invalidCard.showMessage(activity, 
                        ResourceUtil.getString(R.string.please_re_enter_card_number), 
                        activity.getResources().getString(R.string.modal_cc_invalid_title));
                invalidCard.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // editCreditCard inherits this step's next link, so after the card is
                        // re-entered the flow resumes where checkCvv would have continued (the
                        // phone check in checkOut). editInvalidCard also rewires this link, so the
                        // last writer wins.
                        editCreditCard.setNextStep(getNextStep());
                        editCreditCard.doStep();      
                    }
                });
            }
        }
    };
    
    /**
     * Submits the order under a loading dialog. A completed request is judged by the validation
     * status, and a failed one by its FailureReason; each outcome shows its own message and calls
     * failure with a code that Google orders forward to Wallet.
     */
    private CheckoutStep checkout = new CheckoutStep() {
        @Override
        void doStep() {
            final LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(activity.getSupportFragmentManager(), CHECKOUT_ORDER);
            cartController.completeOrder(new OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    AnalyticHooks.onOrderFinalized(activity.getActiveTime());
                    final CNShoppingCartValidation validation = cartController.getValidation();                    
                    final String confirmationNumber = cartController.getLastOrderID();
                    // SUBMITTED is treated as success and DECLINED as a payment decline; any other
                    // status counts as unknown and reports code 2.
                    switch (validation.getStatus()) {
                    case "SUBMITTED":
                        // The success callback runs before the confirmation is shown, so it does
                        // not wait for the user to confirm.
                        successful();
                        OrderConfirmationModal confirmation = new OrderConfirmationModal();
                        confirmation.showConfirmation(activity, confirmationNumber);
                        confirmation.setOnConfirmListener(new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The cart is emptied and the activity closed only when the user
                                // confirms the order confirmation.
                                cartController.emptyCart();
                                activity.finish();
                            }
                        });
                        break;
                    case "DECLINED":
                        failure(5);
                        GenericPaymentDeclinedMessage fail = new GenericPaymentDeclinedMessage();
                        fail.showError(activity);
                        break;
                    default:
                        failure(2);
                        GenericUnknownPaymentMessage unknownPayment = new GenericUnknownPaymentMessage();
                        unknownPayment.showError(activity);               
                    }
                }

                @Override
                public void onFail(FailureReason reason) {
                    // The validation is read again on failure; its error fields choose the branch,
                    // and its message is shown to the user.
                    final CNShoppingCartValidation validation = cartController.getValidation();
                    // Server-side validation errors are checked in order: session token (code 6),
                    // card (4), security code (3), and anything else (5). Network failure and
                    // unanticipated server behaviour both give 6, and other reasons give 2.
                    if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
                        if (validation.hasError("token")) {
                            new GenericSessionTimeoutMessage().showError(activity).setOnConfirmListener(new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    activity.finish();
                                }
                            });
                            failure(6);
                        }
                        else if (validation.hasError("card")) {
                            MessageDialog invalidCard = new MessageDialog();
                            invalidCard.showMessage(activity, validation.getErrorMessage(), 
                                    activity.getResources().getString(R.string.modal_cc_invalid_title));
                            invalidCard.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // For card orders, dismissing the message reopens card entry
                                    // and resubmits directly. Google orders stop here, since their
                                    // card comes from the wallet.
                                    if (!isGoogleOrder)
                                        editInvalidCard();                                    
                                }
                            });
                            failure(4);
                        } else if (validation.hasError("security_code")) {
                            MessageDialog invalidCard = new MessageDialog();
                            invalidCard.showMessage(activity, R.string.modal_cc_invalid_cvv_message,
                                    R.string.modal_cc_invalid_title);
                            invalidCard.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (!isGoogleOrder)
                                        editInvalidCard();                                        
                                }
                            });
                            failure(3);
                        } else {
                            MessageDialog fixErrors = new MessageDialog();
                            fixErrors.showMessage(activity.getSupportFragmentManager(), 
                                    validation.getErrorMessage(), 
                                    activity.getResources().getString(R.string.modal_checkout_fail_title),
                                    activity.getResources().getString(R.string.modal_ok));
                            failure(5);
                        }
                    } else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
                        failure(6);
                        new GenericNetworkFailMessage().showError(activity);
                    } else if (FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR.equals(reason)) {
                        failure(6);
                        new GenericOopsMessage().showError(activity);
                    } else {
                        failure(2);
                        // Unrecognised reasons show the reason's text followed by the validation
                        // message.
                        new MessageDialog().showMessage(activity.getSupportFragmentManager(), 
                                reason.toString() + " " + validation.getErrorMessage(), 
                                activity.getResources().getString(R.string.modal_checkout_fail_title),
                                activity.getResources().getString(R.string.modal_ok));
                    }
                }

                // The loading dialog shown at the start is dismissed only here, and the activity
                // is unlocked here as well.
                @Override
                public void onComplete() {
                    loadingDialog.dismissAllowingStateLoss();    
                    activity.unLock();
                }
                
            }, isGoogleOrder);
        }
    };
    /**
     * Builds a full-wallet request from the cart items, totals, the masked wallet's transaction id
     * and the restaurant currency, then asks Wallet for the full wallet under the activity's
     * request code. The order is submitted later through checkOutGoogleFinish, once a FullWallet
     * is available.
     */
    private GCheckoutStep checkoutGoogle = new GCheckoutStep() {
        @Override
        void doStep() {
            FullWalletRequest request;
            request = WalletUtil.createFullWalletRequest(cartController.getItems(), 
                    cartController.getTotals(), maskedWallet.getGoogleTransactionId(), 
                    GarreRoApplication.getRestaurantCurrency());
            activity.showProgress(true);
            Wallet.Payments.loadFullWallet(mGoogleApiClient, request, BaseMenuActivity.REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET);
        }

    };
    
    /**
     * Card orders run: card confirmation, CVV check, phone check, order confirmation, then
     * submission. The links are reset on every call because other entry points rewire some of the
     * same steps.
     */
    public void checkOut() {
        isGoogleOrder = false;
        confirmCreditCard.setNextStep(checkCvv);
        checkCvv.setNextStep(checkPhoneNumber);
        checkPhoneNumber.setNextStep(confirmOrder);
        confirmOrder.setNextStep(checkout);
        confirmCreditCard.doStep();
    }
    
    /**
     * Google orders skip the card steps, since payment comes from the wallet. The masked wallet is
     * stored on the cart controller singleton and handed to checkoutGoogle before the phone check
     * starts the chain.
     */
    public void checkOutGoogle(GoogleApiClient mGoogleApiClient, MaskedWallet wallet) {
        isGoogleOrder = true;
        AppShoppingCartController.getInstance().setMaskedWallet(wallet);
        checkoutGoogle.setData(mGoogleApiClient, wallet);
        checkPhoneNumber.setNextStep(confirmOrder);
        confirmOrder.setNextStep(checkoutGoogle);
        checkPhoneNumber.doStep();        
    }
    
    /**
     * Turns the full wallet into a temporary card on the cart. Any exception is shown with its
     * message and stops the flow before anything is submitted.
     */
    public void checkOutGoogleFinish(final GoogleApiClient mGoogleApiClient, final FullWallet wallet) {
        isGoogleOrder = true;
        try {
            cartController.setTempCard(wallet);
        } catch (Exception e) {
            // something wrong with the wallet
            MessageDialog invalidCard = new MessageDialog();
            invalidCard.showMessage(activity, 
                    activity.getString(R.string.payment_token_error) + " : " + e.getMessage(), "Android Pay Error");
            return;
        }
        // submit to GarreRo
        _checkOutGoogleFinish(mGoogleApiClient, wallet);
    }
    
    /**
     * Attaches Wallet status reporting to the checkout step before running it: status 1 on
     * success, the step's failure code otherwise. In both cases the selected card is cleared
     * afterwards. These callbacks stay on the checkout step after this call.
     */
    private void _checkOutGoogleFinish(final GoogleApiClient mGoogleApiClient, final FullWallet wallet) {
        isGoogleOrder = true;
        checkout.setOnSuccess(new SimpleCallback() {
            @Override
            public void call() {
                Wallet.Payments.notifyTransactionStatus(mGoogleApiClient, WalletUtil.createNotifyTransactionStatusRequest(
                        wallet.getGoogleTransactionId(), 1));      
                user.setSelectedCard(null);
            }
        });
        checkout.setOnFailure(new FailureCallback() {
            @Override
            public void call(int errorCode) {
                Wallet.Payments.notifyTransactionStatus(mGoogleApiClient, WalletUtil.createNotifyTransactionStatusRequest(
                        wallet.getGoogleTransactionId(), errorCode));                   
                user.setSelectedCard(null);
            }
        });
        checkout.doStep();
    }

    /**
     * Used after a card or security-code rejection: the user re-enters the card, which is then
     * submitted directly without repeating the other steps.
     */
    public void editInvalidCard() {
        editCreditCard.setNextStep(checkout);
        editCreditCard.doStep();
    }

    /**
     * Opens the address form for the given address. Only confirming continues, through
     * tryAddAddress; the step is carried along so validation can resume the chain.
     */
    private void showAddAddress( final CNUserAddress address, final CheckoutStep step ) {
        final AddressModal modal = new AddressModal();
        modal.setAddress(address);
        modal.show(activity.getSupportFragmentManager(), ADD_ADDRESS);
        modal.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                tryAddAddress(modal, step);
            }
        });
    }

    /**
     * Saves the entered address on the server. On success the modal closes, the modal's address is
     * added to the user, and the transport's returned data becomes the selected address, which is
     * then checked against delivery zones. Validation errors go to the modal, whose return value
     * tells the handler whether it dealt with them.
     */
    private void tryAddAddress( final AddressModal modal, final CheckoutStep step ) {
        final CNUpdateTransport transport = new CNUpdateTransport(user, (CNIdData) modal.getAddress());
        GarreroConnectionController.getInstance().updateCNIdData(transport, 
                new TransportOnTaskCompleted( activity, transport ) {
            public void onSuccess() {
                modal.dismissAllowingStateLoss();
                user.addAddress((CNUserAddress)modal.getAddress());
                user.setSelectedAddress((CNUserAddress)transport.getData());
                super.onSuccess();
                // The address is validated only after super.onSuccess has run the base transport
                // handling.
                validateDeliveryAddress(user.getSelectedAddress(), step);
            };
        }.setOnValidationFailHandler(new TransportValidationHandler() {
            @Override
            public boolean onValidationError(CNUpdateTransport transport) {
                return modal.onValidationError(transport);
            }
        }));
    }

    /**
     * Checks the chosen address under a loading dialog. On success the given step continues. On
     * failure the handler shows the out-of-range message and reopens a blank address form, so the
     * user loops until an address validates or they leave.
     */
    private void validateDeliveryAddress( CNUserAddress selectedAddress, final CheckoutStep step ) {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(activity.getSupportFragmentManager(), "VALIDATING ADDRESS");
        // Only the completion callback is passed; the selectedAddress parameter is not handed to
        // validateChosenAddress.
        userController.validateChosenAddress ( new OnTaskCompleted() {

            @Override
            public void onSuccess() {
                step.doNext();
            }

            @Override
            public void onFail(FailureReason error) {
                FailureMessageHandler failureHandler = new FailureMessageHandler(activity);
                failureHandler.handleFailure(error, 
                        R.string.modal_dr_outofrange, 
                        R.string.modal_dr_outofrange_title,
                        new SimpleCallback() {
                    @Override
                    public void call() {
                        showAddAddress(new CNUserAddress(), step);
                    }
                });
            }

            @Override
            public void onComplete() {
                dialog.dismissAllowingStateLoss();
            }

        });
    }

    /**
     * Saves the entered phone number on the server. On success it closes the modal, adds the
     * number returned in the transport's data and selects it, then continues the given step.
     * Validation errors are left to the phone modal.
     */
    private void tryAddPhoneNumber( final PhoneModal modal, final CheckoutStep step ) {
        final CNUpdateTransport transport = new CNUpdateTransport(user, modal.getPhoneNumber());
        GarreroConnectionController.getInstance().updateCNIdData(transport, 
                new TransportOnTaskCompleted( activity, transport ) {
            public void onSuccess() {
                modal.dismissAllowingStateLoss();
                user.addPhone((CNUserPhone)transport.getData());
                user.setSelectedPhone((CNUserPhone)transport.getData());
                super.onSuccess();
                step.doNext();
            };
        }.setOnValidationFailHandler(new TransportValidationHandler() {
            @Override
            public boolean onValidationError(CNUpdateTransport transport) {
                return modal.handleValidationErrors(transport);
            }
        }));
    }

    /**
     * Starts the modal timer and shows the card confirmation modal; the caller sets the confirm
     * listener on the returned modal. The new-card button swaps in the new-card modal, whose
     * success runs confirmCreditCard again so the confirmation shows with the added card.
     */
    private ConfirmCardModal showCreditCardConfirmModal() {
        setCurrentModalTime();
        final ConfirmCardModal modal = new ConfirmCardModal();
        modal.show(activity.getSupportFragmentManager(), CONFIRM_CREDIT_CARD);
        modal.setOnNewCard(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh card is assigned before the form opens, so the form does not show an
                // earlier card's values.
                newcard = new CNUserCard();
                modal.dismissAllowingStateLoss();
                showNewCardModal(new SimpleCallback() {
                    @Override
                    public void call() {
                        confirmCreditCard.doStep();                            
                    }
                });
                AnalyticHooks.onConfirmPaymentNewCard(getCurrentModalTime());
            }
        });
        modal.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                AnalyticHooks.onConfirmPaymentCanceled(getCurrentModalTime());
            }
        });
        addCloseListener(modal, confirmPaymentCloseListener);
        return modal;
    }

    /**
     * Shows the form for newcard, and confirming submits it with the given success callback.
     * Cancelling returns to card confirmation only when the user already has a card; otherwise the
     * flow ends. This also holds when the form was opened by editCreditCard.
     */
    private CreditCardModal showNewCardModal( final SimpleCallback success ) {
        setCurrentModalTime();
        final CreditCardModal modal = new CreditCardModal();
        modal.setCreditCard(newcard);
        modal.show(activity.getSupportFragmentManager(), NEW_CREDIT_CARD);
        modal.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                AnalyticHooks.onNewPaymentNext(getCurrentModalTime());
                submitNewCard(modal, success);
            }
        });
        modal.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                AnalyticHooks.onNewPaymentCancel(getCurrentModalTime());
                if (user.getCards().length > 0)
                    confirmCreditCard.doStep();
            }
        });       
        addCloseListener(modal, newPaymentCloseListener);
        return modal;
    }

    /**
     * Sends newcard to the server. On success it closes the form, adds and selects the card, runs
     * the base handling, then calls success. Errors on number, cvv, expiration date, card type or
     * zip reopen a new form with the same success callback and mark the error as handled; other
     * errors return false.
     */
    protected void submitNewCard( final CreditCardModal modal, final SimpleCallback success ) {
        final CNUpdateTransport transport = new CNUpdateTransport(user, newcard);
        GarreroConnectionController.getInstance().updateCNIdData(transport, 
                new TransportOnTaskCompleted( activity, transport ) {
            public void onSuccess() {
                modal.dismissAllowingStateLoss();
                user.addCard(newcard);
                user.setSelectedCard(newcard);
                super.onSuccess();
                success.call();
            };
        }.setOnValidationFailHandler(new TransportValidationHandler() {
            @Override
            public boolean onValidationError(final CNUpdateTransport transport) {
                if (transport.hasAnyError("number", "cvv", "expiration_date", "card_type", "zip")) { 
                    // The replacement form is shown before the old one is dismissed. Its errors
                    // are applied in its onReady callback rather than at once.
                    final CreditCardModal ccModal = showNewCardModal(success);
                    modal.dismissAllowingStateLoss();
                    ccModal.onReady(new SimpleCallback() {
                        @Override
                        public void call() {
                            ccModal.handleValidationErrors(transport);
                        }
                    });
                    return true;
                }
                return false;
            }
        }));
    }
    
    /**
     * Receives the integer code passed by CheckoutStep.failure from the checkout step's outcome
     * branches.
     */
    public interface FailureCallback {
        void call(int errorCode);
    };

    /**
     * Registers the callback with the activity for the lifetime of the modal and removes it when
     * the modal is dismissed, so only the modal currently showing reports an app close.
     */
    private void addCloseListener(BaseModal modal, final SimpleCallback callback) {
        activity.addOnCloseListener(callback);
        modal.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.removeOnCloseListener(callback);
            }
        });
    }

}
