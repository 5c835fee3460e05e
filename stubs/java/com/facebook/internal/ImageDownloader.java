// Stand-in for the Facebook SDK 3.x internal ImageDownloader: downloads a request's image on a background
// thread and answers its callback on the main thread, unless the request was cancelled.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ImageDownloader {
    /**
     * A new thread per request and no image cache, unlike the SDK's queued, cached downloader.
     */
    public static void downloadAsync(final ImageRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = request.imageUri.toURL().openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.w("ImageDownloader", "Could not download " + request.imageUri, e);
                }
                final ImageResponse response = new ImageResponse(bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!request.cancelled && request.callback != null) {
                            request.callback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean cancelRequest(ImageRequest request) {
        boolean wasPending = !request.cancelled;
        request.cancelled = true;
        return wasPending;
    }
}
