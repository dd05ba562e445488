/*
 * Reads and writes typed values in a private shared preferences file, either the default one
 * opened in the constructor or a caller-supplied SharedPreferences. Reads go through readValue,
 * which picks a getter from the requested type; writes go through writeValue, which picks a putter
 * from the value's runtime type and then hands the editor to applyEditor. Doubles have no native
 * preference type, so both sides store them as the raw long bits of the double. The static sdk
 * field is set by the constructor, so applyEditor needs a manager to have been created first.
 */
package com.applovin.sdk.userengagement.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import java.util.Set;

/**
 * A convenience class for shared preferences operations.
 */
public final class SharedPreferencesManager {
    /**
     * Static and shared by all instances; each construction replaces it with the newest sdk.
     */
    private static AppLovinUserEngagementSdkImpl sdk;
    private final SharedPreferences preferences;

    public SharedPreferencesManager(AppLovinUserEngagementSdkImpl _sdk) {
        sdk = _sdk;
        preferences = sdk.getApplicationContext().getSharedPreferences("com.applovin.sdk.userengagement", Context.MODE_PRIVATE);
    }

    public static <T> T readValue(String key, T defaultValue, Class type, SharedPreferences sp) {
        // Disk reads are permitted on the current thread during the read, and the old policy is
        // restored in the finally block even on the early return.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

        try {
            //
            // If key doesn't exist, return immediately
            //
            if (!sp.contains(key)) return defaultValue;

            Object object = null;

            if (Boolean.class.equals(type)) {
                object = defaultValue != null ? sp.getBoolean(key, (Boolean) defaultValue) : sp.getBoolean(key, false);
            } else if (Float.class.equals(type)) {
                object = defaultValue != null ? sp.getFloat(key, (Float) defaultValue) : sp.getFloat(key, 0);
            } else if (Integer.class.equals(type)) {
                // A Long default is narrowed with intValue for an Integer read, and the Long
                // branch below widens an Integer default the same way.
                object = defaultValue != null ? sp.getInt(key, defaultValue.getClass().equals(Long.class) ? ((Long) defaultValue).intValue() : (Integer) defaultValue) : sp.getInt(key, 0);
            } else if (Long.class.equals(type)) {
                object = defaultValue != null ? sp.getLong(key, defaultValue.getClass().equals(Integer.class) ? ((Integer) defaultValue).longValue() : (Long) defaultValue) : sp.getLong(key, 0);
            } else if (Double.class.equals(type)) {
                // Pairs with writeValue's Double branch: the stored long is turned back into a
                // double bit for bit, so 1.5 written reads back as 1.5.
                object = (defaultValue != null)
                        ? Double.longBitsToDouble(sp.getLong(key, Double.doubleToRawLongBits((Double) defaultValue)))
                        : Double.longBitsToDouble(sp.getLong(key, 0));
            } else if (String.class.equals(type)) {
                object = sp.getString(key, (String) defaultValue);
            } else if (Set.class.isAssignableFrom(type)) {
                object = sp.getStringSet(key, (Set<String>) defaultValue);
            } else {
                // Unknown types skip the store and return the default.
                object = defaultValue;
            }

            if (object != null) {
                // A found value is cast to the requested class; a mismatch here or in a getter
                // throws, is caught below, and yields the default.
                return ((T) type.cast(object));
            } else {
                return defaultValue;
            }
        } catch (Throwable th) {
            Logger.logError("SharedPreferencesManager", "Error getting value for key: " + key, th);
            return defaultValue;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    @SuppressWarnings("unchecked")
    private static void applyEditor(final SharedPreferences.Editor editor) {
        try {
            // On the main thread the commit is handed to the task manager when one exists,
            // otherwise apply writes asynchronously; off the main thread commit writes
            // synchronously.
            if (UserEngagementUtils.isMainThread()) {
                if (sdk.getTaskManager() != null) {
                    sdk.getTaskManager().submit(new RunnableTask(sdk, true, () -> editor.commit()), TaskManager.ExecutionThread.MAIN);
                } else {
                    editor.apply();
                }
            } else {
                editor.commit();
            }
        } catch (Throwable th) {
            Logger.logError("SharedPreferencesManager", "Unable to apply changes", th);
        }
    }

    public static <T> void writeValue(final String key, final T value, final SharedPreferences sp, SharedPreferences.Editor editor) {
        // A caller-supplied editor means the caller batches changes and commits them; only an
        // editor created here is applied.
        boolean shouldCommit = editor != null;
        if (!shouldCommit) editor = sp.edit();

        boolean commit = true;
        // A null value removes the key instead of storing anything.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            editor.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, ((Set<String>) value));
        } else {
            Logger.logErrorWithoutThrowable("SharedPreferencesManager", "Unable to put default value of invalid type: " + value);
            // Unsupported types are logged and nothing is applied.
            commit = false;
        }

        if (commit && !shouldCommit) {
            applyEditor(editor);
        }
    }

    public void clearAll(SharedPreferences sp) {
        applyEditor(sp.edit().clear());
    }

    public <T> void removeKey(UserEngagementKey<T> key) {
        removeValue(key.getName());
    }

    public <T> void writeKeyValueDefault(UserEngagementKey<T> key, T value) {
        writeKeyValueWithPreferences(key, value, preferences);
    }

    public <T> void writeKeyValueWithPreferences(UserEngagementKey<T> key, T value, SharedPreferences sp) {
        writeValueWithPreferences(key.getName(), value, sp);
    }

    public void removeValue(String key) {
        removeValueWithPreferences(key, preferences);
    }

    public void removeValueWithPreferences(String key, SharedPreferences sp) {
        applyEditor(sp.edit().remove(key));
    }

    public <T> void writeValueWithEditor(String key, T value, SharedPreferences.Editor editor) {
        // The preferences argument is null here; writeValue only uses it when no editor is given.
        writeValue(key, value, null, editor);
    }

    public <T> void writeValueWithPreferences(String key, T value, SharedPreferences sp) {
        writeValue(key, value, sp, null);
    }

    public <T> T readKeyValue(UserEngagementKey<T> key, T defaultValue) {
        return readKeyValueWithPreferences(key, defaultValue, preferences);
    }

    public <T> T readKeyValueWithPreferences(UserEngagementKey<T> key, T defaultValue, SharedPreferences sp) {
        return readValue(key.getName(), defaultValue, key.getType(), sp);
    }
}
