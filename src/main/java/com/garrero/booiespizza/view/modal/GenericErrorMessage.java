/*
 * Abstract message dialog whose subclasses show an error for a BaseActivity and return the dialog.
 */
package com.garrero.booiespizza.view.modal;

import com.garrero.booiespizza.view.mainscreens.BaseActivity;

public abstract class GenericErrorMessage extends MessageDialog {
  public abstract GenericErrorMessage showError(BaseActivity context);
}
