// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the Messenger dialog shows
// only where the Messenger app (com.facebook.orca) is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity, 64208);
    }

    public static boolean canShow(Class<ShareLinkContent> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean canShow(ShareLinkContent content) {
        return canShow(ShareLinkContent.class);
    }

    @Override
    public void show(ShareLinkContent content) {
        if (!canShow(content)) {
            throw new FacebookException("Messenger is not installed");
        }
        super.show(content);
    }
}
