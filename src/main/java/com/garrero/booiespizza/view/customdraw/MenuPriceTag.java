/*
 * Draws a price as a custom Android view: a filled tag shape with a notched left edge, with
 * dollars, separator, cents and a dollar sign laid out around a computed text anchor. Attribute
 * values from layout XML or from setters are kept in fields and mirrored into one Paint per text
 * part. Whenever a change affects text size, content or layout, measureUpAllText refills the
 * shared width, height and offset fields that onDraw reads. Only onSizeChanged sets tagWidth and
 * tagHeight and rebuilds the path, so any measuring done before the first layout treats the tag as
 * zero wide.
 */
package com.garrero.booiespizza.view.customdraw;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontExtensionBase;
import com.garrero.booiespizza.view.extension.AssetFontModule;

import java.util.Locale;

/**
 * Draw a fancy little tag thing with text on it.
 */
public class MenuPriceTag extends View implements AssetFontExtension {

    /**
     * The font module bound to this view itself; setCustomTypeface passes font names to it.
     */
    private AssetFontModule assetFontModule = new AssetFontModule(this);

    private Paint dollarsPaint;
    private Paint centsPaint;
    private Paint seperatorPaint;
    private Paint dollarSignPaint;
    private Paint bgPaint;

    private Typeface amountTypeface;
    private Typeface dollarSignTypeface;

    private Path tagPath;

    private Rect bounds;

    private boolean roundEdges = true;
    private boolean drawTag = true;
    private float dollarTextSize = 10f;
    private int dollarTextColor = Color.TRANSPARENT;
    private String dollarText = "";
    private float centsTextSize = 10f;
    private int centsTextColor = Color.TRANSPARENT;
    private String centsText = "";
    private float dollarSignSize = 10f;
    private int dollarSignColor = Color.TRANSPARENT;
    private String dollarSign = "";
    private float dollarSeperatorSize = 10f;
    private int dollarSeperatorColor = Color.TRANSPARENT;
    private String dollarSeperator = "";
    private float tagWidth;
    private float tagHeight;
    private int bgColor = Color.RED;
    /**
     * Fraction of the width at which the left notch point sits, e.g. 0.1 on a 200px tag puts the
     * point at x=20 when there is no stroke inset.
     */
    private float tagBendPercentage = .1f;

    /**
     * Text anchor: the separator starts here, the dollars end to its left and the cents follow to
     * its right.
     */
    private float textCenterX;
    private float textCenterY;
    private float dollarTextWidth;
    private float dollarSeperatorWidth;
    private float dollarSignWidth;
    /**
     * How far the dollars baseline is pushed below the cents baseline so that taller dollar digits
     * line up with the cents.
     */
    private float measuredDollarsYOffset = 0f;
    private int centsWidth;
    private int centsHeight;
    private int dollarSignHeight;

    private float strokeSize = 0f;
    private float shadowRadius = 0f;
    private float shadowX = 0f;
    private int shadowColor = Color.TRANSPARENT;
    private float shadowY = 0f;
    private float dollarSignXOffset;
    private boolean alignDollarSignTop = false;

    private boolean alignTextRight = false;

    private boolean strikeThrough = false;

    public MenuPriceTag(Context context) {
        super(context);
        preInit();
        postInit();
    }

