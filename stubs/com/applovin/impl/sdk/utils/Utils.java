// Stand-in for the main ad SDK's utilities, the host of the user-engagement SDK (not rebuilt
// here): verbose logging is configured by the manifest meta-data "applovin.sdk.verbose_logging".
package com.applovin.impl.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class Utils {
    private static final String VERBOSE_LOGGING_KEY = "applovin.sdk.verbose_logging";
    private static boolean verboseLoggingConfigured;

    public static boolean isVerboseLoggingEnabled(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(VERBOSE_LOGGING_KEY)) {
                verboseLoggingConfigured = true;
                return metaData.getBoolean(VERBOSE_LOGGING_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public static boolean isVerboseLoggingConfigured() {
        return verboseLoggingConfigured;
    }
}
