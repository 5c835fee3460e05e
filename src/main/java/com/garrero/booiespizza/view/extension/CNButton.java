/*
 * Button with an asset font and letter tracking. Its text reads and writes go through a
 * TrackingModule. explicitGetText and explicitSetText reach TextView's own text directly, skipping
 * the module. Subpixel text rendering is switched on by both constructors.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.garrero.booiespizza.R;

public class CNButton extends Button implements AssetFontExtension, TrackingExtension, TextSizeable {
    private AssetFontModule assetFontModule = new AssetFontModule(this);
    private TrackingModule trackingModule = new TrackingModule(this);

    public CNButton(Context context) {
        super(context);
        // With no attributes, the font and tracking stay at their defaults and only the paint flag
        // is set.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public CNButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CNButton, 0, 0);

        try {
            String customFont = a.getString(0);
            setCustomTypeface(customFont);

            // Index 1 holds the tracking as a dimension in pixels. A value of 0 means none, so the
            // module is left unset.
            float tracking = a.getDimension(1, 0);

            if (tracking != 0) {
                setTextTracking(tracking);
            }
        } finally {
            a.recycle();
        }

        // The flag is OR'ed in, so the paint flags set so far are kept.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public void setCustomTypeface (String customFont) {
        assetFontModule.setCustomTypeface(customFont);
    }

    @Override
    public void setTextTracking(float tracking) {
        trackingModule.setLetterSpacing(tracking);
    }

    @Override
    public float getTextTracking() {
        return trackingModule.getLetterSpacing();
    }

    @Override
    public CharSequence getText() {
        // Returns the text as the tracking module reports it, not TextView's raw text.
        return trackingModule.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
    	// TextView's constructor sets text before this class's field initializers run, so
    	// trackingModule is still null then and that call goes straight to TextView.
    	if (trackingModule == null) {
    		super.setText(text, type);
    	} else {
    		trackingModule.setText(text, type);
    	}
    }

    @Override
    public void explicitSetText(CharSequence text, final BufferType type) {
    	// Direct path to TextView.setText that bypasses the tracking module.
    	super.setText(text, type);
    }

	@Override
	public CharSequence explicitGetText() {
		return super.getText();
	}
}
