package com.facebook.share.model;

/** Stand-in for Facebook's SDK, see the README. */
public class ShareVideoContent extends ShareContent {
    ShareVideo video;

    public static class Builder extends ShareVideoContent {
        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            // Unlike the SDK, returns this builder.
            return this;
        }
    }
}
