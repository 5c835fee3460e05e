/*
 * Sizes Android views as fractions of the device screen, turning float ratios into pixel heights,
 * widths, paddings, margins, text sizes and tracking. The constructor reads the display size;
 * initialize then replaces the height with the value passed in and flushes callbacks queued
 * through onReady, so ratio math done after that uses the new height. Each resource-id overload
 * looks the view up through the current parent and hands it to the View overload, which writes
 * layout params or padding and then requests a layout. setTemporaryParent reroutes those id
 * lookups to one view's subtree until releaseTemporaryParent restores the parent given at
 * construction.
 */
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
	/**
	 * Where resource ids are resolved; swapped out by setTemporaryParent.
	 */
	private LayoutModuleInterface parent;
	/**
	 * The constructor's parent, kept so releaseTemporaryParent can restore it however many
	 * temporary parents were set in between.
	 */
	private LayoutModuleInterface savedParent;
	private boolean isInitialized = false;
	/**
	 * Callbacks waiting for initialize; replaced with an empty list once they have run.
	 */
	private ArrayList<SimpleCallback> onReady;

    // =========================
    // Constructor
    // =========================
	public LayoutModule(LayoutModuleInterface parent) {
		this.parent = parent;
		savedParent = parent;

		// read the screen size and create the list of callbacks to run after initialization
		WindowManager wm = (WindowManager) GarreRoApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		// Width and height come from the default display reached through the application context.
		screenSize = DisplayUtil.getScreenSize(wm.getDefaultDisplay());
		onReady = new ArrayList<SimpleCallback>();
	}
	
    // =========================
    // Initialization
    // =========================
	public void initialize(int heightOffset) {
		// Initialization runs once; a second call throws instead of overwriting the height again.
		if (isInitialized) {
			throw new RuntimeException("Initialized LayoutModule twice.");
		}

		// set initialized screen size
		screenSize.y = heightOffset;

		// call for any onReady function calls
		onReady();
		
		// Set only after the queue drains, so an onReady call made from inside a callback is still
		// queued and picked up by the same loop instead of running immediately.
		isInitialized = true;
	}
	private void onReady() {
		// by index: a callback may queue another one, which runs in its turn
		for (int i = 0; i < onReady.size(); i++) {
			onReady.get(i).call();
		}
		// The fresh list drops the callbacks that already ran; later registrations go straight to
		// call() because isInitialized is true by then.
		onReady = new ArrayList<SimpleCallback>();
	}
	/**
	 * Defers the callback until initialize has set the height, or runs it at once on the calling
	 * thread if that already happened.
	 */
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
		// Returns the view's params, creating wrap-content MarginLayoutParams and attaching them
		// when the view has none, so the margin methods can act on a fresh view; params already
		// present are returned whatever their class.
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
		// Rounds the fraction of the height and clamps to at least one pixel: with a height of
		// 1920, 0.05f gives 96, while 0.0002f rounds 0.384 to 0 and is raised to 1.
		int val = Math.round(screenSize.y * screenHeightPercentage);
		return val > 0 ? val : 1;
	}
	public int calcWidthPixels(float screenWidthPercentage) {
		// Same rounding and one-pixel minimum, measured against the screen width.
		int val = Math.round(screenSize.x * screenWidthPercentage);
		return val > 0 ? val : 1;
	}
	/**
	 * Unclamped counterpart used for padding and margins, so 0 or a negative result passes
	 * through; 0.0002f on a height of 1920 yields 0.
	 */
	public int calcHeightRatio(float screenHeightPercentage) {
		return Math.round(screenSize.y * screenHeightPercentage);
	}
	public int calcWidthRatio(float screenWidthPercentage) {
		return Math.round(screenSize.x * screenWidthPercentage);
	}

	// layout height
	public void layoutHeight(int resource, float ratio) {
		// The id overloads pass whatever findViewById returns straight on; a null view ends in a
		// NullPointerException inside the View overload.
		View view = parent.findViewById(resource);
		layoutHeight(view, ratio);
	}
	public void layoutHeight(View view, float ratio) {
		// Only the height is written, from the screen height fraction; width keeps its current
		// value.
		getLayoutParams(view).height = calcHeightPixels(ratio);
		view.requestLayout();
	}
	public void layoutHeightFromWidthAspect(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutHeightFromWidthAspect(view, ratio);
	}
	public void layoutHeightFromWidthAspect(View view, float ratio) {
		// Uses the measured width, which is 0 before the view's first measure pass and then gives
		// a height of 0; a measured width of 400 with ratio 0.5f gives 200.
		getLayoutParams(view).height = Math.round(view.getMeasuredWidth() * ratio);
		view.requestLayout();
	}
	public void layoutWidthFromHeightAspect(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutWidthFromHeightAspect(view, ratio);
	}
	public void layoutWidthFromHeightAspect(View view, float ratio) {
		// Width from the measured height times the ratio, with the same dependence on a completed
		// measure pass.
		getLayoutParams(view).width = Math.round(view.getMeasuredHeight() * ratio);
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
		// Height comes from the screen, then the width is scaled from it: height 1920 and
		// ratioHeight 0.1f give 192, and ratioWidth 1.5f makes the width 288; the view's own
		// height is not changed.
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
		// Width 1080 with ratioOldWidth 0.5f gives 540, and ratioNewHeight 0.75f sets the height
		// to 405; only the height is written.
		int passedWidth = calcWidthPixels(ratioOldWidth);
		getLayoutParams(view).height = Math.round(passedWidth * ratioNewHeight);
		view.requestLayout();
	}

	public void layoutHeightFromWidthRatio(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutHeightFromWidthRatio(view, ratio);
	}
	public void layoutHeightFromWidthRatio(View view, float ratio) {
		// Height sized from the screen width, so 0.5f on a 1080-wide screen gives 540 pixels
		// whatever the screen height.
		getLayoutParams(view).height = calcWidthPixels(ratio);
		view.requestLayout();
	}

	// layout width
	public void layoutWidth(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutWidth(view, ratio);
	}
	
	public void layoutWidthFromHeightRatio(View view, float ratio) {
		// Width sized from the screen height, the counterpart of layoutHeightFromWidthRatio.
		getLayoutParams(view).width = calcHeightPixels(ratio);
		view.requestLayout();
	}

	public void layoutWidthFromHeightRatio(int id, float ratio) {
		layoutWidthFromHeightRatio(parent.findViewById(id), ratio);
	}

	public void layoutWidth(View view, float ratio) {
		getLayoutParams(view).width = calcWidthPixels(ratio);
		view.requestLayout();
	}

	// layout padding
	public void layoutPadding(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPadding(view, ratio);
	}
	public void layoutPadding(View view, float ratio) {
		// All four sides use the width-based value, so the padding is equal in pixels on every
		// side instead of scaling per axis.
		int pad = calcWidthRatio(ratio);
		view.setPadding(pad, pad, pad, pad);
		view.requestLayout();
	}
	public void layoutPaddingWidth(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingWidth(view, ratio);
	}
	public void layoutPaddingWidth(View view, float ratio) {
		// Only left and right change; top and bottom are read back so they survive the setPadding
		// call.
		int pad = calcWidthRatio(ratio);
		view.setPadding(
				pad, 
				view.getPaddingTop(), 
				pad, 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingHeight(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingHeight(view, ratio);
	}
	public void layoutPaddingHeight(View view, float ratio) {
		// Top and bottom come from the screen height; left and right are read back and kept.
		int pad = calcHeightRatio(ratio);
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
		// Horizontal sides scale with the screen width and vertical sides with the screen height.
		view.setPadding(
				calcWidthRatio(percentLeft), 
				calcHeightRatio(percentTop), 
				calcWidthRatio(percentRight), 
				calcHeightRatio(percentBottom)
		);
		view.requestLayout();
	}
	public void layoutPaddingLeft(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingLeft(view, ratio);
	}
	public void layoutPaddingLeft(View view, float ratio) {
		view.setPadding(
				calcWidthRatio(ratio), 
				view.getPaddingTop(), 
				view.getPaddingRight(), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingBottom(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingBottom(view, ratio);
	}
	public void layoutPaddingBottom(View view, float ratio) {
		view.setPadding(
				view.getPaddingLeft(), 
				view.getPaddingTop(), 
				view.getPaddingRight(), 
				calcHeightRatio(ratio)
		);
		view.requestLayout();
	}
	public void layoutPaddingBottomFromWidthRatio(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingBottomFromWidthRatio(view, ratio);
	}
	public void layoutPaddingBottomFromWidthRatio(View view, float ratio) {
		// Bottom padding measured against the screen width instead of the height; the other three
		// sides are kept.
		view.setPadding(
				view.getPaddingLeft(), 
				view.getPaddingTop(), 
				view.getPaddingRight(), 
				calcWidthRatio(ratio)
		);
		view.requestLayout();
	}
	public void layoutPaddingTop(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingTop(view, ratio);
	}
	public void layoutPaddingTop(View view, float ratio) {
		view.setPadding(
				view.getPaddingLeft(), 
				calcHeightRatio(ratio), 
				view.getPaddingRight(), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingTopFromWidthRatio(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingTopFromWidthRatio(view, ratio);
	}
	public void layoutPaddingTopFromWidthRatio(View view, float ratio) {
		// Top padding measured against the screen width instead of the height.
		view.setPadding(
				view.getPaddingLeft(), 
				calcWidthRatio(ratio), 
				view.getPaddingRight(), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}
	public void layoutPaddingRight(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutPaddingRight(view, ratio);
	}
	public void layoutPaddingRight(View view, float ratio) {
		view.setPadding(
				view.getPaddingLeft(), 
				view.getPaddingTop(), 
				calcWidthRatio(ratio), 
				view.getPaddingBottom()
		);
		view.requestLayout();
	}

	// layout margin
	public void layoutMargin(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMargin(view, ratio);
	}
	public void layoutMargin(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		// Params of any other class, such as the AbsListView.LayoutParams set by prepForAbsList,
		// are skipped without error, though a layout is still requested.
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			// Unlike layoutPadding, margins differ by axis: ratio 0.02f on 1080x1920 gives 22 px
			// left and right but 38 px top and bottom.
			int marginH = calcHeightRatio(ratio);
			int marginW = calcWidthRatio(ratio);
			marginParams.leftMargin = marginW;
			marginParams.rightMargin = marginW;
			marginParams.bottomMargin = marginH;
			marginParams.topMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginWidth(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginWidth(view, ratio);
	}
	public void layoutMarginWidth(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(ratio);
			marginParams.leftMargin = marginW;
			marginParams.rightMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginHeight(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginHeight(view, ratio);
	}
	public void layoutMarginHeight(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(ratio);
			marginParams.bottomMargin = marginH;
			marginParams.topMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginLeft(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginLeft(view, ratio);
	}
	public void layoutMarginLeft(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(ratio);
			marginParams.leftMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginRight(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginRight(view, ratio);
	}
	public void layoutMarginRight(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(ratio);
			marginParams.rightMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginTop(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginTop(view, ratio);
	}
	public void layoutMarginTop(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(ratio);
			marginParams.topMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginTopFromWidthRatio(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginTopFromWidthRatio(view, ratio);
	}
	public void layoutMarginTopFromWidthRatio(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(ratio);
			// Top margin taken from the screen width instead of the height.
			marginParams.topMargin = marginW;
		}
		view.requestLayout();
	}
	public void layoutMarginBottom(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginBottom(view, ratio);
	}
	public void layoutMarginBottom(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginH = calcHeightRatio(ratio);
			marginParams.bottomMargin = marginH;
		}
		view.requestLayout();
	}
	public void layoutMarginBottomFromWidthRatio(int resource, float ratio) {
		View view = parent.findViewById(resource);
		layoutMarginBottomFromWidthRatio(view, ratio);
	}
	public void layoutMarginBottomFromWidthRatio(View view, float ratio) {
		LayoutParams params = getLayoutParams(view);
		if (params instanceof MarginLayoutParams) {
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			int marginW = calcWidthRatio(ratio);
			// Bottom margin taken from the screen width instead of the height.
			marginParams.bottomMargin = marginW;
		}
		view.requestLayout();
	}
	
	// text view text size
	public void layoutTextSize(int textViewResourceId, float ratio) {
		// The cast throws ClassCastException when the found view does not implement TextSizeable.
		TextSizeable textSizeable = (TextSizeable) parent.findViewById(textViewResourceId);
		layoutTextSize(textSizeable, ratio);
	}
	public void layoutTextSize(TextSizeable textSizeable, float ratio) {
		// Size is a height fraction with a one-pixel minimum; it goes to the TextSizeable hook
		// and, for TextView instances, is also applied as raw pixels so no sp scaling is added.
		int textSize = calcHeightPixels(ratio);
		textSizeable.setTextSize(textSize);
		if (textSizeable instanceof TextView) {
			((TextView) textSizeable).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	// text view tracking
	public void layoutTracking(int textViewResourceId, float ratio) {
		TrackingExtension trackingExtension = (TrackingExtension) parent.findViewById(textViewResourceId);
		layoutTracking(trackingExtension, ratio);
	}
	public void layoutTracking(TrackingExtension trackingExtension, float ratio) {
		// Tracking is a width fraction with a one-pixel minimum.
		int tracking = calcWidthPixels(ratio);
		trackingExtension.setTextTracking(tracking);
	}
	
	// abs list quirk
	public void prepForAbsList(View view) {
		// Replaces any existing params with wrap-content AbsListView.LayoutParams; these are not
		// MarginLayoutParams, so the ratio margin methods skip this view afterwards.
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

    // =========================
    // Accessors
    // =========================
	public int getHeight() {
		// After initialize this is the height passed there, not the display height.
		return screenSize.y;
	}
	public int getWidth() {
		return screenSize.x;
	}
	public void setTemporaryParent(final View view) {
		// Later id lookups search only within the given view; calling again replaces the previous
		// temporary parent instead of stacking it.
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
		// Goes back to the constructor's parent, not to any earlier temporary one.
		parent = savedParent;
	}
	/**
	 * Absolute pixel setters with no ratio that do not request a layout themselves; the cast
	 * throws ClassCastException if the view's params are not MarginLayoutParams.
	 */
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
