// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, this stub has no ShareContent base and is not Parcelable.
 */
public final class ShareLinkContent {
    private final Uri contentUrl;
    private final String pageId;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        pageId = builder.pageId;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getPageId() {
        return pageId;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String pageId;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
