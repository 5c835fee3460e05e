/*
 * Runs a two-step password reset. sendReset asks the credentials controller to email a reset code
 * for the typed address. onSubmit checks that both new passwords match, then packs email, code and
 * passwords into a ForgotPassword. applyForgotPassword stages that object on the controller, sends
 * the reset and releases it when the call completes. Each request shows a LoadingDialog that is
 * closed in onComplete. Failures become message dialogs plus error highlights on the matching
 * fields. onLayoutReady sizes text, heights, margins and padding from the fractional constants.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.ForgotPassword;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.extension.ErrorTextExtension;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;

public class ResetPasswordActivity extends BaseSettingsActivity {
    /* layout modules */
    private static final float TEXT_MARGIN       = 0.045620438f; // percent on height
    private static final float ICON_PAD          = 0.030000000f; // percent on width
    private static final float MESSAGE_TEXT_SIZE = 0.027372263f; // percent on width
    private static final float ICON_TEXT         = 0.040000000f; // percent on width
    private static final float FIELD_TEXT_SIZE   = 0.036496350f; // percent on width
    private static final float BUTTON_TEXT_SIZE  = 0.036496350f; // percent on width
    private static final float ELE_BOT           = 0.018248174f; // percent on height
    /**
     * Buttons are a little taller than input fields (about 0.100 against 0.091 of the height).
     */
    private static final float BUTTON_HEIGHT     = 0.10036496f;  // percent on height
    private static final float FIELD_HEIGHT      = 0.091240875f; // percent on height
    private static final float TEXT_WIDTH        = 0.750000000f; // percent on width

    /* widgets */
    private CNEditText key;
    private CNEditText pass1;
    private CNEditText pass2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Clears whatever the base class put into the content area, so only the reset layout is
        // shown.
        baseContent.removeAllViews();
        
        // add and update view
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.reset_password_activity, baseContent);
        
        title.setText(getResources().getString(R.string.rp_title));
        
        // initialize reset email and error extension
        ((ErrorTextExtension)findViewById(R.id.reset_email_icon)).getErrorTextModule()
            .linkToOtherField((ErrorTextExtension)findViewById(R.id.reset_email));
        
        // initialize reset key and error extension
        key = (CNEditText) findViewById(R.id.reset_key);
        ((ErrorTextExtension)findViewById(R.id.reset_key_icon)).getErrorTextModule()
            .linkToOtherField(key);
        
        // initialize reset password1 and error extension
        pass1 = (CNEditText) findViewById(R.id.reset_password1);
        ((ErrorTextExtension)findViewById(R.id.reset_pass1_icon)).getErrorTextModule()
            .linkToOtherField(pass1);
        
        // initialize reset password2 and error extension
        pass2 = (CNEditText) findViewById(R.id.reset_password2);
        ((ErrorTextExtension)findViewById(R.id.reset_pass2_icon)).getErrorTextModule()
            .linkToOtherField(pass2);
    }
    
    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        
        LayoutModule m = getLayoutModule();

        // update views dimensions, padding and margin
        m.layoutWidth(R.id.reset_text, TEXT_WIDTH);
        m.layoutMarginHeight(R.id.reset_text, TEXT_MARGIN);
        // Side padding of one sixteenth of the width.
        m.layoutPaddingWidth(baseContent, 0.0625f);
        
        m.layoutTextSize(R.id.reset_text, MESSAGE_TEXT_SIZE);
        
        m.layoutHeight(R.id.reset_email_wrapper, FIELD_HEIGHT);
        m.layoutHeight(R.id.reset_wrapper, BUTTON_HEIGHT);
        m.layoutHeight(R.id.reset_send_wrapper, BUTTON_HEIGHT);
        m.layoutHeight(R.id.reset_key_field, FIELD_HEIGHT);
        m.layoutHeight(R.id.reset_pass1_field, FIELD_HEIGHT);
        m.layoutHeight(R.id.reset_pass2_field, FIELD_HEIGHT);
        
        m.layoutTextSize(R.id.reset_key, FIELD_TEXT_SIZE);
        m.layoutTextSize(R.id.reset_email, FIELD_TEXT_SIZE);
        m.layoutTextSize(R.id.reset_password1, FIELD_TEXT_SIZE);
        m.layoutTextSize(R.id.reset_password2, FIELD_TEXT_SIZE);
        m.layoutTextSize(R.id.reset_button, BUTTON_TEXT_SIZE);
        m.layoutTextSize(R.id.reset_send_button, BUTTON_TEXT_SIZE);
        
        // Letter spacing of 1/128 on both buttons.
        m.layoutTracking(R.id.reset_button, 0.0078125f);
        m.layoutTracking(R.id.reset_send_button, 0.0078125f);
        
        m.layoutMarginBottom(R.id.reset_email_wrapper, ELE_BOT);
        // The send-code block gets the larger TEXT_MARGIN below it, which separates the request
        // step from the code-and-password fields.
        m.layoutMarginBottom(R.id.reset_send_wrapper, TEXT_MARGIN);
        m.layoutMarginBottom(R.id.reset_fields, ELE_BOT);

        m.layoutPaddingWidth(R.id.reset_email_icon, ICON_PAD);
        m.layoutPaddingWidth(R.id.reset_key_icon, ICON_PAD);
        m.layoutPaddingWidth(R.id.reset_pass1_icon, ICON_PAD);
        m.layoutPaddingWidth(R.id.reset_pass2_icon, ICON_PAD);
        
        m.layoutTextSize(R.id.reset_email_icon, ICON_TEXT);
        m.layoutTextSize(R.id.reset_key_icon, ICON_TEXT);
        m.layoutTextSize(R.id.reset_pass1_icon, ICON_TEXT);
        m.layoutTextSize(R.id.reset_pass2_icon, ICON_TEXT);
    }
    
    /**
     * The signature (public, void, one View) is the one Android needs for an XML onClick handler.
     * An empty or null email stops here with a message, before any loading dialog or request. A
     * string of spaces has a length above zero and is sent as it is.
     */
    public void sendReset(final View view) {
        final CNEditText mEmailView = (CNEditText) findViewById(R.id.reset_email);
        
        if (mEmailView.getText() == null || mEmailView.getText().length() == 0) {
            final MessageDialog dialog = new MessageDialog();
            dialog.showMessage(this, R.string.modal_fp_no_email_message, R.string.modal_fp_title);
            return;
        }
        
        final String mEmail = mEmailView.getText().toString();
        
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), "FORGOT PASSWORD");
        
        AppCredentialsController.getInstance()
        .forgotPassword(mEmail, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // Puts the typed address into the success text through String.format.
                MessageDialog.show(ResetPasswordActivity.this,
                        String.format(ResourceUtil.getString(R.string.modal_fp_success), mEmail),
                        R.string.modal_fp_title);
            }
            
            @Override
            public void onFail(FailureReason reason) {
                // A server-side validation failure is reported as no matching user, and the email
                // field is flagged.
                if (reason == FailureReason.SERVER_SIDE_VALIDATION_ERROR) {
                    MessageDialog.show(ResetPasswordActivity.this,
                            R.string.modal_fp_no_user,
                            R.string.modal_fp_title);
                    mEmailView.showError();
                } else if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
                    new GenericNetworkFailMessage().showError(ResetPasswordActivity.this);
                } else {
                    new GenericOopsMessage().showError(ResetPasswordActivity.this);
                }
            }
            
            @Override
            public void onComplete() {
                // The loading dialog is closed only here; neither onSuccess nor onFail closes it.
                dialog.dismiss();
            }
        });
        
    }
    
    public void onSubmit(final View view) {
        // Strings are compared exactly, with no trimming, so "abc" and "abc " count as different.
        // Two empty fields are equal and go on to the server.
        if (!getTextField(R.id.reset_password2).equals(getTextField(R.id.reset_password1))) {
            MessageDialog dialog = new MessageDialog();
            dialog.showMessage(this, R.string.modal_fp_pass_no_match, R.string.modal_fp_title);
            pass1.showError();
            pass2.showError();
            return;
        }
        
        final ForgotPassword fp = new ForgotPassword();
        // Confirmation comes from the second field and the new password from the first.
        fp.setConfirmPassword(getTextField(R.id.reset_password2));
        fp.setNewPassword(getTextField(R.id.reset_password1));
        // The email is read again from the first-step field, so it is whatever that field holds
        // now, not what was last sent.
        fp.setEmail(getTextField(R.id.reset_email));
        fp.setPasswordCode(getTextField(R.id.reset_key));
        
        applyForgotPassword(fp);
    }
    
    private String getTextField(int id) {
        // Fails with an exception if the id has no view or the view is not a TextView.
        TextView myField = (TextView) findViewById(id);
        
        return myField.getText().toString();
    }
    
    private void applyForgotPassword(ForgotPassword fp) {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), "RESETING PASSWORD");
        
        // Order matters: resetPassword takes only a callback, so the ForgotPassword must be staged
        // first. It is released again in onComplete.
        AppCredentialsController.getInstance()
                .prepareForResetPassword(fp);
        AppCredentialsController.getInstance()
                .resetPassword(new OnTaskCompleted() {
                    @Override
                    public void onSuccess() {
                        MessageDialog.show(ResetPasswordActivity.this,
                                R.string.modal_fp_reset_success,
                                R.string.modal_fp_title)
                            .setOnConfirmListener(new BaseModal.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The screen closes only after the user confirms the success
                                    // message.
                                    finished();
                                }
                            });
                    }

                    @Override
                    public void onFail(FailureReason reason) {
                        
                        if (reason == FailureReason.SERVER_SIDE_VALIDATION_ERROR) {
                            // The verify-code error is checked before the password error. If both
                            // exist, only the code message is shown and only the key field is
                            // flagged.
                            if (AppCredentialsController.getInstance().hasVerifyError()) {
                                MessageDialog.show(
                                        ResetPasswordActivity.this,
                                        AppCredentialsController.getInstance().getVerifyError(),
                                        R.string.modal_fp_title);
                                key.showError();
                            } else if (AppCredentialsController.getInstance().hasPasswordError()) {
                                MessageDialog.show(
                                        ResetPasswordActivity.this,
                                        AppCredentialsController.getInstance().getPasswordError(),
                                        R.string.modal_fp_title);
                                pass1.showError();
                                pass2.showError();
                            } else {
                                new GenericOopsMessage().showError(ResetPasswordActivity.this);
                            }
                        } else if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
                            new GenericNetworkFailMessage().showError(ResetPasswordActivity.this);
                        } else {
                            new GenericOopsMessage().showError(ResetPasswordActivity.this);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Releases the staged request before closing the dialog, on success and on
                        // failure alike.
                        AppCredentialsController.getInstance()
                        .releaseForgotPassword();
                        dialog.dismiss();
                    }
                });
    }
    
    private void finished() {
        finish();
    }
    
    @Override
    public String getScreenName() {
        return "reset_password_screen";
    }
    
}
