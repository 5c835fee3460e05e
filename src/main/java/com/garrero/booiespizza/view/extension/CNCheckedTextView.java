/*
 * Checked text view that only adds an asset font, read at construction or set later through
 * AssetFontModule.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.garrero.booiespizza.R;

public class CNCheckedTextView extends CheckedTextView implements
		AssetFontExtension, TextSizeable {
	private AssetFontModule assetFontModule = new AssetFontModule(this);

	public CNCheckedTextView(Context context) {
		super(context);
	}

	public CNCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CNAutoCompleteTextView, 0, 0);

		try {
			// The font name is read from index 0 of the styleable passed above. A missing value
			// gives null, which keeps the default font.
			String customFont = a.getString(0);
			setCustomTypeface(customFont);
		} finally {
			a.recycle();
		}
	}

	public void setCustomTypeface(String customFont) {
		assetFontModule.setCustomTypeface(customFont);
	}

}
