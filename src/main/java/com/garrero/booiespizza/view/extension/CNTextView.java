/*
 * Base text view combining an asset font, letter tracking and tactile colour feedback. Text reads
 * and writes go through a TrackingModule. explicitGetText and explicitSetText give direct access
 * to TextView's own text, bypassing the module. Touches are handed to a TactileTextModule, whose
 * idle colour is captured in init. onMeasure adds height when the font's line spacing exceeds the
 * line height.
 */
package com.garrero.booiespizza.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.ResourceUtil;

public class CNTextView extends TextView implements AssetFontExtension, TrackingExtension, TactileTextExtension, TextSizeable {
    /**
     * The three helpers are assigned after TextView's constructor has run, so calls made during
     * that constructor see them as null.
     */
    private TrackingModule trackingModule = new TrackingModule(this);
    private TactileTextModule tactileTextModule = new TactileTextModule(this);
    private AssetFontModule assetFontModule = new AssetFontModule(this);

    public CNTextView(Context context) {
        super(context);
        init();
    }

    public CNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CNTextView, 0, 0);

        try {
            // Index 4 is the tactile colour, defaulting to the app colour. Index 2 is
            // auto-tactile, defaulting to false. Index 3 is active, defaulting to true.
            tactileTextModule.setTactileColor(a.getColor(4, ResourceUtil.getColor(R.color.app_color)));
            tactileTextModule.setAutoTactile(a.getBoolean(2, false));
            tactileTextModule.setActive(a.getBoolean(3, true));

            String customFont = a.getString(0);
            setCustomTypeface(customFont);

            // Index 1 holds the tracking in pixels; 0 leaves tracking unset.
            float tracking = a.getDimension(1, 0);

            if (tracking != 0) {
                setTextTracking(tracking);
            }
        } finally {
            a.recycle();
        }

        // init runs after the attributes are read, so the idle colour reflects the text colour the
        // XML set.
        init();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        // The tactile module returns to this colour after touch feedback.
        tactileTextModule.setIdleColor(getTextColor());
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
        // TextView's constructor reads and sets text before trackingModule is assigned, so while
        // it is still null these calls go straight to TextView.
        return trackingModule == null ? super.getText() : trackingModule.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
    	if (trackingModule == null) {
    		super.setText(text, type);
    	} else {
    		trackingModule.setText(text, type);
    	}
    }
    
    @Override
    public void explicitSetText(CharSequence text, final BufferType type) {
    	super.setText(text, type);
    }
    
	@Override
	public CharSequence explicitGetText() {
		return super.getText();
	}
    
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}
	
	@Override
	public int getTextColor() {
		// Shared by the tactile and error modules as the colour to restore.
		return this.getCurrentTextColor();
	}
	
    @Override
    public TactileTextModule getTactileTextModule() {
        return tactileTextModule;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The module sees every touch first; TextView's handling then decides the return value.
    	tactileTextModule.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    // Add the height that is cut off when the font metrics exceed the line height
	    int textLineHeadroom = getPaint().getFontMetricsInt(null) - getLineHeight();
	    if(textLineHeadroom > 0) {
	        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + textLineHeadroom);
	    }
    }
}
