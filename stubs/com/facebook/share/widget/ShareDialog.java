// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the share dialog, which
// can always show (the web fallback); its result carries a "post_id" extra.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.PlatformDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends PlatformDialog<ShareLinkContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        this(activity, 64207);
    }

    protected ShareDialog(Activity activity, int requestCode) {
        super(activity, requestCode);
    }

    public static boolean canShow(Class<ShareLinkContent> contentType) {
        return true;
    }

    @Override
    protected void putContent(ShareLinkContent content, Intent intent) {
        intent.putExtra("link", String.valueOf(content.getContentUrl()));
        intent.putExtra("page_id", content.getPageId());
    }

    @Override
    protected Sharer.Result parseResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
