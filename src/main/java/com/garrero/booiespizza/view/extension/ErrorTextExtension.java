/*
 * Lists what ErrorTextModule calls on its host view. A TextView subclass already has the colour
 * setter, context and watcher methods, so it adds getTextColor and the error calls.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.text.TextWatcher;

public interface ErrorTextExtension {
    public void showError();
    
    public void showErrorMessage(String message);

    public int getTextColor();

    public void setTextColor(int color);

    public Context getContext();

    public ErrorTextModule getErrorTextModule();
    
    public void addTextChangedListener(TextWatcher watcher);

    public void removeTextChangedListener(TextWatcher watcher);

	public void setOnErrorListener(ErrorTextListener listener);
}
