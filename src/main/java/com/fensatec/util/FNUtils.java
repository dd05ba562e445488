package com.fensatec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fensatec.FNContext;

public class FNUtils {
    /**
     * The overseas build is the one whose FN_CGI_PREFIX names the overseas domain. A null context
     * stands for the game's application context.
     */
    public static boolean IsOverseas(Context context) {
        if (context == null) {
            context = FNContext.getInstance().getApplicationContext();
        }
        String cgiPrefix = context == null ? null : getApplicationMetaData(context, "FN_CGI_PREFIX");
        return cgiPrefix != null && cgiPrefix.contains(".gamestudio.example");
    }

    /**
     * The string meta-data value of the application's manifest, or null when it is absent.
     */
    public static String getApplicationMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
