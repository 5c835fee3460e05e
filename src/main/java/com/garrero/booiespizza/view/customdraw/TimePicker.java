package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.CNMath;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontExtensionBase;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.nineoldandroids.animation.ArgbEvaluator;

import java.util.Calendar;
import java.util.Date;

/**
 * A time picker custom view that allows the user to select, via up / down scrolling, what the hours
 * and minutes of the day are.  The hours range from 1 - 12 inclusive, and the minutes range from
 * 0 - 59 inclusive.  The HH:MM AM / PM time can be output in 24 hour time - i.e. 12:00 PM would be
 * output as 12:00 (hour = 12), while 1:00PM would be output as 13:00 (hour = 13).  The minutes are
 * constrained in the 'snap to' grid of the minutes step defined in this file, which is 15
 * minutes.
 */
public class TimePicker extends View implements AssetFontExtension
{
    /**************************************************
     * Constant Variables
     **************************************************/

    // A UI element's ratio to the width (or, for the numbers, the height) of the TimePicker View
    private static final float NUMBER_HEIGHT_RATIO = 0.65f,
                               HOURS_WIDTH_RATIO = 0.3359f,
                               MINUTES_WDITH_RATIO = 0.4765625f,
                               PADDING_WIDTH_RATIO = 0.0625f,
                               COLON_DIAMETER_RATIO = 0.0265f,
                               AMPM_DIAMETER_RATIO = 0.17375f,
                               AMPM_WIDTH_RATIO = 0.0619f;

    // Ratio of top padding to the height of the TimePicker View
    private static final float TOP_3D_BREATHING_RATIO = 0.05f;

    // Ratio of the fold distance to the height of the TimePicker View
    private static final float FOLD_LENGTH_RATIO = 1.0f;

    // Step size, in minutes, of the minutes snap grid
    private static final int CAP_MINUTES_TO = 15;

    // Maximum number of hours shown on the TimePicker
    private static final int MAX_HOURS = 12;

    // Maximum number of minutes shown on the TimePicker
    private static final int MAX_MINUTES = 60;

    // A constant, unlikely number which designates that a number should not be drawn
    private static final int UN_INITIALIZED = -99;

    /**************************************************
     * Primitive Data Members
     **************************************************/

    private int hours, minutes, numberHeight, mWidth, mHeight, topHours, topMinutes, bottomHours,
	    bottomMinutes, foldHours, foldMinutes, touchSlop, halfHeight, originNumberColor,
	    amPmUpColor, amPmDownColor, foldBgColor, topBgColor, bottomBgColor;
    
    private float leftPadding, rightPadding, hoursWidth, minutesWidth, innerPadding, amountMoved,
	    lastY, distanceToFold, cornerRadius, camFoldPercentage, amPmHeight, foldPercentage,
	    foldLocation, colonRadius, meridiemRadius, touchCenter;

    private boolean enableClicks, isFling;

    /**************************************************
     * Object Data Members
     **************************************************/

    private Meridiem meridiem;

    private FoldType foldType;
    private FoldDirection foldDirection;

    private TimeChangeListener timeChangeListener;

    private AssetFontModule assetFontModule;
    
    private ArgbEvaluator argbEvaluator;

    private RectF rectF;
    private Rect rect;

    /**************************************************
     * Paint Data Members
     **************************************************/

    private Paint colonPaint,
	          amPmTextPaint,
		  amPmBgPaint,
		  numberPaint,
		  topBgPaint,
		  bottomBgPaint,
		  foldBgPaint,
		  dividerPaint;

    /**************************************************
     * Canvas Data Members
     **************************************************/

    private Canvas numberTopClipCanvas,
		   numberBottomClipCanvas,
		   numberFoldClipCanvas;

    /**************************************************
     * Bitmap Data Members
     **************************************************/

    private Bitmap numberTopClipBitmap,
	           numberBottomClipBitmap,
		   numberFoldClipBitmap;

    /**************************************************
     * Path Data Members
     **************************************************/

    private Path hoursBottomPath,
	         hoursTopPath,
		 minutesBottomPath,
		 minutesTopPath,
		 foldPath;

    /**************************************************
     * 3D Animation Data Members
     **************************************************/

    private Camera camera;
    private Matrix matrix;
    private FoldAnimator foldAnimator;
    private FoldAnimatorListener foldAnimatorListener;

    /**************************************************
     * Privately Defined Constants
     **************************************************/

    private enum FoldDirection
    {
	TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    private enum FoldType
    {
	FOLD_HOURS, FOLD_MINUTES
    }

    public enum Meridiem {
        AM, PM
    }

