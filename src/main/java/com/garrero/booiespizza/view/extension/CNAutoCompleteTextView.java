/*
 * Auto-complete field with an asset font and the shared error behaviour, which it delegates to an
 * AssetFontModule and an ErrorTextModule. With the XML constructor, the font name comes from index
 * 0 of its styleable. With the plain constructor, the view keeps its default font.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garrero.booiespizza.R;

public class CNAutoCompleteTextView extends AutoCompleteTextView implements
		AssetFontExtension, TextSizeable, ErrorTextExtension {
	private ErrorTextModule errorTextModule = new ErrorTextModule(this);
	private AssetFontModule assetFontModule = new AssetFontModule(this);

	public CNAutoCompleteTextView(Context context) {
		super(context);
	}

	public CNAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CNAutoCompleteTextView, 0, 0);

		try {
			// If the attribute is absent this is null, and AssetFontModule then leaves the font
			// alone.
			String customFont = a.getString(0);
			setCustomTypeface(customFont);
		} finally {
			// The TypedArray is returned to the pool even when applying the font throws.
			a.recycle();
		}
	}

	public void setCustomTypeface(String customFont) {
		assetFontModule.setCustomTypeface(customFont);
	}

	@Override
	public void showError() {
		errorTextModule.showError();
	}

	@Override
	public int getTextColor() {
		// The error module reads this as the colour to return to after an error.
		return getCurrentTextColor();
	}

	@Override
	public ErrorTextModule getErrorTextModule() {
		return errorTextModule;
	}

	@Override
	public void setOnErrorListener(ErrorTextListener listener) {
		errorTextModule.setOnErrorListener(listener);
	}

	/**
	 * The message is stored before showError so that addError can build its popup from it.
	 */
	@Override
	public void showErrorMessage(String message) {
		errorTextModule.setErrorMessage(message);
		errorTextModule.showError();
	}
}
