package com.garrero.booiespizza.util;

import android.graphics.Typeface;

import com.garrero.booiespizza.controller.GarreRoApplication;

/**
 * A piece of text and the asset font to show it in, for SpannableFontBuilder.
 */
public class FontSpanInfo {
	private String fontAssetPath;
	private String text;

	public FontSpanInfo(String fontAssetPath, String text) {
		this.fontAssetPath = fontAssetPath;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Typeface getTypeface() {
		// Goes through the shared cache on each call; null when the asset font cannot be loaded.
		return TypeFacesCache.get(GarreRoApplication.getAppContext(), fontAssetPath);
	}
}
