/*
 * Draws a horizontally scrollable strip of day tiles centred on a selected date, running from
 * today for a configurable number of days, and lets the user drag or tap to change the selection.
 * Construction reads styled attributes and builds the paints and the date and label lists, and
 * onSizeChanged derives all geometry from the view size. Dragging, tapping and MoveAnimator all
 * change the shared offset and currentDate, then call calculatePaints, setPaths and invalidate in
 * that order, so onDraw renders colours and paths that match the current scroll state. onDraw
 * paints into an off-screen bitmap, fades its edges with a mask and copies the result to the
 * screen. The listener hears of a new date only when a drag or an animated step settles.
 */
package com.garrero.booiespizza.view.customdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.CNMath;
import com.garrero.booiespizza.util.DateUtils;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontExtensionBase;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.nineoldandroids.animation.ArgbEvaluator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * setTypeface, required by AssetFontExtension, applies a typeface to the day-name paints only;
 * number paints get theirs through setNumberCustomTypeface.
 */
public class DateCarousel extends View implements AssetFontExtension {

  /**
   * The selected tile is a quarter of the view width and its full height, and neighbours are 7/8
   * of that each way; a 400×80 view gives a 100×80 selected tile and 87.5×70 neighbours.
   */
  private static final float SELECTED_WIDTH_PORTION = 0.25f;
  private static final float UNSELECTED_WIDTH_RATIO = 0.875f;
  private static final float UNSELECTED_HEIGHT_RATIO = 0.875f;

  /**
   * Fractions of view height: day-name baselines sit at a third of the height and number baselines
   * at four fifths, with names a quarter and numbers half the height tall.
   */
  private static final float TEXT_Y_RATIO = 0.333f;
  private static final float NUM_Y_RATIO = 4f / 5;
  private static final float NUM_SIZE_PORTION = 0.5f;
  private static final float TEXT_SIZE_PORTION = 0.25f;

  /**
   * Separators span from 20% to 80% of the height, because lineBottomY mirrors lineTopY.
   */
  private static final float LINE_Y_RATIO = 0.2f;

  /**
   * DATES_VISIBLE_TO_RIGHT also sets how many label-only days postInit appends after the last
   * selectable date, and INVALID_DATE_LENGTH how many past days are labelled, so three neighbour
   * slots on each side have text even at either end of the range.
   */
  private static final int DATES_VISIBLE_TO_RIGHT = 3;
  private static final int DATES_VISIBLE_TO_LEFT = 3;
  private static final int INVALID_DATE_LENGTH = 3;

  /**
   * Pattern passed to DateUtils.formatDate for the short day name, which is then upper-cased in
   * the app locale.
   */
  private static final String DATE_TEXT_FORMAT = "EEE";

  /**
   * Number of selectable dates including today, read from attribute index 0 with a default of 7.
   */
  private int days;
  private int mWidth, mHeight;

  private float selectedSquareWidth, selectedSquareHeight;
  private float unselectedSquareWidth, unselectedSquareHeight;

  /**
   * Half the size difference between selected and unselected tiles, scaled by scroll progress;
   * setPaths writes these and onDraw reads them to place separators, so onDraw relies on setPaths
   * having run for the current offset.
   */
  private float changeW, changeH;
  private float textY, numY;

  private float lineTopY, lineBottomY;

  /**
   * Extra shift added to every neighbour label while the centre tile shrinks; both sides get the
   * same value, with a sign that depends on the scroll direction.
   */
  private float shiftModifierRight, shiftModifierLeft;
  private float cornerRadius;

  // x Shift for next day icon in pixels
  private float offset = 0f;
  /**
   * Index into dates, and also into dateText and dateNumbers, whose leading entries line up with
   * dates.
   */
  private int currentDate = 0;
  /**
   * Centre-to-centre gap between the selected tile and an adjacent one; for a 400-wide view,
   * 87.5/2 + 100/2 = 93.75. An offset of this size is one full step.
   */
  private float distanceNeededToChange;

  /**
   * dates holds only selectable days, while dateText and dateNumbers hold three more future
   * labels; the invalid lists hold past days, with index 0 for yesterday.
   */
  private ArrayList<Date> dates;
  private ArrayList<String> dateText, dateNumbers;
  private ArrayList<String> invalidDateText, invalidNumbers;