    public MenuPriceTag(Context context, AttributeSet attrs) {
        super(context, attrs);

        preInit();

        // Values are read by their position in the MenuPriceTag styleable. String attributes come
        // back null when absent, so dollarText and centsText may be null after this block.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuPriceTag, 0, 0);
        try {
            bgColor = a.getColor(12, Color.RED);
            dollarSeperator = a.getString(9);
            dollarSeperatorColor = a.getColor(10, Color.TRANSPARENT);
            dollarSeperatorSize = a.getDimension(11, 10f);
            dollarSign = a.getString(6);
            dollarSignColor = a.getColor(7, Color.TRANSPARENT);
            dollarSignSize = a.getDimension(8, 10f);
            dollarText = a.getString(0);
            dollarTextColor = a.getColor(1, Color.TRANSPARENT);
            dollarTextSize = a.getDimension(2, 10f);
            centsText = a.getString(3);
            centsTextColor = a.getColor(4, Color.TRANSPARENT);
            centsTextSize = a.getDimension(5, 10f);
            strokeSize = a.getDimension(13, 0f);
            shadowColor = a.getColor(14, Color.TRANSPARENT);
            shadowRadius = a.getDimension(17, 0f);
            shadowX = a.getDimension(15, 0f);
            shadowY = a.getDimension(16, 0f);
            roundEdges = a.getBoolean(20, true);
            drawTag = a.getBoolean(19, true);
            tagBendPercentage = a.getFloat(18, .1f);

            // The Paints already exist at this point (preInit ran first), so typeface callbacks
            // fired while reading attributes have Paints to write to.
            setCustomTypeface(a.getString(21));
            setCustomTypefaceDollarSign(a.getString(22));

        } finally {
            // Recycled in finally so the TypedArray is released even if loading a font throws.
            a.recycle();
        }

        postInit();
    }

    private void preInit() {
        dollarsPaint = new Paint();
        dollarsPaint.setAntiAlias(true);

        centsPaint = new Paint();
        centsPaint.setAntiAlias(true);

        seperatorPaint = new Paint();
        seperatorPaint.setAntiAlias(true);

        dollarSignPaint = new Paint();
        dollarSignPaint.setAntiAlias(true);
        dollarSignPaint.setTextAlign(Paint.Align.CENTER);

        this.bgPaint = new Paint();

        this.bounds = new Rect();
        tagPath = new Path();

        // setTextLocale exists only from API 17, so the call sits in a separate @TargetApi method
        // that earlier devices never reach.
        if (Build.VERSION.SDK_INT >= 17) {
            applyTextLocale();
        }
    }

    @TargetApi(17)
    private void applyTextLocale() {
        dollarsPaint.setTextLocale(Locale.US);
        centsPaint.setTextLocale(Locale.US);
        dollarSignPaint.setTextLocale(Locale.US);
    }

    private void postInit() {
        // In the layout editor the ResourceUtil lookups are skipped. An empty separator or sign
        // then measures as 0 and is not drawn.
        if (!isInEditMode()) {
            // Not in edit mode
            if (dollarSeperator == null || dollarSeperator.length() == 0) {
                dollarSeperator = ResourceUtil.getString(R.string.menu_default_dollar_seperator);
            }

            if (dollarSign == null || dollarSign.length() == 0) {
                dollarSign = ResourceUtil.getString(R.string.menu_default_dollar_sign);
            }
        }

        // Pushes the field values into the Paints; after this, each setter keeps its field and its
        // Paint in step.
        dollarsPaint.setColor(dollarTextColor);
        dollarsPaint.setTextSize(dollarTextSize);

        centsPaint.setColor(centsTextColor);
        centsPaint.setTextSize(centsTextSize);

        seperatorPaint.setColor(dollarSeperatorColor);
        seperatorPaint.setTextSize(dollarSeperatorSize);

        dollarSignPaint.setColor(dollarSignColor);
        dollarSignPaint.setTextSize(dollarSignSize);

        setBgPaint();
    }

    /**
     * With round edges, a stroke with round caps and joins is drawn over the fill, so corners
     * round off by half the stroke width; setTagPath insets the path by strokeSize to match. The
     * shadow layer is applied in both modes.
     */
    private void setBgPaint() {
        this.bgPaint.setColor(bgColor);
        if (this.roundEdges) {
            this.bgPaint.setStrokeCap(Paint.Cap.ROUND);
            this.bgPaint.setStrokeJoin(Paint.Join.ROUND);
            this.bgPaint.setStrokeWidth(strokeSize);
            this.bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            this.bgPaint.setStrokeCap(Paint.Cap.BUTT);
            this.bgPaint.setStrokeJoin(Paint.Join.MITER);
            this.bgPaint.setStyle(Paint.Style.FILL);
        }
        this.bgPaint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        this.bgPaint.setAntiAlias(true);
    }

