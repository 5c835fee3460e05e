// Stand-in for the Facebook SDK 3.x internal ImageRequest: an image URI to download, with its callback.
package com.facebook.internal;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;

public class ImageRequest {
    final URI imageUri;
    final Callback callback;
    volatile boolean cancelled;

    private ImageRequest(Builder builder) {
        imageUri = builder.imageUri;
        callback = builder.callback;
    }

    /** The Graph API address of a user's profile picture. */
    public static URI getProfilePictureUrl(String userId, int width, int height) throws URISyntaxException {
        return new URI("https", "graph.facebook.com", "/" + userId + "/picture", "width=" + width + "&height=" + height, null);
    }

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    public static class Builder {
        private final URI imageUri;
        private Callback callback;

        public Builder(Context context, URI imageUri) {
            this.imageUri = imageUri;
        }

        /** Redirects are followed either way. */
        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            return this;
        }

        /**
         * The tag is not kept; the SDK's request stores it for getCallerTag.
         */
        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
