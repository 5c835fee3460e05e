/*
 * Builds a non-focusable popup with a message and a pointer triangle, sized relative to a target
 * view, and returns it without showing it. It inflates one of two layouts depending on whether the
 * popup goes above the target, then sets the text. When a LayoutModule is given, it scales the
 * padding, the triangle's margin and size, and the text size by fixed fractions.
 */
package com.garrero.booiespizza.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.customdraw.PopupTriangle;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.module.LayoutModule;

public class PopUpUtil {
	public static final float POPUP_TRI_WIDTH = 19f / 320f;
	public static final float POPUP_TRI_HEIGHT = 0.0350625f;
	public static final float POPUP_TEXTSIZE = 0.031021899f;
	public static final float POPUP_WIDTH_RATIO = 256f / 320f;

	public static PopupWindow getPopupWindow(String message, boolean aboveFlag, LayoutModule layoutModule, View viewGoal) {
		LayoutInflater inflater = (LayoutInflater) viewGoal.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = null;
		// Both layout variants must contain popup_message and popup_triangle, or the lookups below
		// return null and setText throws.
		if (aboveFlag)
			popupView = inflater.inflate(R.layout.popup_window_above, null);
		else
			popupView = inflater.inflate(R.layout.popup_window, null);
		CNTextView popupMessage = (CNTextView) popupView.findViewById(R.id.popup_message);
		PopupTriangle popupTriangle = (PopupTriangle) popupView.findViewById(R.id.popup_triangle);
		// Width is 256/320 (80%) of the target's current width, so a 400 px target gives a 320 px
		// popup; before the target is laid out getWidth() is 0 and so is the popup.
		PopupWindow popupWindow = new PopupWindow(popupView, Math.round(viewGoal.getWidth() * POPUP_WIDTH_RATIO), LayoutParams.WRAP_CONTENT, false);
		popupMessage.setText(message);
		// Without a layout module, the padding, margin, text size and triangle size stay as the
		// layout defines them.
		if (layoutModule != null) {
			layoutModule.layoutPadding(popupMessage, 0.041666668f);
			layoutModule.layoutMarginRight(popupTriangle, 0.0625f);
			layoutModule.layoutTextSize(popupMessage, POPUP_TEXTSIZE);
			// Sets height & width for the triangle arrow of the popup.
			layoutModule.layoutWidth(popupTriangle, POPUP_TRI_WIDTH);
			layoutModule.layoutHeight(popupTriangle, POPUP_TRI_HEIGHT);
		}

		return popupWindow;
	}
}
