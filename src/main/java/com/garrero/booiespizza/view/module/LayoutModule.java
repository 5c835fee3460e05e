package com.garrero.booiespizza.view.module;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.TextSizeable;
import com.garrero.booiespizza.view.extension.TrackingExtension;

import java.util.ArrayList;

public class LayoutModule {

	// =========================
    // Private Variables
	// =========================
	private Point screenSize;
	private LayoutModuleInterface parent;
	private LayoutModuleInterface savedParent;
	private boolean isInitialized = false;
	private ArrayList<SimpleCallback> onReady;

    // =========================
    // Constructor
    // =========================
	public LayoutModule(LayoutModuleInterface parent) {
		this.parent = parent;
		savedParent = parent;

		// read the screen size and create the list of callbacks to run after initialization
		WindowManager wm = (WindowManager) GarreRoApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		screenSize = DisplayUtil.getScreenSize(wm.getDefaultDisplay());
		onReady = new ArrayList<SimpleCallback>();
	}
	
    // =========================
    // Initialization
    // =========================
	public void initialize(int heightOffset) {
		if (isInitialized) {
			throw new RuntimeException("Initialized LayoutModule twice.");
		}

		// set initialized screen size
		screenSize.y = heightOffset;

		// call for any onReady function calls
		onReady();
		
		isInitialized = true;
	}
	private void onReady() {
		// by index: a callback may queue another one, which runs in its turn
		for (int i = 0; i < onReady.size(); i++) {
			onReady.get(i).call();
		}
		onReady = new ArrayList<SimpleCallback>();
	}
	public void onReady(SimpleCallback callback) {
		if (!isInitialized) {
			onReady.add(callback);
		} else {
			callback.call();
		}
	}
	
    // =========================
    // Public Methods
    // =========================

	// layout parameters
	public LayoutParams getLayoutParams(View view) {
		LayoutParams params;

		// if there are none set, instantiate basic ones
		if(view.getLayoutParams() == null) {
			params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}

		// otherwise use the existing ones
		else {
			params = view.getLayoutParams();
		}

		return params;
	}

	// ratios
	public int calcHeightPixels(float screenHeightPercentage) {
		int val = Math.round(screenSize.y * screenHeightPercentage);
		return val > 0 ? val : 1;
	}
	public int calcWidthPixels(float screenWidthPercentage) {
		int val = Math.round(screenSize.x * screenWidthPercentage);
		return val > 0 ? val : 1;
	}
	public int calcHeightRatio(float screenHeightPercentage) {
		return Math.round(screenSize.y * screenHeightPercentage);
	}
	public int calcWidthRatio(float screenWidthPercentage) {
		return Math.round(screenSize.x * screenWidthPercentage);
	}

	// layout height
	public void layoutHeight(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutHeight(view, percentToks);
	}
	public void layoutHeight(View view, float percentToks) {
		getLayoutParams(view).height = calcHeightPixels(percentToks);
		view.requestLayout();
	}
	public void layoutHeightFromWidthAspect(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutHeightFromWidthAspect(view, percentToks);
	}
	public void layoutHeightFromWidthAspect(View view, float percentToks) {
		getLayoutParams(view).height = Math.round(view.getMeasuredWidth() * percentToks);
		view.requestLayout();
	}
	public void layoutWidthFromHeightAspect(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutWidthFromHeightAspect(view, percentToks);
	}
	public void layoutWidthFromHeightAspect(View view, float percentToks) {
		getLayoutParams(view).width = Math.round(view.getMeasuredHeight() * percentToks);
		view.requestLayout();
	}

	// layout new height based on a screen width ratio and an aspect ratio applied to that width
	// original width, sets height
	public void layoutHeightFromWidthAspectRatio(int resource, float ratioHeight, float ratioOldWidth) {
		View view = parent.findViewById(resource);
		layoutHeightFromWidthAspectRatio(view, ratioHeight, ratioOldWidth);
	}
	
	// original aspect ratio, uses given height, sets width
	public void layoutWidthFromHeightAspectRatio(View view, float ratioWidth, float ratioHeight) {
		int height = calcHeightPixels(ratioHeight);
		getLayoutParams(view).width = Math.round(height * ratioWidth);
		view.requestLayout();
	}
	
