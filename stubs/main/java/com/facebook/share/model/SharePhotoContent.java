package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Facebook's SDK, see the README. */
public class SharePhotoContent extends ShareContent {
    final List<SharePhoto> photos = new ArrayList<>();

    public static class Builder extends SharePhotoContent {
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            // Unlike the SDK, returns this builder itself.
            return this;
        }
    }
}
