/*
 * Dialog where the user enters a reset code and a new password twice. It keeps the input in one
 * ForgotPassword object that the caller reads through getForgotPassword after confirm. The detail
 * text from the layout is used as a format string, and the signed-in username is filled into it.
 * The dialog cannot be cancelled, so it ends only through its buttons.
 */
package com.garrero.booiespizza.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.ForgotPassword;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Locale;

public class ForgotPasswordModal extends BaseModal {

  private CNEditText codeView;
  private CNEditText pass1View;
  private CNEditText pass2View;
  private ForgotPassword forgotPassword;

  public ForgotPasswordModal() {
    // Created once per dialog instance, so getForgotPassword never returns null, even before the
    // dialog is shown.
    forgotPassword = new ForgotPassword();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title is set before super.onCreateDialog, unlike the other dialogs, which write to title
    // after it.
    setTitle(getResources().getString(R.string.modal_fp_title));
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    setYesNoButtons(getResources().getString(R.string.modal_done),
        getResources().getString(R.string.modal_cancel));
    // Back presses and touches outside the dialog do not dismiss it.
    dialog.setCancelable(false);

    getActivity().getLayoutInflater().inflate(R.layout.modal_fp_form, content);

    TextView details = (TextView) content.findViewById(R.id.fp_details);
    String userName = "";
    if (getActivity() instanceof BaseActivity) {
      userName = ((BaseActivity) getActivity()).getAppCreds().getUsername();
    }
    // The layout text is the format pattern, and a non-BaseActivity host gets an empty name in its
    // place. Locale.US keeps the formatting independent of the device language.
    details.setText(String.format(Locale.US, details.getText().toString(), userName));

    codeView = (CNEditText) content.findViewById(R.id.fp_code);
    pass1View = (CNEditText) content.findViewById(R.id.fp_password1);
    pass2View = (CNEditText) content.findViewById(R.id.fp_password2);

    final LayoutModule m = getLayoutModule();
    m.onReady(new SimpleCallback() {
      @Override
      public void call() {
        prepareField(codeView, true);
        prepareField(pass1View, true);
        prepareField(pass2View, true);
        m.layoutTextSize(R.id.fp_details, 0.033f);
      }
    });

    return dialog;
  }

  /**
   * Does not call super.onConfirm. It copies all three fields into the model and then notifies the
   * listener itself, if one is set.
   */
  @Override
  protected void onConfirm() {
    forgotPassword.setNewPassword(pass1View.getText().toString());
    forgotPassword.setPasswordCode(codeView.getText().toString());
    forgotPassword.setConfirmPassword(pass2View.getText().toString());

    if (onConfirmListener != null) {
      onConfirmListener.onConfirm();
    }
  }

  public ForgotPassword getForgotPassword() {
    return this.forgotPassword;
  }
}
