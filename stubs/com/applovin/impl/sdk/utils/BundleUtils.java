// Stand-in for the main ad SDK's utilities, the host of the user-engagement SDK (not rebuilt
// here): typed puts that skip null values, lenient reads, and bundles turned into JSON (nested
// bundles become objects, lists and arrays become arrays).
package com.applovin.impl.sdk.utils;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BundleUtils {
    public static void putInt(String key, Integer value, Bundle bundle) {
        put(key, value, bundle);
    }

    public static void putLong(String key, Long value, Bundle bundle) {
        put(key, value, bundle);
    }

    public static void putDouble(String key, Double value, Bundle bundle) {
        put(key, value, bundle);
    }

    public static void putString(String key, String value, Bundle bundle) {
        put(key, value, bundle);
    }

    public static long getLong(String key, Bundle bundle) {
        Object value = bundle.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static String getString(String key, Bundle bundle) {
        Object value = bundle.get(key);
        return value == null ? null : value.toString();
    }

    public static boolean containsAtLeastOneKey(Collection<String> keys, Bundle bundle) {
        for (String key : keys) {
            if (bundle.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        try {
            for (String key : bundle.keySet()) {
                json.put(key, toJson(bundle.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Bundle) {
            return toJSONObject((Bundle) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    static void put(String key, Object value, Bundle bundle) {
        if (value == null) {
            return;
        }
        if (value instanceof Bundle) {
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof ArrayList) {
            bundle.putSerializable(key, (ArrayList<?>) value);
        } else {
            bundle.putString(key, value.toString());
        }
    }
}