  /**
   * Paints by role: current tile, next tile (the neighbour growing during a scroll), ordinary
   * neighbours, and invalid for anything outside the selectable range; alphaSquarePaint fills the
   * background band behind selectable days.
   */
  private Paint seperatorPaint, invalidSeperatorPaint;
  private Paint alphaSquarePaint, nextSquarePaint, currentSquarePaint, invalidSquarePaint;
  private Paint currentDateTextPaint, nextDateTextPaint, dateTextPaint, invalidDateTextPaint;
  private Paint currentDateNumPaint, nextDateNumPaint, dateNumPaint, invalidDateNumPaint;
  private Paint drawPaint;
  private Paint fadeMaskPaint;
  private Path invalidSquarePath, alphaSquarePath, currentSquarePath, nextSquarePath;

  /**
   * rectF is scratch space that each use overwrites; staticCenterRect is the centre tile at rest,
   * used when the centre box does not fade.
   */
  private RectF rectF;
  private RectF staticCenterRect = new RectF();

  /**
   * Off-screen canvas bound to bitmap in setMeasurements; onDraw's parameter shadows this name, so
   * off-screen drawing goes through this.canvas.
   */
  private Canvas canvas;

  private LinearGradient gradient;
  private Bitmap bitmap;

  /**
   * A single animator reused for every snap to a neighbouring date.
   */
  private MoveAnimator autoMove;

  /**
   * lastX is the last touch position applied to the offset, amountMovedTouch the summed movement
   * compared with touchSlop, and lastDate the index at ACTION_DOWN, which decides whether the
   * listener fires.
   */
  private float lastX;
  private float amountMovedTouch;
  private int lastDate;

  /**
   * When true, the centre tile shrinks and fades while the next tile fades in; when false, the
   * centre tile stays fixed at staticCenterRect.
   */
  private boolean fadeOutCenterBox = false;

  /**
   * Mask stops: opaque over the outer 10% at each end and transparent between; drawn with DST_OUT,
   * the opaque parts erase content and fade the strip's edges.
   */
  private static final float FADE_EDGE_LEFT_START = 0f;
  private static final float FADE_EDGE_LEFT_END = 0.1f;
  private static final float FADE_EDGE_RIGHT_START = 0.9f;
  private static final float FADE_EDGE_RIGHT_END = 1f;
  private static final int FADE_BLACK = 0xff000000;
  private static final int FADE_ALPHA = 0x00000000;

  private AssetFontModule assetFontModule = new AssetFontModule(this);

  /**
   * Movement up to this many pixels counts as a tap, not a drag.
   */
  private int touchSlop;
  /**
   * Affects only taps on side tiles; when false a tap falls through to the drag-release branch.
   */
  private boolean enableClicks = true;

  private ArgbEvaluator argbEvaluator;

  private OnDateChangeListener listener;

  /**
   * Colours from attributes 3, 4 and 5, kept as the endpoints calculatePaints interpolates
   * between.
   */
  private int selectedTextColor, selectedBgColor, unselectedTextColor;

  public boolean isEnableClicks() {
    return enableClicks;
  }

  public void setEnableClicks(boolean enableClicks) {
    this.enableClicks = enableClicks;
  }

  public boolean getFadeOutCenterBox() {
    return fadeOutCenterBox;
  }

  public void setFadeOutCenterBox(boolean fadeOutCenterBox) {
    this.fadeOutCenterBox = fadeOutCenterBox;
  }

