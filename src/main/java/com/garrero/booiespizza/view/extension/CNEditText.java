/*
 * Edit text with an asset font, the shared error behaviour and a back-key hook. Font and errors
 * are delegated to an AssetFontModule and an ErrorTextModule. The back hook reports a Back key
 * release that arrives while the soft keyboard may still hold the key.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garrero.booiespizza.R;

public class CNEditText extends EditText implements AssetFontExtension, ErrorTextExtension, TextSizeable {
    private AssetFontModule assetFontModule = new AssetFontModule(this);
    private ErrorTextModule errorTextModule = new ErrorTextModule(this);
    /**
     * Null until setOnBackListener is called, and the key hook checks for null.
     */
    private OnBackListener onBackListener;

    public CNEditText(Context context) {
        super(context);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public CNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CNEditText, 0, 0);

        try {
            String customFont = a.getString(0);
            setCustomTypeface(customFont);
        } finally {
            a.recycle();
        }

        // The flag is OR'ed in after the font is applied, so earlier flags are kept.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public void setCustomTypeface (String customFont) {
        assetFontModule.setCustomTypeface(customFont);
    }

    @Override
    public void showError() {
        errorTextModule.showError();
    }

    @Override
    public int getTextColor() {
        // Gives the error module the colour that is current at the time; it restores this colour
        // after an error.
        return getCurrentTextColor();
    }

    @Override
    public ErrorTextModule getErrorTextModule() {
        return errorTextModule;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release counts, so one press calls the listener once. The event is then
        // passed on to super, so default handling such as closing the keyboard still happens.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && onBackListener != null) {
            onBackListener.onBack();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

	@Override
	public void setOnErrorListener(ErrorTextListener listener) {
		errorTextModule.setOnErrorListener(listener);
	}

	@Override
	public void showErrorMessage(String message) {
		// The message is stored first because addError builds the popup from the stored message.
		errorTextModule.setErrorMessage(message);
		errorTextModule.showError();
	}

    /**
     * Callback for the Back key release seen in onKeyPreIme.
     */
    public static interface OnBackListener {
        void onBack();
    }
}
