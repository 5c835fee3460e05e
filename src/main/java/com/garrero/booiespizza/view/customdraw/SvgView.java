/*
 * Shows an SVG from the app's assets, stretched to fill the view. setSvg turns a bare name into a
 * path under the svg folder, parses it once with the svgandroid builder and keeps the result.
 * onSizeChanged stores the view rectangle that onDraw draws the picture into. onMeasure sizes the
 * view from the SVG's limits when the parent allows wrapping.
 */
package com.garrero.booiespizza.view.customdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garrero.booiespizza.R;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

public class SvgView extends View {
    private final static String SVG_FOLDER = "svg/";
    private final static String SVG_EXTENSION = ".svg";

    private SVG svg;
    private Rect bounds;
    private String svg_filename;

    public SvgView(Context context) {
        super(context);
        init();
    }

    public SvgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Here setSvg runs before init. It does not touch bounds, which init creates before any
        // size change needs it.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SvgView, 0, 0);

        try {
            String svgFilename = styledAttrs.getString(R.styleable.SvgView_svg_filename);
            if (svgFilename != null) {
                setSvg(svgFilename);
            }
        } finally {
            styledAttrs.recycle();
        }

        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        bounds = new Rect();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Layer types exist from Honeycomb on, so the view is switched to software drawing
            // only there.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setSvg(String filename) {
        // Compares the name as given, before the prefix and extension are added, so "logo" and
        // "svg/logo.svg" count as different names. The name is stored before loading, so a failed
        // load is not retried for the same name.
        if ((svg_filename == null) || !svg_filename.equals(filename)) {
            svg_filename = filename;

            // The two checks are independent: "logo" becomes "svg/logo.svg", while "svg/logo"
            // gains only the extension.
            if (!filename.startsWith(SVG_FOLDER)) {
                filename = SVG_FOLDER + filename;
            }

            if (!filename.endsWith(SVG_EXTENSION)) {
                filename += SVG_EXTENSION;
            }

            try {
                svg = new SVGBuilder()
                        .readFromAsset(getContext().getAssets(), filename)
                        .build();
                invalidate();
            } catch (Exception e) {
                // On failure, the previous picture, if any, is kept and still drawn.
                Log.e("SVG:" + filename, "Failed to load", e);
            }
        }
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (svg != null) {
            // drawPicture scales the picture to the bounds rectangle, so its aspect ratio follows
            // the view's shape rather than the SVG's.
            canvas.drawPicture(svg.getPicture(), this.bounds);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mWidth;
        int mHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            // Wrap-content case: the SVG's own width is used unless the parent offers less, so
            // limits of 120 against an offer of 300 give 120. With no SVG loaded, the case falls
            // through and takes the full offered size.
            case MeasureSpec.AT_MOST:
                if (svg != null) {
                    mWidth = (int) Math.min(svg.getLimits().width(), widthSize);
                    break;
                }
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
            default:
                mWidth = widthSize;
                break;
        }

        // Height follows the same rule as width, including the fall-through when no SVG is loaded.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                if (svg != null) {
                    mHeight = (int) Math.min(svg.getLimits().height(), heightSize);
                    break;
                }
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
            default:
                mHeight = heightSize;
                break;
        }

        setMeasuredDimension(mWidth, mHeight);
    }
}
