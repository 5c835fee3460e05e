package com.garrero.booiespizza.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Keeps each font of the assets once loaded, by its asset path ("fonts/...").
 */
public class TypeFacesCache {
	private static final HashMap<String, Typeface> CACHE = new HashMap<String, Typeface>();

	/** @return the font at the asset path, or null when the assets don't hold it */
	public static Typeface get(Context context, String assetPath) {
		// Locks on the map, as a HashMap must not be used from several threads at once.
		synchronized (CACHE) {
			Typeface typeface = CACHE.get(assetPath);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
					CACHE.put(assetPath, typeface);
				} catch (RuntimeException e) {
					return null;
				}
			}
			return typeface;
		}
	}
}
