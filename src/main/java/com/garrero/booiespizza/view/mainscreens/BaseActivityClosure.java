package com.garrero.booiespizza.view.mainscreens;

import android.view.ViewTreeObserver;

import com.garrero.booiespizza.util.ViewUtil;

class BaseActivityClosure implements ViewTreeObserver.OnGlobalLayoutListener {
	final BaseActivity activity;
	BaseActivityClosure(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onGlobalLayout() {
		ViewUtil.removeGlobalLayoutListener(activity.base, this);
		
		activity.getLayoutModule().initialize(activity.base.getHeight());

		activity.layoutElements(activity.getLayoutModule());
		
		activity.onLayoutReady();
	}
}