    public interface TimeChangeListener
    {
	public void onTimeChange(int hours, int minutes);
    }

    /**************************************************
     * Constructors
     **************************************************/

    public TimePicker(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	assetFontModule = new AssetFontModule(this);
	foldPercentage = 0;
	foldLocation = 0;
	enableClicks = true;

	// Must run before the attributes are read, because it creates the paints they are applied to.
	init();

	// Grab the items from XML, and default them if not
	// defined by user
	TypedArray typedArray = context.obtainStyledAttributes(attrs,
		R.styleable.TimePicker, 0, 0);
	try
	{
	    // Each index is a position within R.styleable.TimePicker, so these calls must follow that
	    // array's order.
	    colonPaint.setColor(typedArray.getColor(3, 0));
	    numberPaint.setColor(typedArray.getColor(2, 0));
	    // Kept so that resetNumberColor can undo setNumberColor.
	    originNumberColor = numberPaint.getColor();
	    amPmBgPaint.setColor(typedArray.getColor(4, 0));
	    amPmUpColor = amPmBgPaint.getColor();
	    amPmDownColor = typedArray.getColor(5, 0xFFFFFF);
	    amPmTextPaint.setColor(typedArray.getColor(6, 0xFF0000));
	    dividerPaint.setColor(typedArray.getColor(10, 0));
	    topBgColor = typedArray.getColor(7, 0);
	    bottomBgColor = typedArray.getColor(8, 0);
	    foldBgColor = typedArray.getColor(9, 0);

	    topBgPaint.setColor(topBgColor);
	    bottomBgPaint.setColor(bottomBgColor);

	    setCustomTypeface(typedArray.getString(0));
	    setAmPmCustomTypeface(typedArray.getString(1));
	}
	finally
	{
	    typedArray.recycle();
	}
    }

    public void setTimeChangeListener(TimeChangeListener listener)
    {
	timeChangeListener = listener;
    }

    private void init()
    {
	ViewConfiguration vc = ViewConfiguration.get(getContext());
	setSoundEffectsEnabled(true);
	touchSlop = vc.getScaledTouchSlop();

	// init all the paints for the drawing class
	colonPaint = createFillPaint();
	amPmBgPaint = createFillPaint();
	amPmTextPaint = createTextPaint();

	numberPaint = createTextPaint();
	topBgPaint = createFillPaint();

	bottomBgPaint = createFillPaint();
	foldBgPaint = createFillPaint();
	dividerPaint = createFillPaint();

	// Grab the current time and default our time settings
	Date date = new Date();
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);

	// Round the time up to the next step of the minutes grid
	calendar.add(Calendar.MINUTE,
		CAP_MINUTES_TO - calendar.get(Calendar.MINUTE) % CAP_MINUTES_TO);

	// Calendar.HOUR gives 0-11; 0 stands for noon or midnight and is shown as 12.
	hours = calendar.get(Calendar.HOUR);

	if (hours == 0)
	    hours = 12;
	minutes = calendar.get(Calendar.MINUTE);
	meridiem = calendar.get(Calendar.AM_PM) == 0 ? Meridiem.AM
		: Meridiem.PM;

	cornerRadius = getContext().getResources().getDimension(R.dimen.base_corner_radius);

	// Default our canvas numbers to current hours / minutes
	bottomHours = topHours = hours;
	bottomMinutes = topMinutes = minutes;
	foldHours = UN_INITIALIZED;
	foldMinutes = UN_INITIALIZED;

	numberTopClipCanvas = new Canvas();
	numberBottomClipCanvas = new Canvas();

	numberFoldClipCanvas = new Canvas();

	rectF = new RectF();
	rect = new Rect();

	hoursBottomPath = new Path();
	hoursTopPath = new Path();

	minutesBottomPath = new Path();
	minutesTopPath = new Path();
	foldPath = new Path();

	camera = new Camera();
	matrix = new Matrix();
	argbEvaluator = new ArgbEvaluator();

	foldAnimator = new FoldAnimator();
	foldAnimatorListener = new FoldAnimatorListener();
	foldAnimator.setAnimationListener(foldAnimatorListener);
    }

    private Paint createPaint()
    {
	Paint paint = new Paint();
	paint.setAntiAlias(true);
	return paint;
    }

    private Paint createFillPaint()
    {
	Paint paint = createPaint();
	paint.setStyle(Paint.Style.FILL);
	return paint;
    }

