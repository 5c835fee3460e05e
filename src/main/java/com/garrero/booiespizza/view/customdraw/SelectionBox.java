/*
 * Draws a tappable selection control entirely on a Canvas: a filled rounded background with an
 * outer frame, an inset rounded border, a column of dots and an icon glyph near the right edge,
 * and one line of label text on the left. The constructor reads the attributes once and setPaints
 * copies them onto the paints. onSizeChanged and each text, size or typeface setter then rerun
 * measureTexts and setPaths in that order, because the dot column and the text width limit depend
 * on the measured icon width. onDraw only uses the prepared paths and paints, and onTouchEvent
 * swaps the background colour while a press lasts.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.CustomFonts;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontExtensionBase;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.garrero.booiespizza.view.extension.TextSizeable;

public class SelectionBox extends View implements AssetFontExtension, TextSizeable {
	/**
	 * getDimension returns these defaults unchanged, so they act as raw pixel values and are not
	 * scaled for screen density.
	 */
	private static final int DEFAULT_RADIUS = 5;
	private static final int DEFAULT_TEXT_SIZE = 11;
	private static final int DEFAULT_PADDING = 10;
	private static final int DEFAULT_BORDER = 3;

	private AssetFontModule assetFontModule = new AssetFontModule(this);

	private Paint textPaint;
	private Paint borderPaint;
	private Paint dotPaint;
	private Paint iconPaint;
	private Paint bgPaint;

	private String text = "";
	private String iconText = "";
    private float textSize = DEFAULT_TEXT_SIZE;
    private float textPadding = DEFAULT_PADDING;
	/**
	 * Widest the label may be before onDraw shrinks it. setPaths derives it from the position of
	 * the dot column.
	 */
	private float textMinWidth;
    private float iconSize = DEFAULT_TEXT_SIZE;
    private float cornerRadius = DEFAULT_RADIUS;
    private float borderDepth = DEFAULT_BORDER;
    private float borderStroke = DEFAULT_BORDER;
    private int textColor;
    private int borderColor;
    private int bgColor;
    private int bgDownColor;
    private int iconColor;

    private boolean drawArrowAndDots = true;

    private Rect textBounds;
	private int mWidth;
	private int mHeight;

	private Path borderPath;
	private Path dotPath;
	private Path bgPath;

	private int iconWidth;
	private int iconHeight;
	private RectF bounds;
	
	/**
	 * Fraction of the view height used as the y of the first dot centre; setPaths subtracts it
	 * twice when spacing the dots.
	 */
	private static final float DOTS_PAD_RATIO = 0.19130434f;
	private static final int NUM_DOTS = 5;

	public SelectionBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init runs before the attributes are read, so the paints and paths already exist when
		// setCustomTypeface and setPaints below work on them.
		init();

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SelectionBox, 0, 0);

		try {
			iconText = styledAttrs.hasValue(R.styleable.SelectionBox_iconText) ? styledAttrs.getString(R.styleable.SelectionBox_iconText) : "";
			text = styledAttrs.hasValue(R.styleable.SelectionBox_android_text) ? styledAttrs.getString(R.styleable.SelectionBox_android_text) : "";
			// Every fallback colour in this block has a zero alpha byte, so a colour attribute
			// left unset draws fully transparent.
			textColor = styledAttrs.getColor(R.styleable.SelectionBox_android_textColor, 0xFFFFFF);
			borderColor = styledAttrs.getColor(R.styleable.SelectionBox_borderColor, 0xFFFFFF);
            bgColor = styledAttrs.getColor(R.styleable.SelectionBox_bgColor, 0x000000);
            bgDownColor = styledAttrs.getColor(R.styleable.SelectionBox_bgDownColor, 0xFFFFFF);
            iconColor = styledAttrs.getColor(R.styleable.SelectionBox_iconColor, 0x000000);
			textSize = styledAttrs.getDimension(R.styleable.SelectionBox_android_textSize, DEFAULT_TEXT_SIZE);
            iconSize = styledAttrs.getDimension(R.styleable.SelectionBox_iconSize, DEFAULT_TEXT_SIZE);
            cornerRadius = styledAttrs.getDimension(R.styleable.SelectionBox_cornerRadius, DEFAULT_RADIUS);
            textPadding = styledAttrs.getDimension(R.styleable.SelectionBox_textPadding, DEFAULT_PADDING);
            borderDepth = styledAttrs.getDimension(R.styleable.SelectionBox_borderDepth, DEFAULT_BORDER);
            borderStroke = styledAttrs.getDimension(R.styleable.SelectionBox_borderStroke, DEFAULT_BORDER);
            setCustomTypeface(styledAttrs.getString(R.styleable.SelectionBox_assetFont));

		} finally {
			styledAttrs.recycle();
		}

		// Copies the values just read onto the paints; it must follow the attribute reads, or the
		// paints keep their own defaults.
		setPaints();

        // Loads the icon font through a separate module whose callback targets iconPaint, leaving
        // the label font from the assetFont attribute alone.
        setIconCustomTypeface(CustomFonts.GIZMO);
	}
	
	public boolean isDrawArrowAndDots() {
        return drawArrowAndDots;
    }

    /**
     * Only stores the flag; it takes effect on the next draw and the next touch, because nothing
     * here requests a redraw.
     */
    public void setDrawArrowAndDots(boolean drawArrowAndDots) {
        this.drawArrowAndDots = drawArrowAndDots;
    }

    private void init() {
		textPaint = new Paint();
		borderPaint = new Paint();
		dotPaint = new Paint();
		iconPaint = new Paint();
		bgPaint = new Paint();

		textPaint.setAntiAlias(true);
		borderPaint.setAntiAlias(true);
		dotPaint.setAntiAlias(true);
		iconPaint.setAntiAlias(true);
		bgPaint.setAntiAlias(true);

		borderPath = new Path();
		dotPath = new Path();
		bgPath = new Path();
		bounds = new RectF();

		textBounds = new Rect();

		textPaint.setTextAlign(Align.LEFT);
		iconPaint.setTextAlign(Align.CENTER);

		dotPaint.setStyle(Style.FILL_AND_STROKE);
		borderPaint.setStyle(Style.STROKE);
		bgPaint.setStyle(Style.FILL_AND_STROKE);

		bgPaint.setStrokeJoin(Join.ROUND);
		borderPaint.setStrokeJoin(Join.ROUND);

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;
		
		measureTexts();
		setPaths();

		invalidate();
	}

	/**
	 * Both calls write into the shared textBounds, so after the second call it holds only the icon
	 * glyph's bounds, and those are what iconWidth and iconHeight keep. The label width is
	 * measured again in onDraw. text and iconText must not be null, since their length() is read.
	 */
	private void measureTexts() {
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		iconPaint.getTextBounds(iconText, 0, iconText.length(), textBounds);

		iconHeight = textBounds.height();
		iconWidth = textBounds.width();
	}

	private void setPaths() {
		bgPath.reset();
		// bounds is reused. First it holds the full view rectangle for the background, whose
		// corners use twice the configured radius.
		bounds.set(0, 0, mWidth, mHeight);
		bgPath.addRoundRect(bounds, cornerRadius * 2, cornerRadius * 2, Direction.CW);

		borderPath.reset();
		// Then it is inset by borderDepth on every side for the inner border, which uses the plain
		// radius.
		bounds.set(0 + borderDepth, 0 + borderDepth, mWidth - borderDepth, mHeight - borderDepth);
		borderPath.addRoundRect(bounds, cornerRadius, cornerRadius, Direction.CW);
		// Dot column x: the icon area (icon width plus padding on both sides) is taken off the
		// width, and the result is shifted right by border depth and stroke. For example, width
		// 200, iconWidth 20, padding 10, depth 3 and stroke 3 give 200 - 40 + 6 = 166.
		float dotXOffset = mWidth - (iconWidth + textPadding * 2) + borderDepth + borderStroke;
		float dotYOffset = mHeight * DOTS_PAD_RATIO;
		// The dot radius scales with the border stroke, so a thicker border gives larger dots.
		float radius = borderStroke * 1.35f;

		// Set space between dots
		float spaceBtwn = (mHeight - (dotYOffset*2) - (radius*2*NUM_DOTS)) / (NUM_DOTS - 1);
		// Turns the gap between dot edges into a centre-to-centre step. With height 100,
		// dotYOffset is about 19.13 and stroke 3 gives radius 4.05. The gap is (100 - 38.26 -
		// 40.5) / 4 = 5.31, so the step is 13.41 and the centres fall near 19.1, 32.5, 46.0, 59.4
		// and 72.8.
		spaceBtwn = spaceBtwn + (radius*2);

		// The label starts at textPadding and must end textPadding before the dots' left edge.
		// With the numbers above this gives 166 - 4.05 - 20 = 141.95 pixels.
		textMinWidth = dotXOffset-radius-2*textPadding;
		dotPath.reset();
		// All circles go into one path, so onDraw fills the whole column with a single drawPath
		// call.
		for (int i=0; i < NUM_DOTS; ++i) {
			dotPath.addCircle(dotXOffset, dotYOffset, radius, Direction.CW);
			dotYOffset = dotYOffset + spaceBtwn;	
		}

		
	}

	/**
	 * Reads the fields, so call it only after they are set. setTextSize and setIconSize later
	 * change the paints directly and leave the textSize and iconSize fields unchanged.
	 */
	private void setPaints() {
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);

		bgPaint.setColor(bgColor);

		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderStroke);

		dotPaint.setColor(borderColor);

		iconPaint.setTextSize(iconSize);
		iconPaint.setColor(iconColor);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fills the background with bgPaint's current colour, which onTouchEvent switches between
		// bgColor and bgDownColor.
		canvas.drawPath(bgPath, bgPaint);

		// save bgPaint values
		int origColor = bgPaint.getColor();
		float origWidthStroke = bgPaint.getStrokeWidth();
		Style origStyle = bgPaint.getStyle();

		// Draw the background frame border
		bgPaint.setColor(ResourceUtil.getColor(R.color.menu_edit_border));
		// The same paint is borrowed to stroke the outer frame at borderDepth width, in a fixed
		// resource colour.
		bgPaint.setStrokeWidth(borderDepth);
		bgPaint.setStyle(Style.STROKE);
		canvas.drawPath(bgPath, bgPaint);

		// reapply original values
		bgPaint.setColor(origColor);
		bgPaint.setStrokeWidth(origWidthStroke);
		bgPaint.setStyle(origStyle);

		canvas.drawPath(borderPath, borderPaint);

		if (drawArrowAndDots) {
		    canvas.drawPath(dotPath, dotPaint);
		    // iconPaint centres text on x, so the icon's centre sits half its width in from the
		    // right padding. Integer division on iconWidth and mHeight drops fractions.
		    canvas.drawText(iconText, mWidth - textPadding - (iconWidth / 2), (mHeight / 2) + iconHeight, iconPaint);
		}

		float origSize = textPaint.getTextSize();
		float newSize = origSize;
		// Shrinks the label one unit of text size at a time until it fits textMinWidth or the size
		// reaches zero. newSize-- applies the current value before decrementing.
		while (newSize > 0 && textPaint.measureText(text) > textMinWidth) {
			textPaint.setTextSize(newSize--);
		}
		// The baseline sits a third of the ascent below the vertical middle.
		canvas.drawText(text, textPadding, mHeight/2 + Math.abs(textPaint.ascent()) / 3, textPaint);
		// Restores the configured size, so the shrinking is worked out afresh on each draw instead
		// of accumulating.
		textPaint.setTextSize(origSize);

	}


	public void setTextTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		measureTexts();
		setPaths();
		invalidate();
	}

	public void setIconTypeface(Typeface tf) {
		iconPaint.setTypeface(tf);
		measureTexts();
		setPaths();
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		measureTexts();
		setPaths();
		invalidate();
	}

	@Override
	public void setTypeface(Typeface tf) {
		setTextTypeface(tf);
	}

	@Override
	public void setCustomTypeface(String tfString) {
		assetFontModule.setCustomTypeface(tfString);
	}
	
	/**
	 * The anonymous AssetFontExtensionBase sends the module's setTypeface call to setIconTypeface
	 * and supplies this view's context.
	 */
	public void setIconCustomTypeface(String tfString) {
		new AssetFontModule(new AssetFontExtensionBase() {
			
			@Override
			public void setTypeface(Typeface tf) {
				setIconTypeface(tf);
			}
			
			@Override
			public Context getContext() {
				return SelectionBox.this.getContext();
			}
		}).setCustomTypeface(tfString);
	}

	@Override
	public void setTextSize(float px) {
		textPaint.setTextSize(px);
		measureTexts();
		setPaths();
		invalidate();
	}

	public void setIconSize(float px) {
		iconPaint.setTextSize(px);
		measureTexts();
		setPaths();
		invalidate();
	}

	/**
	 * Only the padding changes before the redraw; the paths and textMinWidth stay as the last
	 * setPaths call left them.
	 */
	public void setTextPad(int px) {
		textPadding = px;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // When the dots are drawn, the view consumes every event itself. It shows bgDownColor from
	    // down until up or cancel, and passes each event to TactileUtil.clickIfValid. Otherwise
	    // the default View touch handling applies.
	    boolean result = false;
	    
	    if (drawArrowAndDots) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bgPaint.setColor(bgDownColor);
                invalidate();
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                bgPaint.setColor(bgColor);
                invalidate();
            }
            
            TactileUtil.clickIfValid(this, event);
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
	    
	    return result;
	}
}
