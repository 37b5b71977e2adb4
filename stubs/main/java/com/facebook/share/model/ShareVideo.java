package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's SDK, see the README. */
public class ShareVideo {
    Uri localUrl;

    public static class Builder extends ShareVideo {
        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            // Unlike the SDK, returns this builder.
            return this;
        }
    }
}
