/*
 * Draws a title with a horizontal line on each side, each line stopping textPadding away from the
 * text. Text passes through a TrackingModule: setText and setTextTracking go to the module, and
 * explicitSetText is where the stored `text` changes and the layout, text width and side paths are
 * rebuilt. Size changes and measurement also rebuild the StaticLayout from the current width. The
 * layout's height drives the measured height and the vertical middle for the lines.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.garrero.booiespizza.view.extension.TextSizeable;
import com.garrero.booiespizza.view.extension.TrackingExtension;
import com.garrero.booiespizza.view.extension.TrackingModule;

public class DashedTitle extends View implements AssetFontExtension, TrackingExtension, TextSizeable {
    private AssetFontModule assetFontModule = new AssetFontModule(this);
    private TrackingModule trackingModule = new TrackingModule(this);
    private int mWidth,
            mHeight,
            textHeight,
            textWidth,
            textColor,
            dashColor;
    private float textPadding,
            textSize,
            lineDepth;
    private Paint linePaint;
    private CharSequence text;
    private Path leftSide,
            rightSide;
    private StaticLayout textLayout;
    private TextPaint textPaint;


    public DashedTitle(Context context) {
        super(context);
        // Starts as empty rather than null, so measuring and layout work before any text arrives.
        text = "";
        textHeight = 0;
        textWidth = 0;
        init();
        setPaints();
    }

    public DashedTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = "";
        textHeight = 0;
        textWidth = 0;
        init();

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.DashedTitle,
                0, 0);
        try {
            textColor = a.getColor(R.styleable.DashedTitle_textColor, Color.TRANSPARENT);
            dashColor = a.getColor(R.styleable.DashedTitle_dashColor, Color.TRANSPARENT);
            textPadding = a.getDimension(R.styleable.DashedTitle_textPadding, 0);
            textSize = a.getDimension(R.styleable.DashedTitle_dt_textSize, 0);
            lineDepth = a.getDimension(R.styleable.DashedTitle_lineDepth, 0);
            setText(a.getString(R.styleable.DashedTitle_dt_text));
            // setText may have received null from a missing attribute; tracking is only applied
            // when text exists.
            if (getText() != null) {
                setTextTracking(a.getDimension(R.styleable.DashedTitle_dt_letterSpacing, 0));
            }
            setCustomTypeface(a.getString(R.styleable.DashedTitle_dt_typeface));
        } finally {
            a.recycle();
        }
        // The attribute values only reach the paints here. Any layout built while the attributes
        // were read is rebuilt later, in onMeasure and onSizeChanged.
        setPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // measureText must run before setPaths, because the line ends are placed from textWidth.
        measureText();
        setPaths();
        setTextLayout();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFlags(textPaint.getFlags() | Paint.LINEAR_TEXT_FLAG);
        leftSide = new Path();
        rightSide = new Path();
    }

    private void setTextLayout() {
        if (text != null) {
            // Wraps the text to the full view width, centres each line, and uses spacing
            // multiplier 1, no extra spacing and no font padding. textHeight is the total height
            // of all wrapped lines.
            textLayout = new StaticLayout(text, textPaint, mWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            textHeight = textLayout.getHeight();
        }
    }

    private void setPaints() {
        linePaint.setColor(dashColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineDepth);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private void measureText() {
        if (text != null) {
            // Measures the tracking module's text, since that is what getText returns.
            textWidth = Math.round(textPaint.measureText(trackingModule.getText(), 0, trackingModule.getText().length()));
            if (trackingModule.getLetterSpacing() > 0) {
                // Adds letter-spacing width as a gap between each pair of characters: xRatio times
                // the width of a non-breaking space times (length − 1). A 5-character title gets 4
                // gaps.
                textWidth += trackingModule.getXRatio() * textPaint.measureText("\u00A0") * (trackingModule.getText().length() - 1);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the text's height at the width it is given
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        setTextLayout();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight;
        // Uses the wrapped text height when there is text, otherwise whatever the parent offered.
        // Under UNSPECIFIED the text height stands.
        if (textHeight > 0) {
            measuredHeight = textHeight;
        } else {
            measuredHeight = height;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            measuredHeight = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            if (textHeight > height) {
                // For example, AT_MOST 40 with text 56 px tall gives a height of 40.
                measuredHeight = height;
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
    }

    private void setPaths() {
        leftSide.reset();
        rightSide.reset();
        // mHeight / 2 is integer division, so odd heights round down.
        float middleY = mHeight / 2;
        leftSide.moveTo(0, middleY);
        // For example, width 300, textWidth 100 and padding 10 put the left line from 0 to 90 and
        // the right line from 300 back to 210.
        leftSide.lineTo((mWidth - textWidth) / 2 - textPadding, middleY);
        rightSide.moveTo(mWidth, middleY);
        rightSide.lineTo(((mWidth - textWidth) / 2) + textWidth + textPadding, middleY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(leftSide, linePaint);
        canvas.drawPath(rightSide, linePaint);
        if (text != null) {
            // The layout draws from the top-left corner. Because the measured height equals the
            // layout height, the text's middle lines up with middleY.
            textLayout.draw(canvas);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int _textColor) {
        this.textColor = _textColor;
        this.textPaint.setColor(textColor);
    }

    public int getColor() {
        return this.textColor;
    }

    /**
     * Sets both the text and dash colour, while getColor reports only the text colour.
     */
    public void setColor(int color) {
        this.textColor = color;
        this.dashColor = color;
        this.textPaint.setColor(color);
        this.linePaint.setColor(color);
        invalidate();
    }

    public int getDashColor() {
        return dashColor;
    }

    public void setDashColor(int _dashColor) {
        this.dashColor = _dashColor;
        this.linePaint.setColor(dashColor);
        invalidate();
    }

    public float getTextPadding() {
        return textPadding;
    }

    public void setTextPadding(float _textPadding) {
        this.textPadding = _textPadding;
        setPaths();
        invalidate();
    }

    @Override
    public float getTextSize() {
        return this.textSize;
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.textPaint.setTextSize(textSize);
        setTextLayout();
        measureText();
        setPaths();
        // The height depends on the text size, so a new measure pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public Typeface getTypeface() {
        return this.textPaint.getTypeface();
    }

    @Override
    public void setTypeface(Typeface typeFace) {
        textPaint.setTypeface(typeFace);
        setTextLayout();
        measureText();
        setPaths();
        requestLayout();
        invalidate();
    }

    public float getLineDepth() {
        return lineDepth;
    }

    public void setLineDepth(float _lineDepth) {
        this.lineDepth = _lineDepth;
        linePaint.setStrokeWidth(lineDepth);
        invalidate();
    }

    @Override
    public void setCustomTypeface(String customFont) {
        assetFontModule.setCustomTypeface(customFont);
    }

    public void setText(int _rid) {
        setText(getResources().getString(_rid));
    }

    public void setText(String _text) {
        trackingModule.setText(_text, TextView.BufferType.NORMAL);
    }

    @Override
    public CharSequence getText() {
        return trackingModule.getText();
    }

    @Override
    public void explicitSetText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        setTextLayout();
        measureText();
        setPaths();
        requestLayout();
        invalidate();
    }

    @Override
    public CharSequence explicitGetText() {
        return text;
    }

    @Override
    public void setTextTracking(float space) {
        trackingModule.setLetterSpacing(space);
    }

    @Override
    public float getTextTracking() {
        return trackingModule.getLetterSpacing();
    }

    @Override
    public void setText(CharSequence _value, TextView.BufferType _type) {
        trackingModule.setText(_value, _type);
    }
}
