package com.garrero.booiespizza.view.extension;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * Letter spacing for a TrackingExtensionBase: a non-breaking space goes between each two
 * characters, scaled so that it is as wide as the spacing. The parent shows the spaced text;
 * getText() answers the text as it was set.
 */
public class TrackingModule {
    private static final String SPACER = "\u00A0";

    private TrackingExtensionBase parent;
    private float letterSpacing;
    private float xRatio;
    private CharSequence text;
    private TextView.BufferType type = TextView.BufferType.NORMAL;

    public TrackingModule(TrackingExtensionBase parent) {
        this.parent = parent;
    }

    public void setLetterSpacing(float letterSpacing) {
        // The text is read before the spacing changes, so getText() returns the unspaced text,
        // which is then tracked again with the new spacing.
        CharSequence current = getText();
        this.letterSpacing = letterSpacing;
        setText(current, type);
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    /** The horizontal scale of each spacer: the spacing over the width of an unscaled spacer. */
    public float getXRatio() {
        return xRatio;
    }

    /**
     * Until setText has been called through this module, this returns whatever the parent shows.
     */
    public CharSequence getText() {
        return text != null ? text : parent.explicitGetText();
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        this.type = type;
        parent.explicitSetText(track(text), type);
    }

    private CharSequence track(CharSequence text) {
        Paint paint = new Paint();
        paint.setTypeface(parent.getTypeface());
        paint.setTextSize(parent.getTextSize());
        float spacerWidth = paint.measureText(SPACER);
        // With no spacing, an unmeasurable spacer or null text, the text is set as it is and
        // xRatio keeps its last value.
        if (letterSpacing <= 0 || spacerWidth <= 0 || text == null) {
            return text;
        }

        // For example, a spacing of 6 px with a spacer 3 px wide gives a scale of 2.
        xRatio = letterSpacing / spacerWidth;
        SpannableStringBuilder tracked = new SpannableStringBuilder(text);
        // Inserting from the end keeps the lower indices in place, and spans set earlier move
        // along. For example, "abc" becomes "a_b_c" with its spacers at 1 and 3.
        for (int i = text.length() - 1; i > 0; i--) {
            tracked.insert(i, SPACER);
            tracked.setSpan(new ScaleXSpan(xRatio), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return tracked;
    }
}
