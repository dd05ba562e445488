// Stand-in for the main ad SDK's utilities, the host of the user-engagement SDK (not rebuilt
// here): lists kept as comma-separated text, and maps turned into bundles.
package com.applovin.impl.sdk.utils;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {
    public static List<String> explode(String text) {
        if (!StringUtils.isValidString(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(",")));
    }

    public static String implode(List<String> list, int limit) {
        return String.join(",", list.subList(0, Math.min(limit, list.size())));
    }

    public static Bundle toBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            BundleUtils.put(entry.getKey(), entry.getValue(), bundle);
        }
        return bundle;
    }
}
