/*
 * Draws an animated on/off toggle: a filled thumb slides over two fixed rounded tracks, optionally
 * with text labels inside. One float, position, is the whole state: 0 is off, 1 is on, and values
 * in between occur only while the user is dragging. onSizeChanged builds the fixed on/off paths
 * and the thumb path from the view size. Touch events, setSwitchState and toggle change position,
 * then rebuild only the thumb path and invalidate so onDraw repaints with the cached paths.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.TypeFacesCache;

public class SwitchView extends View {
    /**
     * Alpha on the 0–255 scale given to the off-track stroke paint, so the outline is drawn faint.
     */
    private static final int OFF_OPACITY = 51;

    private static final float BIG_OVAL_PERCENTAGE = 0.7f;
    private static final float BIG_OVAL_TEXT_PERC = 0.5725225f;
    private static final float SMALL_OVAL_W_PERCENTAGE = 0.7f;
    private static final float SMALL_OVAL_H_PERCETNAGE = 0.85f;

    /**
     * Text size as a fraction of the view height. With a 31 px tall view this gives 13 px text.
     */
    private static final float TEXT_RATIO = (13f / 31);
    private static final float CURVE_DEPTH = 0.75f;
    private static final float CURVE_DEPTH_TEXT = 0.6f;

    private Rect bounds;
    private Paint switchPaint;
    private Paint onPaint;
    private Paint offPaint;
    private Paint textPaint;
    private Path switchPath;
    private Path onPath;
    private Path offPath;
    private RectF ovalF;

    private float strokeWidth;
    private int switchColor;
    private int onColor;
    private int offColor;

    private float mWidth;
    private float mHeight;
    private float smallOvalWidth;
    private float onOvalX;

    /**
     * Kept within 0..1. isSelected compares it with exactly 1, so a half-dragged thumb reads as
     * not selected.
     */
    private float position = 0f;
    private float touchLastX;
    /**
     * Records the state when the finger went down. ACTION_UP and ACTION_CANCEL decide the final
     * position from this, not from how far the thumb was dragged.
     */
    private boolean touchStartedInOnPosition;
    private OnSwitchChangeListener onSwitchChangeListener;

    private int textOnColor;
    private int textOffColor;

    private String on;
    private String off;

    /**
     * Indicates if on and off sides will both be selected
     */
    private boolean selectedBothSides = false;

    /**
     * Indicates if the on and off text will be displayed.
     */
    private boolean showText = false;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the attributes are read, because the font attribute is applied to
        // textPaint, which init creates.
        init();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, 0, 0);
        try {
            strokeWidth = ta.getDimension(R.styleable.SwitchView_offStrokeWidth, 1f);
            switchColor = ta.getColor(R.styleable.SwitchView_switchColor, 0);
            onColor = ta.getColor(R.styleable.SwitchView_onColor, 0);
            position = ta.getBoolean(R.styleable.SwitchView_isOn, false) ? 1f : 0f;

            selectedBothSides = ta.getBoolean(R.styleable.SwitchView_selectedBothSides, false);

            String font = ta.getString(R.styleable.SwitchView_textFont);
            if (font != null) {
                Typeface typeface = TypeFacesCache.get(getContext(), font);
                if (typeface != null) {
                    textPaint.setTypeface(typeface);
                }
            }

            offColor = ta.getColor(R.styleable.SwitchView_offColor, 0);
            textOnColor = ta.getColor(R.styleable.SwitchView_onTextColor, 0);
            textOffColor = ta.getColor(R.styleable.SwitchView_offTextColor, 0);
            showText = ta.getBoolean(R.styleable.SwitchView_showText, false);
        } finally {
            ta.recycle();
        }
        // Colors and stroke width exist only after the attributes are read, so the paints are
        // configured last.
        setPaints();
    }

    private void init() {
        bounds = new Rect();

        switchPath = new Path();
        onPath = new Path();
        offPath = new Path();

        switchPaint = new Paint();
        switchPaint.setAntiAlias(true);

        onPaint = new Paint();
        onPaint.setAntiAlias(true);

        offPaint = new Paint();
        offPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        ovalF = new RectF();

        on = getResources().getString(R.string.switch_view_on);
        off = getResources().getString(R.string.switch_view_off);
    }

    /**
     * Rebuilds only the thumb, which moves with position. In text mode it is a circle of radius
     * h/2 whose centre runs from h/2 to w - h/2. For w=300, h=100 and position 0.5, the centre is
     * 50 + 200*0.5 = 150.
     */
    private void setSwitchPath() {
        switchPath.reset();

        float switchW = mWidth * BIG_OVAL_PERCENTAGE;
        if (showText) {
            switchW = mWidth * BIG_OVAL_TEXT_PERC;
        }
        float switchH = mHeight;
        // Outside text mode the thumb is 0.7 of the width and slides over the remaining 0.3. For
        // w=200 it is 140 wide and its left edge runs from 0 to 60.
        float left = (mWidth - switchW) * position;
        float curveDepth = switchW * CURVE_DEPTH;
        if (showText) {
            left = (mHeight / 2f) + (mWidth - (((mHeight / 2f) * 2))) * position;
            switchPath.addCircle(left, mHeight / 2f, mHeight / 2f, Path.Direction.CCW);
        } else {
            pathOval(left, 0, switchW, switchH, switchPath, curveDepth);
        }
    }

    /**
     * Builds the two fixed tracks and sets the text size. Both tracks are 0.7 of the width, the on
     * track anchored to the right edge and the off track to the left, so they overlap in the
     * middle.
     */
    private void setStationaryPaths() {
        textPaint.setTextSize(mHeight * TEXT_RATIO);
        onPath.reset();
        offPath.reset();

        smallOvalWidth = mWidth * SMALL_OVAL_W_PERCENTAGE;
        float onOffH = mHeight * SMALL_OVAL_H_PERCETNAGE;
        if(showText){
            onOffH = mHeight * 0.9f;
        }
        onOvalX = mWidth - smallOvalWidth;
        float offOvalX = 0;
        float onOffY = mHeight - onOffH;
        // The end-cap depth scales with the track width. For w=200 without text, smallOvalWidth is
        // 140 and the depth is 0.75*140*0.85 = 89.25.
        float curveDepth =  (showText ? CURVE_DEPTH_TEXT : CURVE_DEPTH) *  smallOvalWidth * SMALL_OVAL_H_PERCETNAGE;

        pathOval(onOvalX, onOffY, smallOvalWidth, onOffH, onPath, curveDepth);
        pathOval(offOvalX, onOffY, smallOvalWidth, onOffH, offPath, curveDepth);
    }

    // Adds a closed shape with rounded ends, starting at x and y, to the given path
    private void pathOval(float x, float y, float width, float height, Path path, float curveDepth) {
        // Right cap: a 180° sweep from 270° (top) round the right side to the bottom. arcTo joins
        // it with a line from the path's current point, if the path has one.
        ovalF.set(x + width - curveDepth, y, x + width, height);
        path.arcTo(ovalF, 270f, 180f);
        ovalF.set(x, y, x + curveDepth, height);
        // Left cap: a 180° sweep from 90° (bottom) round the left side back to the top. close()
        // then draws the top edge.
        path.arcTo(ovalF, 90f, 180f);
        path.close();
    }

    private void setPaints() {
        switchPaint.setColor(switchColor);
        switchPaint.setStyle(Paint.Style.FILL);

        offPaint.setStyle(Paint.Style.STROKE);
        offPaint.setColor(switchColor);
        offPaint.setAlpha(OFF_OPACITY);
        offPaint.setStrokeWidth(strokeWidth);

        onPaint.setColor(onColor);
        onPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The only place mWidth and mHeight are set. Until the first layout, any thumb path built by
     * setSwitchState or toggle uses a size of zero, and it is rebuilt here.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        setStationaryPaths();
        setSwitchPath();
    }

    /**
     * In text mode both tracks are filled, the inactive one painted over the active one. Without
     * text, the off track is filled with the on color when selectedBothSides is set, and otherwise
     * drawn as a faint outline.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showText) {

            if (!isSelected()) {
                // onPaint is shared: its color is swapped before each fill. Whichever track is
                // drawn second covers the part where they overlap.
                onPaint.setColor(offColor);
                canvas.drawPath(offPath, onPaint);
                onPaint.setColor(onColor);
                canvas.drawPath(onPath, onPaint);
            } else {
                onPaint.setColor(onColor);
                canvas.drawPath(onPath, onPaint);
                onPaint.setColor(offColor);
                canvas.drawPath(offPath, onPaint);
            }

            // On text
            float x = onOvalX + smallOvalWidth / 2f;
            textPaint.getTextBounds(on, 0, on.length(), bounds);
            textPaint.setColor(textOnColor);
            // The baseline is centred vertically by adding half the measured text height.
            // bounds.width()/5 and bounds.height()/2 are integer divisions.
            canvas.drawText(on, x - (bounds.width()/ 5), mHeight / 2f + (bounds.height() / 2), textPaint);

            // Off Text
            x = (mWidth - mHeight) / 2f;
            textPaint.getTextBounds(off, 0, off.length(), bounds);
            textPaint.setColor(textOffColor);
            canvas.drawText(off, x - (bounds.width() / 2), mHeight / 2f + (bounds.height() / 2), textPaint);

            // The thumb is drawn last so it sits over the tracks and the labels.
            canvas.drawPath(switchPath, switchPaint);
        } else {
            // No Text
            canvas.drawPath(offPath, selectedBothSides ? onPaint : offPaint);
            canvas.drawPath(onPath, onPaint);
            canvas.drawPath(switchPath, switchPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Drag sensitivity: moving the finger across the full view width changes position by only
        // 0.5. For w=200, a 100 px drag adds 100/400 = 0.25.
        float touchScaleFactor = 2 * mWidth;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchLastX = event.getX();
            touchStartedInOnPosition = isSelected();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - touchLastX;
            touchLastX = event.getX();
            position += diffX / touchScaleFactor;
            if (position < 0) {
                position = 0;
            }
            if (position > 1) {
                position = 1;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // the gesture was taken away (e.g. by a scrolling parent): back to the state it started in
            position = touchStartedInOnPosition ? 1 : 0;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // set position to 0 or 1 to indicate on (1) or off (0)
            if (touchStartedInOnPosition) {
                // A tap or drag always flips the state it started in, no matter where the thumb
                // was released. The listener is then told the new state.
                position = 0;
            } else {
                position = 1;
            }
            if (onSwitchChangeListener != null) {
                onSwitchChangeListener.onSwitchChange(isSelected());
            }
        }
        setSwitchPath();
        invalidate();
        // Returning true for every action keeps the MOVE, UP and CANCEL events of the gesture
        // coming to this view.
        return true;
    }

    public boolean isSelected() {
        return position == 1;
    }

    /**
     * Unlike toggle and a touch release, this does not notify the listener.
     */
    public void setSwitchState(boolean isOn) {
        if (isOn) {
            position = 1;
        } else {
            position = 0;
        }
        setSwitchPath();
        invalidate();
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener onSwitchChangeListener) {
        this.onSwitchChangeListener = onSwitchChangeListener;
    }

    /**
     * Flips the state, reports it to the listener, and then rebuilds the thumb and redraws.
     */
    public void toggle() {
        if (position == 1) {
            position = 0;
        } else {
            position = 1;
        }
        if (onSwitchChangeListener != null) {
            onSwitchChangeListener.onSwitchChange(isSelected());
        }
        setSwitchPath();
        invalidate();
    }

    public interface OnSwitchChangeListener {
        public void onSwitchChange(boolean isOn);
    }
}
