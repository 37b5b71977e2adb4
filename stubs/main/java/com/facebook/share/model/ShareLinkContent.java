package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's SDK, see the README. */
public class ShareLinkContent extends ShareContent {
    Uri contentUrl;
    String quote;

    public static class Builder extends ShareLinkContent {
        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            // Unlike the SDK, build hands back the builder itself.
            return this;
        }
    }
}
