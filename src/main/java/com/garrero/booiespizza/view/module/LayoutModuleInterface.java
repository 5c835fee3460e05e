/*
 * Lookup contract LayoutModule resolves resource ids through, returning its module.
 */
package com.garrero.booiespizza.view.module;

import android.view.View;

public interface LayoutModuleInterface {
	public abstract LayoutModule getLayoutModule();
	public abstract View findViewById(int id);
}
