package com.garrero.booiespizza.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

import com.garrero.booiespizza.view.extension.CustomTypefaceSpan;

/**
 * This class exists to create a SpannableString, which contains differing typefaces in different places.
 * 
 */
public class SpannableFontBuilder {
	/**
	 * This will create a SpannableString from the given String/Typeface pairs.
	 * 
	 * @param fontSpanInfos
	 *            This expects String/Typeface pairs. All of them will be chained together in the SpannableString.
	 * @return The SpannableString which has been built. This can then be passed to a TextView.
	 */
	public static SpannableString getCustomFontSpannable(FontSpanInfo... fontSpanInfos) {
		/** Chain the string */
		String fullString = "";
		// An empty argument list gives an empty SpannableString.
		for (FontSpanInfo fontSpanInfo : fontSpanInfos) {
			fullString += fontSpanInfo.getText();
		}

		SpannableString spannableString = new SpannableString(fullString);

		/** Set the typefaces */
		int currentPos = 0;
		Typeface currentTypeface = null;
		for (FontSpanInfo fontSpanInfo : fontSpanInfos) {
			currentTypeface = fontSpanInfo.getTypeface();
			// Each span covers only its own piece. For example, "Hi " and "there" give [0,3) and
			// [3,8). EXCLUSIVE_EXCLUSIVE means text inserted at a boundary takes neither typeface.
			spannableString.setSpan(new CustomTypefaceSpan("sans-serif", currentTypeface), currentPos, currentPos + fontSpanInfo.getText().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The offset uses the same getText() lengths as the join above, so both passes must
			// see the same text.
			currentPos += fontSpanInfo.getText().length();
		}

		return spannableString;
	}

}