    private Paint createTextPaint()
    {
	Paint paint = createPaint();
	paint.setTextAlign(Paint.Align.CENTER);
	return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	super.onSizeChanged(w, h, oldw, oldh);

	// Ensure the view's width and height does not default to 0
	mWidth = w == 0 ? 4 : w;
	mHeight = h == 0 ? 4 : h;

	halfHeight = mHeight / 2;

	// all presets are based upon the width
	hoursWidth = mWidth * HOURS_WIDTH_RATIO;
	minutesWidth = mWidth * MINUTES_WDITH_RATIO;
	innerPadding = mWidth * PADDING_WIDTH_RATIO;
	// The three ratios add up to about 0.875 of the width, and the remaining 0.125 is split evenly
	// between the sides. At 640 px: hours 214.976, minutes 305 and gap 40, leaving 40.012 on each
	// side.
	float emptySpace = mWidth - hoursWidth - minutesWidth
		- innerPadding;

	// Divide the 'excess' space on the left and right to center our
	// numbers
	leftPadding = emptySpace / 2f;
	rightPadding = emptySpace / 2f;
	colonRadius = mWidth * COLON_DIAMETER_RATIO / 2;
	meridiemRadius = mWidth * AMPM_DIAMETER_RATIO / 2;
	// This is the middle of the colon gap. A down event left of it folds the hours, otherwise the
	// minutes.
	touchCenter = leftPadding + hoursWidth + innerPadding / 2f;

	// height is our distance to fold metric
	distanceToFold = mHeight * FOLD_LENGTH_RATIO;

	// Call this method to init the positions and sizes of all the strings
	measureTexts();

	// Define all our canvas sizes:
	// the static top portion, the static bottom portion and the fold,
	// each half the height of the view
	numberTopClipBitmap = Bitmap.createBitmap(mWidth, halfHeight,
		Bitmap.Config.ARGB_8888);
	numberTopClipCanvas.setBitmap(numberTopClipBitmap);

	numberBottomClipBitmap = Bitmap.createBitmap(mWidth, halfHeight,
		Bitmap.Config.ARGB_8888);
	numberBottomClipCanvas.setBitmap(numberBottomClipBitmap);

	numberFoldClipBitmap = Bitmap.createBitmap(mWidth, halfHeight,
		Bitmap.Config.ARGB_8888);
	numberFoldClipCanvas.setBitmap(numberFoldClipBitmap);

	// set our initial paths (where strings / paths are originally drawn to)
	setStaticPaths();

	// set our way points for where our numbers will fold to
	setFoldPaths();
    }

    /**
     * Retrieves the bounds of the am or pm string to be drawn, as well
     * as the numbers to be drawn
     */
    private void measureTexts()
    {
	numberPaint.setTextSize(mHeight * NUMBER_HEIGHT_RATIO);
	amPmTextPaint.setTextSize(mWidth * AMPM_WIDTH_RATIO);

	String amPmString = meridiem.toString();
	amPmTextPaint.getTextBounds(amPmString, 0, amPmString.length(), rect);
	amPmHeight = rect.height();
	
	// Grab the height of a single digit of the numbers
	String numberString = hours + "";
	// Only the first digit is measured; its height is used to centre every number on the middle
	// line.
	numberPaint.getTextBounds(numberString, 0, 1, rect);
	numberHeight = rect.height();
    }

