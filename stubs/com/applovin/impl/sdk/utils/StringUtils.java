// Stand-in for the main ad SDK's utilities, the host of the user-engagement SDK (not rebuilt here).
package com.applovin.impl.sdk.utils;

public final class StringUtils {
    public static boolean isValidString(String s) {
        return s != null && !s.isEmpty();
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
