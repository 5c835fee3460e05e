/*
 * Returns a drawable resource's size at its stored pixel dimensions, read through the New
 * Relic-wrapped decode call.
 */
package com.garrero.booiespizza.util;

import android.graphics.BitmapFactory;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

public class ImageResourceDimens {

	public static BitmapFactory.Options getDimensions(int drawableResource) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning scaling off keeps the density conversion out, so outWidth and outHeight are the
		// resource's own pixels.
		options.inScaled = false;
		BitmapFactoryInstrumentation.decodeResource(GarreRoApplication.getAppContext().getResources(), drawableResource, options);

		return options;
	}
}
