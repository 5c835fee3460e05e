/*
 * Shows a field error by animating the host's text colour to the error colour, optionally with a
 * message popup, and undoes it when the text next changes. To get a popup, call setErrorMessage
 * before showError. showError registers a single TextWatcher, and any text change then runs
 * removeError. A module can control another one through linkToOtherField, and showError and
 * removeError pass to that module first. The listener hears true on each addError and false when a
 * shown error is removed.
 */
package com.garrero.booiespizza.view.extension;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.PopUpUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.animation.ObjectAnimator;

public class ErrorTextModule {   
	private static final int TRANSITION_TIME = 300;
	/**
	 * Duration handed to every colour animation; 300 unless changed.
	 */
	private int transitionTime = TRANSITION_TIME;
	
    /**
     * Makes sure originalColor is captured only once, on the first error.
     */
    private boolean isFirstRun = true;

    private int originalColor;
    private int errorColor;
    private boolean isErrorShowing;

    private ErrorTextExtension parent;
    /**
     * Module that mirrors this one's showError and removeError; it is set by the other module's
     * linkToOtherField.
     */
    private ErrorTextModule controlledModule = null;
	
    /**
     * Created on the first showError and kept, so repeated errors never add a second watcher.
     */
    private TextWatcher textWatcher;
	private ErrorTextListener listener;

    private PopupWindow popupWindow;
    private ObjectAnimator colorAnimator;
    /**
     * Cleared by removeError, so a later error shows no popup unless a new message is set.
     */
    private String errorMessage = null;

    public ErrorTextModule(ErrorTextExtension parent) {
        this.parent = parent;

        boolean setColor = true;

        // In a layout editor preview the colour resource is not read, and errorColor stays 0.
        if (parent instanceof View) {
            View view = (View) parent;

            if (view.isInEditMode()) {
                setColor = false;
            }
        }

        if (setColor) {
            errorColor = GarreRoApplication.getAppContext().getResources().getColor(R.color.app_error_color);
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void linkToOtherField(ErrorTextExtension errorTextExtension) {
        // The direction is reversed: the other field's module ends up controlling this one.
        errorTextExtension.getErrorTextModule().setControlledModule(this);
    }

    private void setControlledModule(ErrorTextModule errorTextModule) {
        this.controlledModule = errorTextModule;
    }

    public void addError() {
        // Because the colour is captured only on the first run, a second showError while the text
        // is already red does not record red as the original.
        if (isFirstRun) {
            originalColor = parent.getTextColor();
            isFirstRun = false;
        }

        isErrorShowing = true;

        colorAnimator = AnimUtil.animateViewColor("textColor", originalColor, errorColor, parent, transitionTime);

        if (parent instanceof TextView) {
            createPopupWindow();

            TextView tv = (TextView) parent;

            // Replaces any focus listener the view already had. The popup appears on focus gain
            // and hides on focus loss.
            tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showErrorMessage();
                    } else {
                        hideErrorMessage();
                    }
                }
            });
        }
        
        if(listener != null) {
        	listener.onErrorChange(true);
        }
    }

    private void createPopupWindow() {
        // Without a message there is no popup, and the colour change alone marks the error.
        if (errorMessage != null && parent instanceof View) {
            hideErrorMessage(); // the popup of an earlier error, if it shows
            popupWindow = PopUpUtil.getPopupWindow(errorMessage, false, getLayoutModule(), (View) parent);
        }
    }

    public void showErrorMessage() {
        // A popup already on screen is not shown again.
        if (popupWindow != null && !popupWindow.isShowing()) {
            int width = ((View) parent).getWidth();
            // Shifts the popup right by 20% of the view width; a width of 300 gives 300 - 240 =
            // 60.
            int xOffset = width - Math.round(width * .8f);

            popupWindow.showAsDropDown((View) parent, xOffset, 0);
        }
    }

    public void hideErrorMessage() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showError() {
        // The controlled module shows its error before this one.
        if (controlledModule != null) {
            controlledModule.showError();
        }

        addError();

        if(textWatcher == null) {
        	textWatcher = new TextWatcher() {
            	@Override
            	public void onTextChanged(CharSequence s, int start, int before, int count) {
            		removeError();        
            	}
            
            	@Override
            	public void afterTextChanged(Editable s) { }
            
            	@Override
            	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            };
            
            parent.addTextChangedListener(textWatcher);
        }
    }

    public void removeError() {
        if (controlledModule != null) {
            controlledModule.removeError();
        }

        // The watcher calls this on every change, but only a shown error is undone; the controlled
        // module is still told each time.
        if (isErrorShowing) {
            // the error colour may still be on its way: that animation stops and the colour goes back from where it is
            if (colorAnimator.isRunning() || parent.getTextColor() == errorColor) {
                colorAnimator.cancel();
                colorAnimator = AnimUtil.animateViewColor("textColor", parent.getTextColor(), originalColor, parent, transitionTime);
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                // Dropping the popup and the message means the next showError needs a fresh
                // setErrorMessage to get a popup.
                popupWindow = null;
                errorMessage = null;
            }
            
            if(listener != null) {
            	listener.onErrorChange(false);
            }

            isErrorShowing = false;
        }
    }

	public int getTransitionTime() {
        return transitionTime;
    }

    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }

	public void setOnErrorListener(ErrorTextListener listener) {
		this.listener = listener;
	}

    private LayoutModule getLayoutModule() {
        // Returns null when the context is not a BaseActivity.
        return parent.getContext() instanceof BaseActivity ? ((BaseActivity) parent.getContext()).getLayoutModule() : null;

    }
    
    public void refreshPopupLocation() {
    	// Hide and show again so the popup re-anchors to the view's current position.
    	hideErrorMessage();
    	showErrorMessage();
    }
}