  /**
   * init must run first because the attribute colours are written into its paints, and postInit
   * must run after the attributes because it reads days and the selected and unselected colours.
   * Attributes are read by raw index; a missing colour defaults to 0, which is fully transparent.
   */
  public DateCarousel(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateCarousel, 0, 0);
    try {
      days = a.getInt(0, 7);
      selectedTextColor = a.getColor(3, 0);
      selectedBgColor = a.getColor(4, 0);
      unselectedTextColor = a.getColor(5, 0);
      // Index 5 colours both the stored unselectedTextColor and the ordinary neighbour paints, and
      // index 7 does both invalid text paints.
      dateNumPaint.setColor(a.getColor(5, 0));
      dateTextPaint.setColor(a.getColor(5, 0));
      alphaSquarePaint.setColor(a.getColor(6, 0));
      invalidDateNumPaint.setColor(a.getColor(7, 0));
      invalidDateTextPaint.setColor(a.getColor(7, 0));
      invalidSquarePaint.setColor(a.getColor(8, 0));
      seperatorPaint.setColor(a.getColor(9, 0));
      invalidSeperatorPaint.setColor(a.getColor(10, 0));
      // Font paths come from index 1 for day names and index 2 for numbers.
      setCustomTypeface(a.getString(1));
      setNumberCustomTypeface(a.getString(2));
    } finally {
      a.recycle();
    }
    postInit();
  }

  private void init() {
    // Needed so the playSoundEffect calls in touch handling and snapping can play.
    setSoundEffectsEnabled(true);

    ViewConfiguration vc = ViewConfiguration.get(getContext());
    touchSlop = vc.getScaledTouchSlop();

    drawPaint = createPaint();
    canvas = new Canvas();

    argbEvaluator = new ArgbEvaluator();

    cornerRadius = getContext().getResources().getDimension(R.dimen.base_corner_radius);

    rectF = new RectF();

    seperatorPaint = createStrokePaint();
    invalidSeperatorPaint = createStrokePaint();
    fadeMaskPaint = createMaskPaint();
    alphaSquarePaint = createFillPaint();
    nextSquarePaint = createFillPaint();
    currentSquarePaint = createFillPaint();
    invalidSquarePaint = createFillPaint();

    currentDateTextPaint = createTextPaint();
    nextDateTextPaint = createTextPaint();
    dateTextPaint = createTextPaint();
    invalidDateTextPaint = createTextPaint();

    currentDateNumPaint = createTextPaint();
    nextDateNumPaint = createTextPaint();
    dateNumPaint = createTextPaint();
    invalidDateNumPaint = createTextPaint();

    invalidSquarePath = new Path();
    alphaSquarePath = new Path();
    currentSquarePath = new Path();
    nextSquarePath = new Path();

    autoMove = new MoveAnimator();
  }

  private Paint createPaint() {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    return paint;
  }

  /**
   * DST_OUT keeps the destination only where the mask is transparent, so drawing the gradient with
   * this paint erases the edges of the bitmap.
   */
  private Paint createMaskPaint() {
    Paint paint = createFillPaint();
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    return paint;
  }

  private Paint createStrokePaint() {
    Paint paint = createPaint();
    paint.setStyle(Paint.Style.STROKE);
    return paint;
  }

  private Paint createFillPaint() {
    Paint paint = createPaint();
    paint.setStyle(Paint.Style.FILL);
    return paint;
  }

  /**
   * Centre alignment makes every x that onDraw passes to drawText the centre of a tile.
   */
  private Paint createTextPaint() {
    Paint paint = createPaint();
    paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    paint.setTextAlign(Paint.Align.CENTER);
    return paint;
  }

  /**
   * Gives the base day from which postInit steps whole days with Calendar.add.
   */
  private Date createFlatDate() {
    Date today = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(today);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * With days = 7, dates gets 7 entries (today to today+6), dateText and dateNumbers get 10 (today
   * to today+9), and the invalid lists get 3 (yesterday back to three days ago). The first label
   * is the localised today string, not a day name.
   */
  private void postInit() {
    Locale locale = GarreRoApplication.getLocale();
    dates = new ArrayList<Date>();
    dateText = new ArrayList<String>();
    dateNumbers = new ArrayList<String>();
    invalidDateText = new ArrayList<String>();
    invalidNumbers = new ArrayList<String>();

    Date today = createFlatDate();
    dates.add(today);

    Calendar cal = Calendar.getInstance();
    cal.setTime(today);

    dateText.add(getContext().getResources().getString(R.string.ol_today));
    dateNumbers.add("" + cal.get(Calendar.DATE));

    // Runs x = 1 to days+2, but only x < days adds to dates, so the last three labels have no
    // selectable date behind them.
    for (int x = 1; x < days + DATES_VISIBLE_TO_RIGHT; x++) {
      cal.setTime(today);
      cal.add(Calendar.DATE, x);
      Date date = cal.getTime();

      if (x < days) {
        dates.add(date);
      }

      dateText.add(DateUtils.formatDate(date, DATE_TEXT_FORMAT, locale).toUpperCase(locale));
      dateNumbers.add("" + cal.get(Calendar.DATE));
    }

    // Ordered outward from yesterday, matching the count index onDraw uses for slots left of
    // today.
    for (int x = 1; x <= INVALID_DATE_LENGTH; x++) {
      cal.setTime(today);
      cal.add(Calendar.DATE, -x);
      Date date = cal.getTime();
      invalidDateText.add(DateUtils.formatDate(date, DATE_TEXT_FORMAT, locale).toUpperCase(locale));
      invalidNumbers.add("" + cal.get(Calendar.DATE));
    }

    // The next tile uses the selected background, with its alpha set later by calculatePaints; its
    // text starts in the unselected colour and blends toward the selected one.
    currentSquarePaint.setColor(selectedBgColor);
    currentDateTextPaint.setColor(selectedTextColor);
    currentDateNumPaint.setColor(selectedTextColor);
    nextSquarePaint.setColor(selectedBgColor);
    nextDateNumPaint.setColor(unselectedTextColor);
    nextDateTextPaint.setColor(unselectedTextColor);
  }

  /**
   * All geometry derives from mWidth and mHeight; mWidth / 2 is integer division, so odd widths
   * round down.
   */
  private void setMeasurements() {
    selectedSquareWidth = mWidth * SELECTED_WIDTH_PORTION;
    selectedSquareHeight = mHeight;

    unselectedSquareWidth = selectedSquareWidth * UNSELECTED_WIDTH_RATIO;
    unselectedSquareHeight = selectedSquareHeight * UNSELECTED_HEIGHT_RATIO;

    textY = mHeight * TEXT_Y_RATIO;
    numY = mHeight * NUM_Y_RATIO;

    setTextSize(mHeight * TEXT_SIZE_PORTION);
    setNumSize(mHeight * NUM_SIZE_PORTION);

    lineTopY = mHeight * LINE_Y_RATIO;
    lineBottomY = mHeight - lineTopY;

    distanceNeededToChange = unselectedSquareWidth / 2 + selectedSquareWidth / 2;

    // Horizontal gradient across the full width at mid height, clamped beyond its ends.
    gradient = new LinearGradient(0, mHeight / 2, mWidth, mHeight / 2, new int[] {
        FADE_BLACK, FADE_ALPHA, FADE_ALPHA, FADE_BLACK}, new float[] {
        FADE_EDGE_LEFT_START, FADE_EDGE_LEFT_END, FADE_EDGE_RIGHT_START, FADE_EDGE_RIGHT_END},
        Shader.TileMode.CLAMP);

    fadeMaskPaint.setShader(gradient);
    fadeMaskPaint.setDither(true);
    fadeMaskPaint.setFilterBitmap(false);

    // A new ARGB bitmap is made on every size change so the mask can erase to true transparency
    // before the copy to screen.
    bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    canvas.setBitmap(bitmap);

    // Centre tile at rest; for a 400×80 view it spans x 150 to 250 and y 0 to 80.
    float t = 0;
    float b = selectedSquareHeight;
    float l = mWidth / 2 - selectedSquareWidth / 2;
    float r = mWidth / 2 + selectedSquareWidth / 2;
    staticCenterRect = new RectF();
    staticCenterRect.set(l, t, r, b);
  }

  /**
   * delta is the fraction of a step scrolled: offset 46.875 against 93.75 gives 0.5, so current
   * text is halfway to the unselected colour and the next tile's alpha is 127. At rest only the
   * current paints are reset; onDraw uses the next paints only while nextSquarePath is non-empty.
   */
  private void calculatePaints() {
    if (offset != 0) {
      float delta = Math.abs(offset / distanceNeededToChange);
      if (fadeOutCenterBox) {
        currentSquarePaint.setAlpha((int) ((1 - delta) * 255));
      } else {
        currentSquarePaint.setAlpha(255);
      }
      currentDateTextPaint.setColor(evaluateColor(selectedTextColor, unselectedTextColor, delta));
      currentDateNumPaint.setColor(evaluateColor(selectedTextColor, unselectedTextColor, delta));
      nextSquarePaint.setAlpha((int) (delta * 255));
      nextDateTextPaint
          .setColor(evaluateColor(unselectedTextColor, selectedTextColor, delta));
      nextDateNumPaint
          .setColor(evaluateColor(unselectedTextColor, selectedTextColor, delta));
    } else {
      currentSquarePaint.setAlpha(255);
      currentSquarePaint.setColor(selectedBgColor);
      currentDateTextPaint.setColor(selectedTextColor);
      currentDateNumPaint.setColor(selectedTextColor);
    }
  }

  @SuppressLint("NewApi")
  private void setPaths() {
    invalidSquarePath.reset();
    alphaSquarePath.reset();
    currentSquarePath.reset();
    nextSquarePath.reset();

    // The scroll shift comes from offset through CNMath.inverse; the branches treat xOffset < 0 as
    // the next date lying to the right, which is where onDraw draws currentDate + 1 in that case.
    float xOffset = CNMath.inverse(offset);
    float t = 0;
    float b = selectedSquareHeight;
    float l = mWidth / 2 - selectedSquareWidth / 2 + xOffset;
    float r = mWidth / 2 + selectedSquareWidth / 2 + xOffset;

    // Vertical band for unselected tiles and the background, centred; an 80-high view with a
    // 70-high tile gives 5 to 75.
    float ut = mHeight / 2 - unselectedSquareHeight / 2;
    float ub = mHeight / 2 + unselectedSquareHeight / 2;

    // At half a step (ratio 0.5) with tiles of 100×80 and 87.5×70, changeW = 3.125 and changeH =
    // 2.5; the centre tile loses that on each edge while the next tile gains it, so at a full step
    // they would trade sizes.
    if (xOffset != 0) {
      float ratio = Math.abs(xOffset / distanceNeededToChange);
      changeW = (selectedSquareWidth - unselectedSquareWidth) * ratio / 2;
      changeH = (selectedSquareHeight - unselectedSquareHeight) * ratio / 2;

      l += changeW;
      r -= changeW;
      t += changeH;
      b -= changeH;

      // The next tile starts at the centre tile's shrunken right edge and is unselectedSquareWidth
      // + 2·changeW wide, 93.75 at half a step.
      if (xOffset < 0) {
        shiftModifierLeft = changeW;
        shiftModifierRight = changeW;

        rectF.set(r, ut - changeH, r + unselectedSquareWidth + changeW * 2, ub + changeH);
        nextSquarePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);

      } else {
        shiftModifierLeft = -changeW;
        shiftModifierRight = -changeW;

        rectF.set(l - unselectedSquareWidth - changeW * 2, ut - changeH, l, ub + changeH);
        nextSquarePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
      }
    } else {
      shiftModifierLeft = shiftModifierRight = 0;
    }

    // Without fading, the centre tile ignores the offset and stays put while only the labels move.
    if (fadeOutCenterBox) {
      rectF.set(l, t, r, b);
      currentSquarePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
    } else {
      currentSquarePath.addRoundRect(staticCenterRect, cornerRadius, cornerRadius, Path.Direction.CCW);
    }
    // The background band is split into an invalid region outside the selectable range and an
    // alpha region over it; at index 0 the boundary is the centre tile's left edge, and at 1 it is
    // one unselected width further left.
    if (currentDate == 0) {
      rectF.set(0, ut, l, ub);
      invalidSquarePath.addRect(rectF, Path.Direction.CCW);

      rectF.set(l, ut, mWidth, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);

    } else if (currentDate == 1) {
      rectF.set(0, ut, l - unselectedSquareWidth, ub);
      invalidSquarePath.addRect(rectF, Path.Direction.CCW);

      rectF.set(l - unselectedSquareWidth, ut, mWidth, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);

    } else if (currentDate == 2 && xOffset > 0) {
      float check = l - changeW * 2 - unselectedSquareWidth * 2;
      if (check > 0) {
        rectF.set(0, ut, check, ub);
        invalidSquarePath.addRect(rectF, Path.Direction.CCW);
      }

      rectF.set(check, ut, mWidth, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);

    } else if (currentDate == dates.size() - DATES_VISIBLE_TO_LEFT && xOffset < 0) {
      float check = r + changeW * 2 + unselectedSquareWidth * 2;
      if (check < mWidth) {
        rectF.set(check, ut, mWidth, ub);
        invalidSquarePath.addRect(rectF, Path.Direction.CCW);
      }
      rectF.set(0, ut, check, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);

    } else if (currentDate == dates.size() - 2) {
      rectF.set(r + unselectedSquareWidth, ut, mWidth, ub);
      invalidSquarePath.addRect(rectF, Path.Direction.CCW);

      rectF.set(0, ut, r + unselectedSquareWidth, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);

    } else if (currentDate == dates.size() - 1) {
      rectF.set(r, ut, mWidth, ub);
      invalidSquarePath.addRect(rectF, Path.Direction.CCW);
      rectF.set(0, ut, r, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);

    } else {
      rectF.set(0, ut, mWidth, ub);
      alphaSquarePath.addRect(rectF, Path.Direction.CCW);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The bitmap is reused between frames, so it is cleared to transparent first.
    this.canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

    if (!invalidSquarePath.isEmpty()) {
      this.canvas.drawPath(invalidSquarePath, invalidSquarePaint);
    }

    float xOffset = CNMath.inverse(offset);

    this.canvas.drawPath(alphaSquarePath, alphaSquarePaint);

    // Separators follow the centre tile's edges as changeW shrinks it; the first date has no left
    // separator and the last none on the right.
    float rline = mWidth / 2 + xOffset + selectedSquareWidth / 2 - changeW;
    float lline = mWidth / 2 + xOffset - selectedSquareWidth / 2 + changeW;

    if (currentDate != 0) {
      this.canvas.drawLine(lline, lineTopY, lline, lineBottomY, seperatorPaint);
    }

    if (currentDate != dates.size() - 1) {
      this.canvas.drawLine(rline, lineTopY, rline, lineBottomY, seperatorPaint);
    }

    this.canvas.drawPath(currentSquarePath, currentSquarePaint);

    // For current date
    this.canvas.drawText(dateText.get(currentDate), mWidth / 2 + xOffset, textY,
        currentDateTextPaint);
    this.canvas.drawText(dateNumbers.get(currentDate), mWidth / 2 + xOffset, numY,
        currentDateNumPaint);

    float l = mWidth / 2 - selectedSquareWidth / 2;
    float r = mWidth / 2 + selectedSquareWidth / 2;

    // For right side date shifts and dividers
    for (int i = 1; (i <= DATES_VISIBLE_TO_RIGHT) && (currentDate + i) < dateText.size(); i++) {
      boolean isValid = currentDate + i < dates.size();
      float xVal = r + unselectedSquareWidth / 2 + (unselectedSquareWidth * (i - 1))
          + shiftModifierRight + xOffset;
      // When xOffset < 0 the first right neighbour is the growing next tile, so its shift is
      // removed to put it exactly where the interpolated next-date text is drawn later.
      if (xOffset < 0 && i == 1) {
        xVal -= shiftModifierRight;
      }

      this.canvas.drawText(dateText.get(currentDate + i), xVal, textY,
          isValid ? dateTextPaint : invalidDateTextPaint);
      this.canvas.drawText(dateNumbers.get(currentDate + i), xVal, numY,
          isValid ? dateNumPaint : invalidDateNumPaint);

      // No separator after the outermost slot, and none while currentDate + 1 is not below the
      // last index.
      if (i != DATES_VISIBLE_TO_RIGHT) {
        if ((currentDate + 1) < dates.size() - 1) {
          this.canvas.drawLine(xVal + unselectedSquareWidth / 2, lineTopY, xVal
              + unselectedSquareWidth / 2, lineBottomY, isValid ? seperatorPaint
              : invalidSeperatorPaint);
        }
      }
    }

    // count indexes the past-day lists and advances only after an invalid slot: with currentDate =
    // 1, slot 1 shows today, slot 2 yesterday (count 0) and slot 3 two days ago (count 1).
    int count = 0;
    // For left side date shifts and dividers
    for (int i = 1; (i <= DATES_VISIBLE_TO_LEFT); i++) {
      boolean isValid = currentDate - i >= 0;
      float xVal = l - unselectedSquareWidth / 2 - (unselectedSquareWidth * (i - 1))
          + shiftModifierLeft + xOffset;
      if (xOffset > 0 && i == 1) {
        xVal -= shiftModifierLeft;
      }

      this.canvas.drawText(isValid ? dateText.get(currentDate - i) : invalidDateText
          .get(count), xVal, textY, isValid ? dateTextPaint : invalidDateTextPaint);
      this.canvas.drawText(isValid ? dateNumbers.get(currentDate - i) : invalidNumbers
          .get(count), xVal, numY, isValid ? dateNumPaint : invalidDateNumPaint);

      if (!isValid) {
        count++;
      }

      if (i != DATES_VISIBLE_TO_LEFT) {
        // Left separators are drawn only while currentDate - i > 0, that is, between selectable
        // dates.
        if ((currentDate - i) > 0) {
          this.canvas.drawLine(xVal - unselectedSquareWidth / 2, lineTopY, xVal
              - unselectedSquareWidth / 2, lineBottomY, isValid ? seperatorPaint
              : invalidSeperatorPaint);
        }
      }
    }

    // Draw the neighbouring day that moves toward the center while scrolling, but only
    // if offset is not zero and that day is within the range of dates
    if (!nextSquarePath.isEmpty()) {
      // The next tile's background is drawn only in fading mode; its labels are then drawn again
      // with interpolated paints, over the neighbour text drawn above at the same x.
      if (fadeOutCenterBox) {
        this.canvas.drawPath(nextSquarePath, nextSquarePaint);
      }

      if (xOffset < 0 && currentDate < dates.size() - 1) {
        float xVal = r + unselectedSquareWidth / 2 + xOffset;
        this.canvas.drawText(dateText.get(currentDate + 1), xVal, textY, nextDateTextPaint);
        this.canvas.drawText(dateNumbers.get(currentDate + 1), xVal, numY, nextDateNumPaint);
      } else if (xOffset > 0 && currentDate > 0) {
        float xVal = l - unselectedSquareWidth / 2 + xOffset;
        this.canvas.drawText(dateText.get(currentDate - 1), xVal, textY, nextDateTextPaint);
        this.canvas.drawText(dateNumbers.get(currentDate - 1), xVal, numY, nextDateNumPaint);
      }
    }

    // The mask covers the whole bitmap before it is copied to the real canvas.
    rectF.set(0, 0, mWidth, mHeight);
    this.canvas.drawRect(rectF, fadeMaskPaint);

    canvas.drawBitmap(bitmap, 0, 0, drawPaint);
  }

  /**
   * setMeasurements must run before setPaths, which uses its sizes; until the first size change
   * every measurement is zero.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    mHeight = h;
    mWidth = w;

    setMeasurements();
    setPaths();
  }

  private void setNumSize(float dimension) {
    dateNumPaint.setTextSize(dimension);
    invalidDateNumPaint.setTextSize(dimension);
    nextDateNumPaint.setTextSize(dimension);
    currentDateNumPaint.setTextSize(dimension);
  }

  private void setTextSize(float dimension) {
    dateTextPaint.setTextSize(dimension);
    invalidDateTextPaint.setTextSize(dimension);
    nextDateTextPaint.setTextSize(dimension);
    currentDateTextPaint.setTextSize(dimension);
  }

  /**
   * Return the date of the current day.
   */
  public Date getCurrentDate() {
    return dates.get(currentDate);
  }

  /**
   * Routes a typeface to the day-name paints only, leaving the numbers unchanged.
   */
  @Override
  public void setTypeface(Typeface tf) {
    setTextTypeface(tf);
  }

  /**
   * Custom typeface for the text of the date. Does not set the number typeface.
   */
  public void setTextTypeface(Typeface tf) {
    dateTextPaint.setTypeface(tf);
    invalidDateTextPaint.setTypeface(tf);
    nextDateTextPaint.setTypeface(tf);
    currentDateTextPaint.setTypeface(tf);
    invalidate();
  }

  /**
   * Custom typeface for the number of the date.
   */
  public void setNumTypeface(Typeface tf) {
    dateNumPaint.setTypeface(tf);
    invalidDateNumPaint.setTypeface(tf);
    nextDateNumPaint.setTypeface(tf);
    currentDateNumPaint.setTypeface(tf);
    invalidate();
  }

  @Override
  public void setCustomTypeface(String tfPath) {
    assetFontModule.setCustomTypeface(tfPath);
  }

  /**
   * Builds a separate module per call whose anonymous extension sends any typeface it receives to
   * setNumTypeface and supplies this view's context.
   */
  public void setNumberCustomTypeface(String tfPath) {
    AssetFontModule assetFontModule = new AssetFontModule(new AssetFontExtensionBase() {

      @Override
      public void setTypeface(Typeface tf) {
        setNumTypeface(tf);
      }

      @Override
      public Context getContext() {
        return DateCarousel.this.getContext();
      }

    });
    assetFontModule.setCustomTypeface(tfPath);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = true;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      amountMovedTouch = 0;
      lastX = event.getX();
      lastDate = currentDate;
      // Touching during a snap cancels it and applies its pending step at once, so the strip rests
      // on the date it was heading for.
      if (autoMove.hasStarted() && !autoMove.hasEnded()) {
        clearAnimation();
        currentDate += autoMove.getIncrement();
        offset = 0;
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      // Until the slop is exceeded lastX stays at the down position, so the first applied diff
      // covers all movement since the touch.
      float diff = lastX - event.getX();
      amountMovedTouch += diff;

      if (Math.abs(amountMovedTouch) > touchSlop) {
        setOffset(diff);
        lastX = event.getX();
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      // A tap left of the centre tile steps back, a tap right of it steps forward, and a tap on
      // the centre tile does nothing.
      if ((Math.abs(amountMovedTouch) <= touchSlop) && enableClicks) {
        if (event.getX() < mWidth / 2 - selectedSquareWidth / 2) {
          animateToNextPosition(-1);
        } else if (event.getX() > mWidth / 2 + selectedSquareWidth / 2) {
          animateToNextPosition(1);
        }
      } else {
        // Released mid-step: the step is finished in the direction of the offset's sign, and the
        // animator notifies the listener.
        if (offset != 0) {
          if (offset < 0) {
            animateToNextPosition(-1);
          } else if (offset > 0) {
            animateToNextPosition(1);
          }
        } else {
          // The drag ended exactly on a tile: play a click and notify if the index changed since
          // touch-down.
          playSoundEffect(SoundEffectConstants.CLICK);

          if ((listener != null) && (lastDate != currentDate)) {
            listener.onDateChange(getCurrentDate());
          }
        }
      }

      calculatePaints();
      setPaths();
      invalidate();
    } else {
      // Other actions go to the default handling, which decides whether they are consumed.
      consumed = super.onTouchEvent(event);
    }

    return consumed;
  }

  /**
   * Steps that would leave 0..dates.size()-1 are ignored without sound. The order matters: reset
   * clears the animator's done flag, and setDuration reads the current offset before the animation
   * starts.
   */
  private void animateToNextPosition(int increment) {
    if (!((currentDate + increment < 0) || (currentDate + increment > dates.size() - 1))) {
      if (increment > 0) {
        playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
      } else {
        playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
      }
      autoMove.reset();
      autoMove.setDuration(increment > 0);
      startAnimation(autoMove);
      autoMove.setIncrement(increment);
    }
  }

  /**
   * Moving backward at the first date or forward at the last sets offset to 0 and returns without
   * recomputing paths; otherwise offset accumulates and the date changes once a full step is
   * crossed.
   */
  private void setOffset(float diff) {
    if (diff != 0) {
      if (currentDate == 0 && diff < 0) {
        offset = 0;
      } else if (currentDate == dates.size() - 1 && diff > 0) {
        offset = 0;
      } else {
        offset += diff;

        // The cast truncates toward zero, so only a full step counts: an offset of 100 against
        // 93.75 gives 1, while -50 gives 0.
        int amountOfChange = (int) (offset / distanceNeededToChange);

        if (amountOfChange != 0) {
          // The leftover offset is reduced with CNMath.modulo against the same step distance
          // before the index moves.
          offset = CNMath.modulo(offset, distanceNeededToChange);

          currentDate += amountOfChange;

          // A jump past either end clamps the index and drops the partial scroll.
          if (currentDate >= dates.size()) {
            offset = 0;
            currentDate = dates.size() - 1;
          } else if (currentDate < 0) {
            offset = 0;
            currentDate = 0;
          }
        }

        calculatePaints();
        setPaths();
        invalidate();
      }
    }
  }

  public void setOnDateChangeListener(DateCarousel.OnDateChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Animation used as a timer: applyTransformation drives offset from start to end and ignores the
   * Transformation.
   */
  private class MoveAnimator extends Animation {
    private static final long MOVE_AUTO_FINISH_TIME = 200;

    private float start, end;
    private float range;
    private int increment;

    private boolean hasIncremented;

    public void setDuration(boolean toRight) {
      if (toRight) {
        end = distanceNeededToChange;
      } else {
        end = -distanceNeededToChange;
      }
      start = offset;
      range = end - start;

      // Duration scales with the distance left: an offset of 46.875 out of 93.75 gives 100 ms, and
      // a tap from rest takes the full 200 ms.
      setDuration((long) (MOVE_AUTO_FINISH_TIME * (1 - Math.abs(offset) / distanceNeededToChange)));
    }

    public int getIncrement() {
      return increment;
    }

    public void setIncrement(int increment) {
      this.increment = increment;
    }

    @Override
    public void reset() {
      super.reset();
      hasIncremented = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      offset = start + range * interpolatedTime;

      // The final frame returns offset to 0 and applies the increment once; hasIncremented guards
      // against repeated final frames.
      if (interpolatedTime == 1) {
        offset = 0;

        if (!hasIncremented) {
          currentDate += increment;
          hasIncremented = true;

          // lastDate is from the last ACTION_DOWN, so a step that lands back on the starting date
          // does not notify.
          if ((listener != null) && (lastDate != currentDate)) {
            listener.onDateChange(getCurrentDate());
          }
        }

        calculatePaints();
        setPaths();
        invalidate();
      } else {
        calculatePaints();
        setPaths();
        invalidate();
      }
    }
  }

  /**
   * Blends each ARGB channel; a fraction of 0 gives start and 1 gives end.
   */
  private int evaluateColor(int start, int end, float fraction) {
    return (Integer) argbEvaluator.evaluate(fraction, start, end);
  }

  /**
   * Sets the current date to the date if a match is found.
   */
  public void setDate(Date date) {
    int i = 0;
    for (Date d : dates) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      int calDate = cal.get(Calendar.DAY_OF_YEAR), calYear = cal.get(Calendar.YEAR);

      cal.setTime(date);
      if (calDate == cal.get(Calendar.DAY_OF_YEAR) && calYear == cal.get(Calendar.YEAR)) {
        currentDate = i;
        calculatePaints();
        setPaths();
        invalidate();
        return;
      }
      i++;
    }
  }

  /**
   * Receives the entry from dates once a drag or an animated step settles on a date other than the
   * one at touch-down.
   */
  public static interface OnDateChangeListener {
    public void onDateChange(Date date);
  }
}
