/*
 * One-shot global layout listener. On the first layout pass it unregisters itself, initializes the
 * activity's layout module with the measured height of base, and then runs layoutElements and
 * onLayoutReady in that order.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.view.ViewTreeObserver;

import com.garrero.booiespizza.util.ViewUtil;

class LayoutModuleInitializer implements ViewTreeObserver.OnGlobalLayoutListener {
	final BaseActivity activity;
	LayoutModuleInitializer(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onGlobalLayout() {
		// Removed first, so later layout passes do not repeat the initialization.
		ViewUtil.removeGlobalLayoutListener(activity.base, this);
		
		activity.getLayoutModule().initialize(activity.base.getHeight());

		activity.layoutElements(activity.getLayoutModule());
		
		activity.onLayoutReady();
	}
}
