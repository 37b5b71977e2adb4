package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for Facebook's SDK, see the README. */
public class SharePhoto {
    Bitmap bitmap;

    public static class Builder extends SharePhoto {
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            // Unlike the SDK, returns this builder.
            return this;
        }
    }
}
