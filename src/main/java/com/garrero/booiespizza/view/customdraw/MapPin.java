package com.garrero.booiespizza.view.customdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.ResourceUtil;

/**
 * Draws map pin bitmaps (shadow, circular head, triangular point, inner dot) sized from screen
 * ratios. It caches them under the key constants.
 */
public class MapPin {

    public static final String RESTAURANT_PIN = "mapPin.R";
    public static final String GPS_PIN = "mapPin.G";
    public static final String ADDRESS_PIN = "mapPin.A";

    private static final float PIN_WIDTH_RATIO = 0.07f;
    private static final float PIN_HEIGHT_RATIO = 0.067f;
    private static final float PIN_INNER_RADIUS = 0.19565217f;

    private static final float PIN_SHADOW_WIDTH = 0.42028984f;
    private static final float PIN_SHADOW_HEIGHT = 0.13541667f;

    private static final int DEGREE_L = 150;    // The angle of left acute line on triangle
    private static final int DEGREE_R = 30;     // The angle of right acute line on triangle

    public enum PinType {
        RESTAURANT,
        ADDRESS,
        GPS
    }

    public static void fillCache() {
        // Restaurant pins are full size, while GPS and address pins are 75%.
        GarreRoApplication.getImageCache().put(RESTAURANT_PIN, drawMapPin(PinType.RESTAURANT, 1.0f));
        GarreRoApplication.getImageCache().put(GPS_PIN, drawMapPin(PinType.GPS, 0.75f));
        GarreRoApplication.getImageCache().put(ADDRESS_PIN, drawMapPin(PinType.ADDRESS, 0.75f));
    }

    public static Bitmap drawMapPin(PinType pinType, float factor) {

        // Get necessary resources
        int colorShadow, colorBase, colorInner;
        colorShadow = ResourceUtil.getColor(R.color.map_pin_shadow);

        // Set the pin colors by pin type
        if (pinType.equals(PinType.ADDRESS)) {
            colorBase = ResourceUtil.getColor(R.color.map_pin_addy_1);
            colorInner = ResourceUtil.getColor(R.color.map_pin_addy_2);
        } else if (pinType.equals(PinType.GPS)) {
            colorBase = ResourceUtil.getColor(R.color.map_pin_gps_1);
            colorInner = ResourceUtil.getColor(R.color.map_pin_gps_2);
        } else {
            colorBase = ResourceUtil.getColor(R.color.app_color);
            colorInner = ResourceUtil.getColor(R.color.app_darkcolor_3);
        }

        // Get screen size
        Point screenSize = DisplayUtil.getScreenSize();

        // Calculate map pixel size based on screen size ratios
        int mWidth = Math.round((screenSize.x * PIN_WIDTH_RATIO) * factor);
        int mHeight = Math.round((screenSize.y * PIN_HEIGHT_RATIO) * factor);

        // Initialize inner variables
        Bitmap pinBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas();
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCanvas.setBitmap(pinBitmap);

        // Populate pin shadow
        int shadowWidth = Math.round(mWidth * PIN_SHADOW_WIDTH);
        int shadowHeight = Math.round(mHeight * PIN_SHADOW_HEIGHT);
        RectF shadowF = new RectF();
        // The shadow is a bottom-centred oval. At 76x129 it is 32x17 px, spanning x 22..54 and y
        // 112..129.
        shadowF.left = (mWidth / 2) - (shadowWidth / 2);
        shadowF.right = (mWidth / 2) + (shadowWidth / 2);
        shadowF.bottom = mHeight;
        shadowF.top = mHeight - shadowHeight;

        // Draw pin shadow
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(colorShadow);
        // setColor replaces the alpha, so the 100/255 shadow alpha must be set after it.
        mPaint.setAlpha(100);
        mCanvas.drawOval(shadowF, mPaint);

        // Make sure alpha is opaque for all further drawing
        mPaint.setAlpha(255);

        // Populate pin heading (a circle, based on the pin width)
        float posX = mWidth / 2;
        float posY = posX;
        float outerRadius = mWidth / 2;

        // Calculate the inner radius (the small circle inside the marker) ratio, based on outer pin
        float innerRadius = PIN_INNER_RADIUS * mWidth;

        // Draw the pin header
        mPaint.setColor(colorBase);
        mCanvas.drawCircle(posX, posY, outerRadius, mPaint);

        // Populate circle triangle anchor point
        Path trianglePath = new Path();
        float angleL = (float) (DEGREE_L * (Math.PI / 180));
        float angleR = (float) (DEGREE_R * (Math.PI / 180));
        // Angles 150° and 30° lie on the lower half of the circle because y grows downwards. With
        // radius 38 the points are about (5.1, 57) and (70.9, 57).
        float pointX1 = outerRadius + ((float) Math.cos(angleL) * outerRadius);
        float pointY1 = outerRadius + ((float) Math.sin(angleL) * outerRadius);
        float pointX2 = outerRadius + ((float) Math.cos(angleR) * outerRadius);
        float pointY2 = outerRadius + ((float) Math.sin(angleR) * outerRadius);

        trianglePath.moveTo(pointX1, pointY1);
        // The apex sits at the shadow's vertical middle: (38, 121) for a 129 px pin.
        trianglePath.lineTo(outerRadius, mHeight - (shadowHeight / 2));
        trianglePath.lineTo(pointX2, pointY2);
        trianglePath.close();
        mCanvas.drawPath(trianglePath, mPaint);

        // Draw inner pin circle
        mPaint.setColor(colorInner);
        mCanvas.drawCircle(posX, posY, innerRadius, mPaint);

        return pinBitmap;
    }
}
