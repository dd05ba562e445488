// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): App Links data read from an
// intent's "al_applink_data" bundle ("target_url"), and a deferred link that exists only where
// setDeferredTargetUri gave one (what the Facebook server would answer for this install).
package com.facebook.applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class AppLinkData {
    private static Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    public static AppLinkData createFromAlApplinkData(Intent intent) {
        Bundle applinkData = intent.getBundleExtra("al_applink_data");
        if (applinkData == null || applinkData.getString("target_url") == null) {
            return null;
        }
        return new AppLinkData(Uri.parse(applinkData.getString("target_url")));
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(deferredTargetUri == null ? null : new AppLinkData(deferredTargetUri));
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
