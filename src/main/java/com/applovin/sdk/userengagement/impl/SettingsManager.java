/*
 * Holds each setting's override in a name-keyed map and falls back to the setting's default when
 * no entry exists. The constructor fills the map from the preferences file. applyRemoteSettings
 * converts incoming JSON values to each default's type before storing them, and persistSettings
 * writes the whole map back. updateSettings runs those two in that order. Map access after
 * construction goes through lock, and each walk over Setting.getAllSettings() synchronizes on that
 * collection.
 */
package com.applovin.sdk.userengagement.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.impl.sdk.utils.CollectionUtils;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Setting values by name: remote values over the defaults, kept in their own SharedPreferences
 * file so they hold across restarts. Built before the storage manager, so it reads and writes its
 * file itself.
 */
public class SettingsManager
{
    /**
     * Guards values for every read and write made after the constructor returns.
     */
    private final Object lock = new Object();
    /**
     * Keyed by setting name. Holds only values that were stored or received, so a missing name
     * means "use the default".
     */
    private final Map<String, Object> values = new HashMap<>();
    private final SharedPreferences prefs;

    public SettingsManager(AppLovinUserEngagementSdkImpl sdk)
    {
        // A private file used by this class alone, so its keys are exactly the setting names.
        prefs = sdk.getApplicationContext().getSharedPreferences("com.applovin.sdk.userengagement.settings", Context.MODE_PRIVATE);
        Collection<Setting<?>> all = Setting.getAllSettings();
        // Locks the shared settings collection while iterating, the same way applyRemoteSettings
        // does.
        synchronized (all)
        {
            for (Setting<?> setting : all)
            {
                Object defaultValue = setting.getDefaultValue();
                // The default's runtime class decides how the stored value is read, so every
                // setting needs a non-null default here. The null fallback means a name with
                // nothing stored adds no map entry.
                Object stored = SharedPreferencesManager.readValue(setting.getName(), null, defaultValue.getClass(), prefs);
                if (stored != null)
                {
                    values.put(setting.getName(), stored);
                }
            }
        }
    }

    public <T> T getSetting(Setting<T> setting)
    {
        synchronized (lock)
        {
            Object value = values.get(setting.getName());
            // Casts a stored or remote value to the setting's type; with no entry, the default is
            // returned.
            return value != null ? setting.castValue(value) : setting.getDefaultValue();
        }
    }

    public <T> T get(Setting<T> setting)
    {
        return getSetting(setting);
    }

    public List<String> getSettingList(Setting<String> setting)
    {
        return CollectionUtils.explode(getSetting(setting));
    }

    /**
     * Takes the value of every known setting present in the JSON, converted to the setting's type;
     * a value that does not convert is logged and skipped.
     */
    public void applyRemoteSettings(JSONObject settings)
    {
        if (settings == null)
        {
            return;
        }
        Collection<Setting<?>> all = Setting.getAllSettings();
        synchronized (all)
        {
            for (Setting<?> setting : all)
            {
                // opt gives null for a missing key, and JSONObject.NULL stands for an explicit
                // JSON null. Both are skipped, so the previous value stays.
                Object value = settings.opt(setting.getName());
                if (value == null || value == JSONObject.NULL)
                {
                    continue;
                }
                try
                {
                    // Failed conversions land in the catch below. That includes
                    // NumberFormatException from Integer.valueOf and similar calls, since it is a
                    // subclass of IllegalArgumentException.
                    Object converted = convert(value, setting.getDefaultValue());
                    // The lock is taken per setting, so a reader on another thread can see some
                    // values of this JSON applied and others not yet.
                    synchronized (lock)
                    {
                        values.put(setting.getName(), converted);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    Logger.logError("SettingsManager", "Invalid value for setting " + setting.getName() + ": " + value, e);
                }
            }
        }
    }

    /**
     * Writes every map entry, including values first loaded from disk, and never removes a key
     * from the file.
     */
    public void persistSettings()
    {
        SharedPreferences.Editor editor = prefs.edit();
        synchronized (lock)
        {
            for (Map.Entry<String, Object> entry : values.entrySet())
            {
                SharedPreferencesManager.writeValue(entry.getKey(), entry.getValue(), prefs, editor);
            }
        }
        // apply() queues the disk write asynchronously and does not report failure.
        editor.apply();
    }

    /**
     * Settings carried by a reply: applied, then kept.
     */
    public void updateSettings(JSONObject settings)
    {
        applyRemoteSettings(settings);
        persistSettings();
    }

    /**
     * The target type comes from the default value. For example, default 7 with "42" gives Integer
     * 42, and default 7 with 3.9 gives 3, because intValue truncates.
     */
    private static Object convert(Object value, Object defaultValue)
    {
        String text = String.valueOf(value);
        if (defaultValue instanceof Boolean)
        {
            if (value instanceof Boolean)
            {
                return value;
            }
            if (value instanceof Number)
            {
                // Any number whose integer part is non-zero becomes true; 0.5 truncates to 0 and
                // becomes false.
                return ((Number) value).intValue() != 0;
            }
            // Only the words true and false are accepted, in any case; text like "yes" throws.
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))
            {
                return Boolean.valueOf(text);
            }
            throw new IllegalArgumentException("not a boolean");
        }
        if (defaultValue instanceof Integer)
        {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
        }
        if (defaultValue instanceof Long)
        {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
        }
        if (defaultValue instanceof Float)
        {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
        }
        // Any other default type keeps the text form. A JSON array value, for instance, is stored
        // as its JSON string.
        return text;
    }
}