	public void layoutWidthFromHeightAspectRatio(int resource, float ratioWidth, float ratioHeight) {
		View view = parent.findViewById(resource);
		layoutWidthFromHeightAspectRatio(view, ratioWidth, ratioHeight);
	}
	
	// computes a width from the given screen width ratio and uses it with the given aspect ratio to set the view's height
	public void layoutHeightFromWidthAspectRatio(View view, float ratioNewHeight, float ratioOldWidth) {
		int passedWidth = calcWidthPixels(ratioOldWidth);
		getLayoutParams(view).height = Math.round(passedWidth * ratioNewHeight);
		view.requestLayout();
	}

	public void layoutHeightFromWidthRatio(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutHeightFromWidthRatio(view, percentToks);
	}
	public void layoutHeightFromWidthRatio(View view, float percentToks) {
		getLayoutParams(view).height = calcWidthPixels(percentToks);
		view.requestLayout();
	}

	// layout width
	public void layoutWidth(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutWidth(view, percentToks);
	}
	
	public void layoutWidthFromHeightRatio(View view, float percentToks) {
		getLayoutParams(view).width = calcHeightPixels(percentToks);
		view.requestLayout();
	}

	public void layoutWidthFromHeightRatio(int id, float percentToks) {
		layoutWidthFromHeightRatio(parent.findViewById(id), percentToks);
	}

	public void layoutWidth(View view, float percentToks) {
		getLayoutParams(view).width = calcWidthPixels(percentToks);
		view.requestLayout();
	}