    private void setTagPath() {
        // Inset the path by the stroke width when the edges are rounded
        float bleed = strokeSize;
        // Square edges draw no stroke, so the path needs no inset.
        if (!roundEdges) {
            bleed = 0;
        }

        // Outline goes from top-left to top-right, bottom-right and bottom-left, then to a point
        // inside the left edge at mid-height. With w=200, h=60, bend 0.1 and no bleed, that point
        // is (20, 30), which cuts a V into the left side.
        tagPath.reset();

        // Top-left vertex
        tagPath.moveTo(0 + bleed, 0 + bleed);

        // Top-right vertex
        tagPath.lineTo(tagWidth - bleed, 0 + bleed);

        // Bottom-right vertex
        tagPath.lineTo(tagWidth - bleed, tagHeight - bleed);

        // Bottom-left vertex
        tagPath.lineTo(0 + bleed, tagHeight - bleed);

        // Point of the tag on the left side
        tagPath.lineTo((tagWidth - bleed) * tagBendPercentage, tagHeight / 2f);

        // Close out the path
        tagPath.close();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The only place the tag size is set; until the first layout both values are 0, the path
        // is empty and onDraw skips the background.
        tagWidth = w;
        tagHeight = h;
        setTagPath();

        // Measuring must follow the size update because the text anchor is computed from tagWidth.
        measureUpAllText();

        invalidate();
    }

    private void measureUpAllText() {
        measureDollarSignText();
        measureDollarsText();
        measureSeperatorText();

        // If there's both dollars and cents text to work with, they need to
        // be offset to look right when it gets drawn (need to be swapped down
        // some based on their relative heights).
        measureDollarsCentsOffset();

        // Centers over the area right of the notch, then shifts right by half the sign width.
        // Example: w=200, bend 0.1 gives (200-20)/2 + 20 = 110, plus half the sign width.
        if (!alignTextRight) {
            // Calculate the x offset of the text so the whole thing sits centered in the tag
            textCenterX = (tagWidth - tagWidth * tagBendPercentage) / 2f + (tagWidth * tagBendPercentage) +
                    dollarSignWidth / 2f;

        } else {
            // Cents are drawn at anchor + 1.15 separator widths, so their right edge lands at
            // about tagWidth - 0.85 separator widths.
            textCenterX = tagWidth - centsWidth - (2 * dollarSeperatorWidth);
        }


        // Drop the content down by half of the separator width
        textCenterY = tagHeight / 2f + dollarSeperatorWidth / 2f;
    }

    private void measureDollarSignText() {
        if (dollarSign != null && dollarSign.length() > 0) {
            // getTextBounds gives the tight ink box of the glyphs. The separator below uses
            // measureText instead, which returns the advance width including side spacing.
            dollarSignPaint.getTextBounds(this.dollarSign, 0, dollarSign.length(), bounds);

            dollarSignWidth = bounds.width();
            dollarSignHeight = bounds.height();
        } else {
            dollarSignWidth = 0;
            dollarSignHeight = 0;
        }
    }

    private void measureDollarsText() {
        if (dollarText != null && dollarText.length() > 0) {
            dollarsPaint.getTextBounds(dollarText, 0, dollarText.length(), bounds);
            dollarTextWidth = bounds.width();
        } else {
            dollarTextWidth = 0;
        }
    }

    private void measureSeperatorText() {
        if (dollarSeperator != null && dollarSeperator.length() > 0) {
            dollarSeperatorWidth = seperatorPaint.measureText(dollarSeperator);
        } else {
            dollarSeperatorWidth = 0;
        }
    }

