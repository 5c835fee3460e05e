// Stand-in for the Facebook SDK 3.x internal ImageResponse: a downloaded image (null when the download failed).
package com.facebook.internal;

import android.graphics.Bitmap;

/**
 * Only the bitmap; no error or request, unlike the SDK's response.
 */
public class ImageResponse {
    private final Bitmap bitmap;

    ImageResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