	// layout padding
	public void layoutPadding(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPadding(view, percentToks);
	}
	public void layoutPadding(View view, float percentToks) {
		int pad = calcWidthRatio(percentToks);
		view.setPadding(pad, pad, pad, pad);
		view.requestLayout();
	}
	public void layoutPaddingWidth(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingWidth(view, percentToks);
	}
	public void layoutPaddingWidth(View view, float percentToks) {
		int pad = calcWidthRatio(percentToks);
		view.setPadding(
				pad, 
				view.getPaddingTop(), 
				pad, 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingHeight(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingHeight(view, percentToks);
	}
	public void layoutPaddingHeight(View view, float percentToks) {
		int pad = calcHeightRatio(percentToks);
		view.setPadding(
				view.getPaddingLeft(), 
				pad, 
				view.getPaddingRight(), 
				pad
		);
		view.requestLayout();
	}
	public void layoutPadding(int resource, float percentLeft, float percentTop, float percentRight, float percentBottom) {
		View view = parent.findViewById(resource);
		layoutPadding(view, percentLeft, percentTop, percentRight, percentBottom);
	}
	public void layoutPadding(View view, float percentLeft, float percentTop, float percentRight, float percentBottom) {
		view.setPadding(
				calcWidthRatio(percentLeft), 
				calcHeightRatio(percentTop), 
				calcWidthRatio(percentRight), 
				calcHeightRatio(percentBottom)
		);
		view.requestLayout();
	}
	public void layoutPaddingLeft(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingLeft(view, percentToks);
	}
	public void layoutPaddingLeft(View view, float percentToks) {
		view.setPadding(
				calcWidthRatio(percentToks), 
				view.getPaddingTop(), 
				view.getPaddingRight(), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingBottom(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingBottom(view, percentToks);
	}
	public void layoutPaddingBottom(View view, float percentToks) {
		view.setPadding(
				view.getPaddingLeft(), 
				view.getPaddingTop(), 
				view.getPaddingRight(), 
				calcHeightRatio(percentToks)
		);
		view.requestLayout();
	}
	public void layoutPaddingBottomFromWidthRatio(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingBottomFromWidthRatio(view, percentToks);
	}
	public void layoutPaddingBottomFromWidthRatio(View view, float percentToks) {
		view.setPadding(
				view.getPaddingLeft(), 
				view.getPaddingTop(), 
				view.getPaddingRight(), 
				calcWidthRatio(percentToks)
		);
		view.requestLayout();
	}
	public void layoutPaddingTop(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingTop(view, percentToks);
	}
	public void layoutPaddingTop(View view, float percentToks) {
		view.setPadding(
				view.getPaddingLeft(), 
				calcHeightRatio(percentToks), 
				view.getPaddingRight(), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingTopFromWidthRatio(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingTopFromWidthRatio(view, percentToks);
	}
	public void layoutPaddingTopFromWidthRatio(View view, float percentToks) {
		view.setPadding(
				view.getPaddingLeft(), 
				calcWidthRatio(percentToks), 
				view.getPaddingRight(), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingRight(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutPaddingRight(view, percentToks);
	}
	public void layoutPaddingRight(View view, float percentToks) {
		view.setPadding(
				view.getPaddingLeft(), 
				view.getPaddingTop(), 
				calcWidthRatio(percentToks), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}

	// layout margin
	public void layoutMargin(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMargin(view, percentToks);
	}
	public void layoutMargin(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(percentToks);
			int marginW = calcWidthRatio(percentToks);
			marginParams.leftMargin = marginW;
			marginParams.rightMargin = marginW;
			marginParams.bottomMargin = marginH;
			marginParams.topMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginWidth(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginWidth(view, percentToks);
	}
	public void layoutMarginWidth(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(percentToks);
			marginParams.leftMargin = marginW;
			marginParams.rightMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginHeight(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginHeight(view, percentToks);
	}
	public void layoutMarginHeight(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(percentToks);
			marginParams.bottomMargin = marginH;
			marginParams.topMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginLeft(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginLeft(view, percentToks);
	}
	public void layoutMarginLeft(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(percentToks);
			marginParams.leftMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginRight(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginRight(view, percentToks);
	}
	public void layoutMarginRight(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(percentToks);
			marginParams.rightMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginTop(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginTop(view, percentToks);
	}
	public void layoutMarginTop(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(percentToks);
			marginParams.topMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginTopFromWidthRatio(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginTopFromWidthRatio(view, percentToks);
	}
	public void layoutMarginTopFromWidthRatio(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(percentToks);
			marginParams.topMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginBottom(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginBottom(view, percentToks);
	}
	public void layoutMarginBottom(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(percentToks);
			marginParams.bottomMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginBottomFromWidthRatio(int resource, float percentToks) {
		View view = parent.findViewById(resource);
		layoutMarginBottomFromWidthRatio(view, percentToks);
	}
	public void layoutMarginBottomFromWidthRatio(View view, float percentToks) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(percentToks);
			marginParams.bottomMargin = marginW;
		}
		view.requestLayout();
	}
	
	// text view text size
	public void layoutTextSize(int textViewResourceId, float percentToks) {
		TextSizeable textSizeable = (TextSizeable) parent.findViewById(textViewResourceId);
		layoutTextSize(textSizeable, percentToks);
	}
	public void layoutTextSize(TextSizeable textSizeable, float percentToks) {
		int textSize = calcHeightPixels(percentToks);
		textSizeable.setTextSize(textSize);
		if (textSizeable instanceof TextView) {
			((TextView) textSizeable).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	// text view tracking
	public void layoutTracking(int textViewResourceId, float percentToks) {
		TrackingExtension trackingExtension = (TrackingExtension) parent.findViewById(textViewResourceId);
		layoutTracking(trackingExtension, percentToks);
	}
	public void layoutTracking(TrackingExtension trackingExtension, float percentToks) {
		int tracking = calcWidthPixels(percentToks);
		trackingExtension.setTextTracking(tracking);
	}
	
	// abs list quirk
	public void prepForAbsList(View view) {
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

    // =========================
    // Accessors
    // =========================
	public int getHeight() {
		return screenSize.y;
	}
	public int getWidth() {
		return screenSize.x;
	}
	public void setTemporaryParent(final View view) {
		parent = new LayoutModuleInterface() {
			@Override
			public View findViewById(int id) {
				return view.findViewById(id);
			}
			@Override
			public LayoutModule getLayoutModule() {
				return LayoutModule.this;
			}
		};
	}
	public void releaseTemporaryParent() {
		parent = savedParent;
	}
	public void setMarginTop(int viewId, int value) {
		((MarginLayoutParams) getLayoutParams(parent.findViewById(viewId))).topMargin = value;
	}
	public void setMarginLeft(int viewId, int value) {
		((MarginLayoutParams) getLayoutParams(parent.findViewById(viewId))).leftMargin = value;
	}
	public void setMarginRight(int viewId, int value) {
		((MarginLayoutParams) getLayoutParams(parent.findViewById(viewId))).rightMargin = value;
	}

}
