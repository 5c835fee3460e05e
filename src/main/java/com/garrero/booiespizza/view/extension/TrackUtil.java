package com.garrero.booiespizza.view.extension;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;

/**
 * Letter spacing for text built from several parts: each part is packed with a spacer after
 * every character (the last part without a trailing one), the parts are joined, and the
 * spacers of the joined text are then scaled.
 */
public class TrackUtil {
    private static final char SPACER = '\u00A0';

    public static String packString(String text, boolean isLast) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            // Every character gets a spacer except the last of the last part: "ab" packs to "a_b_"
            // when not last and to "a_b" when last.
            if (!isLast || i + 1 < text.length()) {
                builder.append(SPACER);
            }
        }
        return builder.toString();
    }

    /** Scales every spacer of a text packed with packString: they stand at the odd positions. */
    public static void trackPrePackedSpannable(float tracking, SpannableString spannable) {
        // Starting at 1 and stepping by 2 holds only if every character in the text is followed by
        // exactly one spacer, as packString makes them.
        for (int i = 1; i < spannable.length(); i += 2) {
            spannable.setSpan(new ScaleXSpan(tracking), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