    private void setStaticPaths()
    {
	hoursTopPath.reset();
	hoursBottomPath.reset();

	minutesTopPath.reset();
	minutesBottomPath.reset();

	// leave a 'breathing' gap at the top to make the hours and minutes containers appear
	// separated
	float top = mHeight * TOP_3D_BREATHING_RATIO;
	float bottom = mHeight - top;

	// hours top
	rectF.set(leftPadding, top, leftPadding + hoursWidth, halfHeight);
	// The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
	// top corners are rounded here.
	hoursTopPath.addRoundRect(rectF, new float[] { cornerRadius,
		cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 },
		Path.Direction.CCW);

	// hours bottom
	rectF.set(leftPadding, halfHeight, leftPadding + hoursWidth, bottom);
	hoursBottomPath.addRoundRect(rectF, new float[] { 0, 0, 0, 0,
		cornerRadius, cornerRadius, cornerRadius, cornerRadius },
		Path.Direction.CCW);

	float right = leftPadding + hoursWidth + innerPadding;

	// minutes top
	rectF.set(right, top, right + minutesWidth, halfHeight - meridiemRadius);
	minutesTopPath.addRoundRect(rectF,
		new float[] { cornerRadius, cornerRadius, cornerRadius,
			cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);
	// Fills the strip between the rounded top rect and the middle line, leaving out a quarter of
	// the AM/PM circle. That circle is centred at (right + minutesWidth, halfHeight), the same
	// point onDraw uses.
	minutesTopPath.moveTo(right, halfHeight);
	minutesTopPath.lineTo(right + minutesWidth - meridiemRadius, halfHeight);
	rectF.set(right + minutesWidth - meridiemRadius, halfHeight
		- meridiemRadius, right + minutesWidth + meridiemRadius,
		halfHeight + meridiemRadius);
	minutesTopPath.arcTo(rectF, 180, 90);
	minutesTopPath.lineTo(right, halfHeight - meridiemRadius);
	minutesTopPath.close();

	// minutes bottom
	rectF.set(right, halfHeight + meridiemRadius, right + minutesWidth,
		bottom);

	minutesBottomPath.addRoundRect(rectF, new float[] { 0, 0, 0, 0,
		cornerRadius, cornerRadius, cornerRadius, cornerRadius },
		Path.Direction.CCW);
	// Mirror of the top notch: the strip below the middle line, minus the lower quarter of the
	// AM/PM circle.
	minutesBottomPath.moveTo(right, halfHeight + meridiemRadius);
	minutesBottomPath.lineTo(right + minutesWidth, halfHeight + meridiemRadius);
	rectF.set(right + minutesWidth - meridiemRadius, halfHeight
		- meridiemRadius, right + minutesWidth + meridiemRadius,
		halfHeight + meridiemRadius);
	minutesBottomPath.arcTo(rectF, 90, 90);
	minutesBottomPath.lineTo(right, halfHeight);
	minutesBottomPath.close();
    }

    /**
     * Must run after setStaticPaths, because the flap is a transformed copy of hoursBottomPath or
     * minutesBottomPath.
     */
    private void setFoldPaths()
    {
	// Resetting first leaves foldPath empty whenever foldLocation is 0, and that empty path is
	// what makes onDraw skip the flap.
	foldPath.reset();
	matrix.reset();

	if (foldLocation != 0)
	{
	    if (foldLocation < 0)
		camFoldPercentage = CNMath.inverse(1 - foldLocation
			/ distanceToFold);
	    else
		camFoldPercentage = foldLocation / distanceToFold;
	    camera.save();
	    camera.rotateX(180 * camFoldPercentage);

	    foldPercentage = Math.abs(foldLocation / distanceToFold);

	    // Decide what is going to be drawn in the middle of the fold
	    // Of course, it depends if it is hours / mins
	    // also, what the direction is (up / down)
	    if (foldType == FoldType.FOLD_HOURS)
	    {
		if (foldDirection == FoldDirection.BOTTOM_TO_TOP)
		{
		    bottomHours = incrementHours(hours, -1);
		    topHours = hours;

		    // Until the middle of the fold the flap still shows the current hours; past it, the
		    // flap shows the value being folded in.
		    if (foldPercentage < 0.5f)
			foldHours = hours;
		    else
			foldHours = bottomHours;
		}
		else
		{
		    topHours = incrementHours(hours, 1);
		    bottomHours = hours;

		    if (foldPercentage < 0.5f)
			foldHours = hours;
		    else
			foldHours = topHours;
		}
		// In either direction the flap is a rotated copy of the bottom cell's path. The
		// postTranslate by half the width recentres the camera's rotation on the view.
		camera.translate(-mWidth / 2, halfHeight, 0);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.postTranslate(mWidth / 2, halfHeight);
		foldPath.addPath(hoursBottomPath, matrix);
	    }
	    else if (foldType == FoldType.FOLD_MINUTES)
	    {
		if (foldDirection == FoldDirection.BOTTOM_TO_TOP)
		{
		    bottomMinutes = incrementMinutes(minutes, -1);
		    topMinutes = minutes;

		    if (foldPercentage < 0.5f)
			foldMinutes = minutes;
		    else
			foldMinutes = bottomMinutes;
		}
		else
		{
		    topMinutes = incrementMinutes(minutes, 1);
		    bottomMinutes = minutes;

		    if (foldPercentage < 0.5f)
			foldMinutes = minutes;
		    else
			foldMinutes = topMinutes;
		}

		camera.translate(-mWidth / 2, halfHeight, 0);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.postTranslate(mWidth / 2, halfHeight);
		foldPath.addPath(minutesBottomPath, matrix);
	    }

	    // The flap background blends bottomBgColor into foldBgColor over the first half, then
	    // foldBgColor into topBgColor over the second. At foldPercentage 0.75 it sits midway
	    // between foldBgColor and topBgColor.
	    if (foldPercentage >= 0.5f)
	    	foldBgPaint.setColor((Integer) argbEvaluator.evaluate((foldPercentage - 0.5f) / 0.5f,  foldBgColor, topBgColor));
	    else 
	    	foldBgPaint.setColor((Integer) argbEvaluator.evaluate((foldPercentage / 0.5f),  bottomBgColor, foldBgColor));
	}
	else
	{
	    // At rest both halves show the current value. The fold numbers are set to UN_INITIALIZED,
	    // so drawNumbersOnClipCanvas draws nothing for them.
	    bottomHours = topHours = hours;
	    bottomMinutes = topMinutes = minutes;
	    foldHours = UN_INITIALIZED;
	    foldMinutes = UN_INITIALIZED;
	}
    }

    /**
     * 
     * Draw all the default 'top' and 'bottom' number paths, and perform dynamic drawing for whatever currently resides in 'fold'
     * 
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);

	// draw our am pm
	canvas.drawCircle(mWidth - rightPadding, halfHeight,
		meridiemRadius, amPmBgPaint);
	canvas.drawText(meridiem.toString(), mWidth - rightPadding,
		halfHeight + (amPmHeight / 2f), amPmTextPaint);

	// draw the hours element
	canvas.drawPath(hoursTopPath, topBgPaint);
	canvas.drawPath(hoursBottomPath, bottomBgPaint);
	canvas.drawLine(leftPadding, halfHeight, leftPadding + hoursWidth,
		halfHeight, dividerPaint);

	// draw the minutes element
	canvas.drawPath(minutesTopPath, topBgPaint);
	canvas.drawPath(minutesBottomPath, bottomBgPaint);
	canvas.drawLine(leftPadding + hoursWidth + innerPadding, halfHeight,
		leftPadding + hoursWidth + innerPadding + minutesWidth
			- meridiemRadius, halfHeight, dividerPaint);

	// draw our colons
	float centerPadding = (leftPadding + hoursWidth) + (innerPadding / 2f);
	// The colon dots sit three radii above and below the middle line, centred in the gap between
	// the columns.
	canvas.drawCircle(centerPadding, halfHeight - colonRadius * 3,
		colonRadius, colonPaint);
	canvas.drawCircle(centerPadding, halfHeight + colonRadius * 3,
		colonRadius, colonPaint);

	// paint our top numbers
	float y = halfHeight + numberHeight / 2;
	drawNumbersOnClipCanvas(topHours, topMinutes, y, numberTopClipCanvas);
	canvas.drawBitmap(numberTopClipBitmap, 0, 0, numberPaint);

	// paint our bottom numbers
	y = numberHeight / 2;
	drawNumbersOnClipCanvas(bottomHours, bottomMinutes, y, numberBottomClipCanvas);
	canvas.drawBitmap(numberBottomClipBitmap, 0, halfHeight, numberPaint);

	// paint our fold
	if (!foldPath.isEmpty())
	{
	    // draw where the flip is going to
	    canvas.drawPath(foldPath, foldBgPaint);

	    float foldY = 0;
	    if (foldDirection == FoldDirection.BOTTOM_TO_TOP)
	    {
		// First half of an upward fold: the flap carries the lower half of the current number. It
		// turns from 0 to 90 degrees about its top edge, which is placed on the middle line.
		if (foldPercentage < 0.5f)
		{
		    foldY = numberHeight / 2;
		    drawNumbersOnClipCanvas(foldHours, foldMinutes, foldY,
			    numberFoldClipCanvas);
		    camera.save();
		    camera.rotateX(180 * foldPercentage);
		    camera.translate(-(mWidth / 2), 0, 0);
		    camera.getMatrix(matrix);
		    camera.restore();
		    matrix.postTranslate(mWidth / 2, halfHeight);
		}
		else
		{
		    foldY = halfHeight + (numberHeight / 2);
		    drawNumbersOnClipCanvas(foldHours, foldMinutes, foldY,
			    numberFoldClipCanvas);
		    // Second half of an upward fold: the angle runs from -90 at foldPercentage 0.5 (flap
		    // edge-on) to 0 at 1.0, lying flat over the top half; at 0.75 it is -45. The flap now
		    // carries the upper half of the incoming number.
		    float percentage = 1 - (foldPercentage - 0.5f);
		    camera.save();
		    camera.rotateX(90 + (-180 * percentage));
		    camera.translate(-(mWidth / 2), halfHeight, 0);
		    camera.getMatrix(matrix);
		    camera.restore();
		    matrix.postTranslate(mWidth / 2, halfHeight);
		}
	    }
	    else
	    {
		if (foldPercentage < 0.5f)
		{
		    foldY = halfHeight + (numberHeight / 2);
		    drawNumbersOnClipCanvas(foldHours, foldMinutes, foldY,
			    numberFoldClipCanvas);
		    // First half of a downward fold: the flap holds the upper half of the current number
		    // and turns from 0 at foldPercentage 0 to -90 at 0.5.
		    float percentage = 0.5f - foldPercentage;
		    camera.save();
		    camera.rotateX(-90 + (180 * percentage));
		    camera.translate(-(mWidth / 2), halfHeight, 0);
		    camera.getMatrix(matrix);
		    camera.restore();
		    matrix.postTranslate(mWidth / 2, halfHeight);
		}
		else
		{
		    // Second half of a downward fold: 180 - 180 * foldPercentage runs from 90 down to 0,
		    // settling the lower half of the incoming number over the bottom cell.
		    foldY = numberHeight / 2;
		    drawNumbersOnClipCanvas(foldHours, foldMinutes, foldY,
			    numberFoldClipCanvas);
		    camera.save();
		    camera.rotateX(180 - (foldPercentage * 180));
		    camera.translate(-(mWidth / 2), 0, 0);
		    camera.getMatrix(matrix);
		    camera.restore();
		    matrix.postTranslate(mWidth / 2, halfHeight);

		}
	    }
	    canvas.drawBitmap(numberFoldClipBitmap, matrix, numberPaint);
	}
    }

    /**
     * Draw the numbers to the location and according to the provided clipCanvas data members
     */
    private void drawNumbersOnClipCanvas(int hours, int minutes, float y,
	    Canvas clipCanvas)
    {
	float hoursX = leftPadding + (hoursWidth / 2f);
	float minutesX = mWidth - rightPadding - (minutesWidth / 2f);

	clipCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	if (hours != UN_INITIALIZED)
	    clipCanvas.drawText(hours + "", hoursX, y, numberPaint);
	if (minutes != UN_INITIALIZED)
	    clipCanvas.drawText(formatMinutes(minutes), minutesX, y, numberPaint);
    }

    /**
     * Formats the minutes with at least 2 digits
     * (i.e. 06 or 20)
     */
    private String formatMinutes(int minutes)
    {
	if (minutes < 10)
	    return "0" + minutes;
	else
	    return minutes + "";
    }

    @Override
    public void setTypeface(Typeface typeface)
    {
	numberPaint.setTypeface(typeface);
    }
    
    @Override
    public void setCustomTypeface(String customFont) {
        assetFontModule.setCustomTypeface(customFont);
    }
    
    public void setAmPmCustomTypeface(String customFont) {
    	// The view's own setTypeface only reaches numberPaint, so a separate module with its own
    	// adapter routes the AM/PM font to amPmTextPaint.
    	AssetFontModule amPmAssetFontModule = new AssetFontModule(new AssetFontExtensionBase() {
			
			@Override
			public void setTypeface(Typeface typeface) {
				amPmTextPaint.setTypeface(typeface);
				
			}
			@Override
			public Context getContext() {
				return TimePicker.this.getContext();
			}
		});
    	amPmAssetFontModule.setCustomTypeface(customFont);
    }

    /**
     * Handle the drag movement of the time picker view
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	boolean result = false;
	float eventX = event.getX(),
	    eventY = event.getY(),
	    centerX = mWidth - rightPadding,
	    centerY = mHeight / 2,
	    extraRadius = meridiemRadius / 2;

	if (event.getAction() == MotionEvent.ACTION_DOWN)
	{
	    // check to see what fold should be
	    if (event.getX() < touchCenter)
		foldType = FoldType.FOLD_HOURS;
	    else
		foldType = FoldType.FOLD_MINUTES;

	    clearAnimation();
	    lastY = event.getY();
	    isFling = false;

	    result = true;
	}
	else if (event.getAction() == MotionEvent.ACTION_MOVE && !isFling)
	{
	    float fold = lastY - event.getY();
	    amountMoved += fold;
	    // Only the current delta is passed on, so any movement made before the running total
	    // passed touchSlop never reaches the fold.
	    if (Math.abs(amountMoved) > touchSlop)
		setFoldOffset(fold, false);

	    // check if the user is hovering over the am / pm circle
	    if ((Math.pow((eventX - centerX), 2) + Math.pow((eventY - centerY), 2)) < Math
		    .pow(meridiemRadius + extraRadius, 2))
	    {
		amPmBgPaint.setColor(amPmDownColor);
		invalidate();
	    }
	    else
	    {
		amPmBgPaint.setColor(amPmUpColor);
		invalidate();
	    }

	    lastY = event.getY();
	    result = true;
	}
	else if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) && !isFling)
	{
	    // A touch that moved no more than touchSlop counts as a tap. A tap on the lower half
	    // starts a fold at foldLocation -1, which ends by adding one step; a tap on the upper half
	    // subtracts one. After a real drag, the fold is finished from wherever it stands.
	    amPmBgPaint.setColor(amPmUpColor);

	    // once a user swipes in an up or down direction, we will scroll to the nearest
	    // limit, so therefore the click event must be disabled
	    if (Math.abs(amountMoved) <= touchSlop && enableClicks)
	    {
		// if the am / pm circle was clicked, do the following:
		if ((Math.pow((eventX - centerX), 2) + Math.pow((eventY - centerY), 2)) < Math
			.pow(meridiemRadius + extraRadius, 2))
			onClickAmPm();
		
		// else, add the following hours or minutes
		else if (eventY > mHeight / 2)
		    setFoldOffset(-1, true);
		else
		    setFoldOffset(1, true);
	    }
	    // fold back into normal position
	    else
	    {
		setFoldOffset(0, true);
	    }

	    amountMoved = 0;
	    result = true;
	}
	else
	    result = super.onTouchEvent(event);

	return result;
    }

    private void onClickAmPm()
    {
	playSoundEffect(SoundEffectConstants.CLICK);
	meridiem = meridiem.equals(Meridiem.AM) ? Meridiem.PM
		: Meridiem.AM;

	if (timeChangeListener != null)
	    timeChangeListener.onTimeChange(getHours(), minutes);
	invalidate();
    }
    
    public boolean getEnableClicks() 
    {
    	return enableClicks;
    }
    
    public void setEnableClicks(boolean enable) 
    {
    	enableClicks = enable;
    }

    private void addToHours(int amount)
    {
	hours = incrementHours(hours, amount);
	
	// The listener receives the hours in 24-hour form, as returned by getHours.
	if (timeChangeListener != null)
	    timeChangeListener.onTimeChange(getHours(), minutes);
    }

    private int incrementHours(int hours, int amount)
    {
	int newHours = hours + amount;
	// Wraps into 1-12: 12 + 1 gives 1, and 1 - 1 gives 12. Meridiem is left unchanged.
	for (; newHours > MAX_HOURS; newHours -= MAX_HOURS);
	for (; newHours <= 0; newHours += MAX_HOURS);
	return newHours;
    }

    private void addToMinutes(int amount)
    {
	minutes = incrementMinutes(minutes, amount);
	
	if (timeChangeListener != null)
	    timeChangeListener.onTimeChange(getHours(), minutes);
    }

    private int incrementMinutes(int minutes, int amount)
    {
	// amount counts 15-minute steps, and the result wraps into 0-59. 45 + 1 step gives 0 and 0 - 1
	// step gives 45, with no carry into the hours.
	int newMinutes = minutes + (CAP_MINUTES_TO * amount);
	for (; newMinutes >= MAX_MINUTES; newMinutes -= MAX_MINUTES);
	for (; newMinutes < 0; newMinutes += MAX_MINUTES);
	return newMinutes;
    }

    /**
     * Offset the fold matrix by a certain fold amount, and remove how many units we went over
     */
    private void setFoldOffset(float fold, boolean finishFold)
    {
	if (fold != 0 || finishFold)
	{
	    foldLocation += fold;

	    // A positive foldLocation means the finger moved up, since the delta is lastY minus the
	    // new y. Exactly 0 counts as TOP_TO_BOTTOM.
	    if (foldLocation > 0)
		foldDirection = FoldDirection.BOTTOM_TO_TOP;
	    else
		foldDirection = FoldDirection.TOP_TO_BOTTOM;

	    // Check to see if we have gone over the value to fold
	    if (foldLocation != 0)
	    {
		// Counts the whole fold distances crossed. The cast truncates toward zero, so 2.5
		// distances counts 2 and -0.7 counts 0. Only a full crossing changes the value here; the
		// remainder stays in foldLocation.
		int amountFolded = (int) (foldLocation / distanceToFold);
		if (amountFolded != 0)
		{
		    foldLocation = CNMath.modulo(foldLocation, distanceToFold);
		    playSoundEffect(SoundEffectConstants.CLICK);

		    if (foldType == FoldType.FOLD_HOURS)
			addToHours((int) CNMath.inverse(amountFolded));
		    else if (foldType == FoldType.FOLD_MINUTES)
			addToMinutes((int) CNMath.inverse(amountFolded));
		}
	    }

	    // animate the rest of the fold, based upon its direction
	    if (finishFold)
	    {
		// A negative foldLocation (finger moved down, or a tap on the lower half) finishes by
		// adding one step; otherwise one step is subtracted. The step itself is applied in
		// FoldAnimatorListener.onAnimationEnd, not here.
		if (foldLocation < 0)
		    foldAnimatorListener.onEndAddAmount(1);
		else
		    foldAnimatorListener.onEndAddAmount(-1);
		foldAnimator.reset();
		foldAnimator.setDuration();
		startAnimation(foldAnimator);

		playSoundEffect(SoundEffectConstants.CLICK);
	    }
	    else
	    {
		setFoldPaths();
		invalidate();
	    }
	}
    }

    /**
     *  Returns the hours in 24 hour time.
     */
    public int getHours()
    {
	// 12 AM maps to 0, 12 PM stays 12, and 3 PM becomes 15.
	return meridiem == Meridiem.AM ? 
		(hours == 12 ? 0 : hours ) : (hours == 12 ? hours  : hours + 12);
    }
    
    /**
     * Expects 0-23 and is the inverse of getHours. Unlike drags and taps, it does not notify the
     * listener.
     */
    public void setHours(int startHours)
    {
	// reset any folds that may have happened
	clearAnimation();
	foldLocation = 0;
	
	// if its AM, return 0 - 11 inclusive, if PM return 12 - 23 inclusive
	// 1:00AM will return hours = 1, 12:00PM will return hours 12,
	// 1:00PM will return hours = 13, 12:00AM will return hours = 0
	if (startHours == 0)
	{
	    hours = 12;
	    meridiem = Meridiem.AM;
	}
	else if (startHours < 12)
	{
	    hours = startHours;
	    meridiem = Meridiem.AM;
	}
	else if (startHours == 12)
	{
	    hours = startHours;
	    meridiem = Meridiem.PM;
	}
	else 
	{
	    hours = startHours - 12;
	    meridiem = Meridiem.PM;
	}
	setFoldPaths();
	invalidate();
    }    
    
	public int getMinutes()
	{
		return minutes;
	}
	
	public void setMinutes(int minutes)
	{
		// reset any folds that may have happened
		clearAnimation();
		foldLocation = 0;
		// Rounds down to the 15-minute grid, so 37 becomes 30. Expects 0-59; like setHours, it
		// does not notify the listener.
		this.minutes = minutes - minutes % CAP_MINUTES_TO;
		setFoldPaths();
		invalidate();
	}
   
	public void setNumberColor(int invalidColor)
	{
		numberPaint.setColor(invalidColor);
		invalidate();
	}
	
	public void resetNumberColor()
	{
		numberPaint.setColor(originNumberColor);
		invalidate();
	}

    private class FoldAnimator extends Animation
    {
	private float end;
	private float start;
	private float range;

	private static final long FOLD_AUTO_FINISH_TIME = 300;

	public FoldAnimator()
	{
	}

	/**
	 * Sets the start and end of the fold, and a duration proportional to the
	 * distance that is left to fold
	 */
	public void setDuration()
	{
	    if (foldLocation > 0)
		end = distanceToFold;
	    else
		end = -distanceToFold;
	    start = foldLocation;
	    range = end - start;
	    // The duration shrinks with the distance already folded. At 40% of distanceToFold the
	    // remaining run takes 300 * 0.6 = 180 ms.
	    setDuration((long) (FOLD_AUTO_FINISH_TIME * (1 - Math.abs(foldLocation) / distanceToFold)));
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
	    foldLocation = start + (range * interpolatedTime);

	    // On the final frame only foldLocation is zeroed. The repaint is left to onAnimationEnd,
	    // which applies the step before rebuilding the paths.
	    if (interpolatedTime == 1)
		foldLocation = 0;
	    else
	    {
		setFoldPaths();
		invalidate();
	    }
	}
    }

    private class FoldAnimatorListener implements Animation.AnimationListener
    {
	private int onEndAddAmount;

	@Override
	public void onAnimationEnd(Animation animation)
	{
	    // Applies the single step set through onEndAddAmount once the fold animation completes,
	    // then returns the view to its rest state.
	    if (foldType == FoldType.FOLD_HOURS)
		addToHours(onEndAddAmount);
	    else if (foldType == FoldType.FOLD_MINUTES)
		addToMinutes(onEndAddAmount);

	    foldLocation = 0;
	    setFoldPaths();
	    invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	public void onEndAddAmount(int addAmount)
	{
	    onEndAddAmount = addAmount;
	}
    }
}