    private void measureDollarsCentsOffset() {
        // Only a null string skips this; the previous centsWidth, centsHeight and offset then stay
        // in use. Empty strings measure as zero.
        if (centsText != null && dollarText != null) {
            // Measure both Dollars and Cents heights
            centsPaint.getTextBounds(centsText, 0, centsText.length(), bounds);
            centsHeight = bounds.height();

            centsWidth = bounds.width();

            dollarsPaint.getTextBounds(dollarText, 0, dollarText.length(), bounds);
            int dollarsHeight = bounds.height();

            // Vertical offset of the dollars text relative to the cents text
            measuredDollarsYOffset = dollarsHeight - centsHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is drawn first so the text sits on top; it is skipped when disabled or
        // before layout has built the path.
        if (this.drawTag && tagPath != null && !tagPath.isEmpty()) {
            canvas.drawPath(tagPath, this.bgPaint);
        }

        // An exact "0" dollars and "00" cents price (e.g. setPrice(0.001) formats to "0.00")
        // replaces every price part with the mc_free string, placed where the dollar sign would
        // start. Both its paint and its baseline follow alignDollarSignTop.
        if ("00".equals(centsText) && "0".equals(dollarText)) {
            canvas.drawText(getResources().getString(R.string.mc_free),
                    textCenterX - dollarTextWidth - dollarSignWidth - dollarSignWidth / 2f + dollarSignXOffset,
                    alignDollarSignTop ? textCenterY : textCenterY + measuredDollarsYOffset + (centsHeight / 9),
                    alignDollarSignTop ? centsPaint : dollarsPaint);
        } else {
            if (dollarSeperator != null && dollarSeperator.length() > 0) {
                // seperatorPaint keeps the default left alignment, so the separator's left edge is
                // the anchor.
                canvas.drawText(dollarSeperator, textCenterX, textCenterY, seperatorPaint);
            }

            if (this.centsText != null && centsText.length() > 0) {
                canvas.drawText(centsText,
                        textCenterX + (dollarSeperatorWidth * 1.15f),
                        textCenterY,
                        centsPaint);
            }

            if (this.dollarText != null && dollarText.length() > 0) {
                // The dollars end one separator width left of the anchor. centsHeight / 9 is
                // integer division: cents 40px tall add 4px.
                canvas.drawText(dollarText,
                        textCenterX - dollarTextWidth - (dollarSeperatorWidth),
                        textCenterY + measuredDollarsYOffset + (centsHeight / 9),
                        dollarsPaint);
            }

            if (dollarSign != null && dollarSign.length() > 0) {
                // dollarSignPaint is center aligned, so this x is the sign's center. When aligned
                // top, the baseline equals the sign's own ink height, which brings its top up near
                // the view's top edge.
                canvas.drawText(dollarSign,
                        textCenterX - dollarTextWidth - dollarSignWidth - dollarSignWidth / 2f + dollarSignXOffset,
                        alignDollarSignTop ? dollarSignHeight : tagHeight / 2f + (dollarSignHeight / 2) - (centsHeight / 7),
                        dollarSignPaint);
            }

            if (strikeThrough) {
                // dollarsPaint is recolored only for the line and then restored, so later draws
                // keep the configured dollar color. The line runs at y = centsHeight from left of
                // the dollars to the right edge.
                int origColor = dollarsPaint.getColor();
                dollarsPaint.setColor(getResources().getColor(R.color.menu_cart_strike_color));
                canvas.drawLine(textCenterX - dollarTextWidth - dollarSignWidth,
                        centsHeight,
                        tagWidth,
                        centsHeight,
                        dollarsPaint);
                dollarsPaint.setColor(origColor);
            }
        }
    }

    public Typeface getAmountTypeface() {
        return amountTypeface;
    }

    /**
     * Dollars, cents and separator share one typeface; glyph widths change with it, so the layout
     * is measured again.
     */
    public void setAmountTypeface(Typeface amountTypeface) {
        this.amountTypeface = amountTypeface;
        dollarsPaint.setTypeface(amountTypeface);
        centsPaint.setTypeface(amountTypeface);
        seperatorPaint.setTypeface(amountTypeface);

        measureUpAllText();
        invalidate();
    }

    public Typeface getDollarSignTypeface() {
        return dollarSignTypeface;
    }

    /**
     * Only the dollar sign uses this typeface, but the anchor depends on the sign width, so
     * everything is re-measured.
     */
    public void setDollarSignTypeface(Typeface dollarSignTypeface) {
        this.dollarSignTypeface = dollarSignTypeface;
        dollarSignPaint.setTypeface(dollarSignTypeface);

        measureUpAllText();
        invalidate();
    }

    public float getDollarTextSize() {
        return dollarTextSize;
    }

    public void setDollarTextSize(float dollarTextSize) {
        this.dollarTextSize = dollarTextSize;
        dollarsPaint.setTextSize(dollarTextSize);

        measureUpAllText();
        invalidate();
    }

    public int getDollarTextColor() {
        return dollarTextColor;
    }

    /**
     * Color does not affect layout, so only a redraw is requested; the other color setters work
     * the same way.
     */
    public void setDollarTextColor(int dollarTextColor) {
        this.dollarTextColor = dollarTextColor;
        dollarsPaint.setColor(dollarTextColor);

        invalidate();
    }

    public String getDollarText() {
        return dollarText;
    }

    /**
     * A null value is allowed: drawing skips it, and the dollars/cents offset keeps its last
     * values.
     */
    public void setDollarText(String dollarText) {
        this.dollarText = dollarText;

        measureUpAllText();
        invalidate();
    }

    public float getCentsTextSize() {
        return centsTextSize;
    }

    public void setCentsTextSize(float centsTextSize) {
        this.centsTextSize = centsTextSize;
        centsPaint.setTextSize(centsTextSize);

        measureUpAllText();
        invalidate();
    }

    public int getCentsTextColor() {
        return centsTextColor;
    }

    public void setCentsTextColor(int centsTextColor) {
        this.centsTextColor = centsTextColor;
        centsPaint.setColor(centsTextColor);

        invalidate();
    }

    public String getCentsText() {
        return centsText;
    }

    public void setCentsText(String centsText) {
        this.centsText = centsText;

        measureUpAllText();
        invalidate();
    }

    public float getDollarSignSize() {
        return dollarSignSize;
    }

    public void setDollarSignSize(float dollarSignSize) {
        this.dollarSignSize = dollarSignSize;
        dollarSignPaint.setTextSize(dollarSignSize);

        measureUpAllText();
        invalidate();
    }

    public int getDollarSignColor() {
        return dollarSignColor;
    }

    public void setDollarSignColor(int dollarSignColor) {
        this.dollarSignColor = dollarSignColor;
        dollarSignPaint.setColor(dollarSignColor);

        invalidate();
    }

    public String getDollarSign() {
        return dollarSign;
    }

    public void setDollarSign(String dollarSign) {
        this.dollarSign = dollarSign;

        measureUpAllText();
        invalidate();
    }

    public float getDollarSeperatorSize() {
        return dollarSeperatorSize;
    }

    public void setDollarSeperatorSize(float dollarSeperatorSize) {
        this.dollarSeperatorSize = dollarSeperatorSize;
        seperatorPaint.setTextSize(dollarSeperatorSize);

        measureUpAllText();
        invalidate();
    }

    public int getDollarSeperatorColor() {
        return dollarSeperatorColor;
    }

    public void setDollarSeperatorColor(int dollarSeperatorColor) {
        this.dollarSeperatorColor = dollarSeperatorColor;
        seperatorPaint.setColor(dollarSeperatorColor);

        invalidate();
    }

    public String getDollarSeperator() {
        return dollarSeperator;
    }

    public void setDollarSeperator(String dollarSeperator) {
        this.dollarSeperator = dollarSeperator;

        measureUpAllText();
        invalidate();
    }

    public float getTagWidth() {
        return tagWidth;
    }

    public float getTagHeight() {
        return tagHeight;
    }

    public float getTagBendPercentage() {
        return tagBendPercentage;
    }

    /**
     * The notch position feeds both the path and the centered anchor, so both are rebuilt.
     */
    public void setTagBendPercentage(float tagBendPercentage) {
        this.tagBendPercentage = tagBendPercentage;
        setTagPath();
        measureUpAllText();

        invalidate();
    }

    public boolean isRoundEdges() {
        return roundEdges;
    }

    public void setRoundEdges(boolean roundEdges) {
        this.roundEdges = roundEdges;

        // Only the Paint changes here; the path's inset is rebuilt by setTagPath on the next size
        // or bend change.
        setBgPaint();
        invalidate();
    }

    public boolean isDrawTag() {
        return drawTag;
    }

    public void setDrawTag(boolean drawTag) {
        this.drawTag = drawTag;

        invalidate();
    }

    @Override
    public void setCustomTypeface(String customFont) {
        // Font loading is handed to the module bound to this view.
        assetFontModule.setCustomTypeface(customFont);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // A plain typeface reaches the amount paints only; the dollar sign keeps its own.
        this.setAmountTypeface(typeface);
    }

    public void setCustomTypefaceDollarSign(String customFont) {
        // A separate module with an adapter sends its result to setDollarSignTypeface, so the sign
        // can use a different font from the amounts. A new module is created on every call.
        AssetFontModule module = new AssetFontModule(new AssetFontExtensionBase() {
            @Override
            public void setTypeface(Typeface typeface) {
                MenuPriceTag.this.setDollarSignTypeface(typeface);
            }

            @Override
            public Context getContext() {
                return MenuPriceTag.this.getContext();
            }
        });

        module.setCustomTypeface(customFont);
    }

    /**
     * Convenience method to set the price of the {@link MenuPriceTag}.
     *
     * @param price Double representing the price to display. Dollars sign is take care of for you.
     */
    public void setPrice(double price) {
        // Both parts come from the same two-decimal rounding, so they stay consistent: 12.999
        // becomes "13.00", giving dollars "13" and cents "00".
        this.setDollarText(getDollars(price));
        this.setCentsText(getCents(price));
    }

    private String getDollars(double price) {
        // Formats to two decimals, then drops everything from the first '.' on: 12.5 becomes
        // "12.50" and then "12".
        return String.format(Locale.US, "%.2f", price).replaceFirst("\\..*", "");
    }

    /**
     * Helper to pull out just the cents of the price double for use with the {@link MenuPriceTag}.
     *
     * @param price Double representing the price of some item on the menu.
     * @return String representing the cents portion of the price using the US locale.
     */
    private String getCents(double price) {
        String centsPlusDollars = String.format(Locale.US, "%.2f", price);
        // The pattern strips the leading run of characters that are neither '.' nor '/', plus the
        // one character after it: "12.50" becomes "50", and "-3.25" becomes "25".
        return centsPlusDollars.replaceFirst("^[^.//]+.", "");
    }

    public void alignDollarSignTop(boolean aligned) {
        // Only the flag changes; it takes effect the next time the view draws.
        this.alignDollarSignTop = aligned;
    }

    public void alignTextRight(boolean alignRight) {
        // Switching alignment changes how the anchor is computed, so the text is measured again.
        alignTextRight = alignRight;
        measureUpAllText();
        invalidate();
    }

    public void setStrikeThrough(boolean strike) {
        strikeThrough = strike;
        invalidate();
    }

    public void setTextColor(int color) {
        // Gives all four text parts one color; each setter requests its own redraw.
        setDollarSignColor(color);
        setDollarTextColor(color);
        setCentsTextColor(color);
        setDollarSeperatorColor(color);
    }

    public boolean getStrikeThrough() {
        return strikeThrough;
    }
}
