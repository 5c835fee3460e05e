/*
 * When called as a SimpleCallback, passes the map details fragment's view, text fields and icon to
 * a LayoutModule with fixed fractional ratios for top padding, text size and side margins. The
 * address, state, phone number and distance share one text ratio; the location title and the icon
 * each get their own.
 */
package com.garrero.booiespizza.view.fragment;

import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.module.LayoutModule;

class MapDetailsLayoutCallback implements SimpleCallback {

	final MapDetailsFragment fragment;
	final LayoutModule module;

	/**
	 * Keeps both references so that call() can run later, once the layout is ready.
	 */
	MapDetailsLayoutCallback(MapDetailsFragment fragment, LayoutModule module) {
		this.fragment = fragment;
		this.module = module;
	}

	@Override
	public void call() {
		module.layoutPaddingTop(fragment.view, 0.01f);

		module.layoutTextSize(fragment.location, 0.032846715f);
		module.layoutTextSize(fragment.address, 0.025072994f);
		module.layoutTextSize(fragment.state, 0.025072994f);
		module.layoutTextSize(fragment.phoneNumber, 0.025072994f);
		module.layoutTextSize(fragment.distance, 0.025072994f);

		module.layoutTextSize(fragment.icon, .045f);

		module.layoutMarginLeft(fragment.icon, 0.0625f);
		module.layoutMarginRight(fragment.distance, 0.0625f);

		module.layoutMarginLeft(fragment.location, 0.03125f);
	}
}
