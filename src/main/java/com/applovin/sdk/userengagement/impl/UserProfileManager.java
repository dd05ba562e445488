/*
 * Keeps the user profile. Fixed stats such as max level, total score and total experience go
 * through the SDK's key store, while named custom values live in a private SharedPreferences file.
 * Two ordered key lists mirror that file: customKeys holds keys in insertion order for eviction,
 * and numericKeys holds keys whose values are stored as doubles. Both lists are saved back through
 * the SDK store as imploded strings after each change. One lock covers the file and both lists, so
 * the setters and getCustomValues see them consistent.
 */
package com.applovin.sdk.userengagement.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.impl.sdk.utils.CollectionUtils;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.api.UserProfileImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileManager
{

    private final Object lock = new Object();
    private final UserProfileImpl profile;
    private final SharedPreferences prefs;
    private final AppLovinUserEngagementSdkImpl sdk;
    /**
     * Ordered oldest first, so index 0 is the next key evicted when the cache limit is passed.
     */
    private final List<String> customKeys;
    /**
     * Keys whose stored value is a double and must be converted back when read.
     */
    private final List<String> numericKeys;

    public UserProfileManager(AppLovinUserEngagementSdkImpl sdk)
    {
        this.sdk = sdk;
        profile = new UserProfileImpl(this);
        prefs = sdk.getApplicationContext().getSharedPreferences("com.applovin.sdk.userengagement.impl.profile.customvalues", Context.MODE_PRIVATE);
        // Restores both lists from the SDK store, using an empty string when nothing was saved
        // yet. The constructor then logs current values, so the lists must be filled first.
        customKeys = new ArrayList<>(CollectionUtils.explode(sdk.get(UserEngagementKey.customOrderKeys, "")));
        numericKeys = new ArrayList<>(CollectionUtils.explode(sdk.get(UserEngagementKey.customDoubleKeys, "")));
        sdk.getLogger().debug("UserProfile", "Loading user profile..");
        sdk.getLogger().debug("UserProfile", "max level: " + getMaxLevel());
        sdk.getLogger().debug("UserProfile", "total score: " + getTotalScore());
        sdk.getLogger().debug("UserProfile", "total experience: " + getTotalExperience());
        sdk.getLogger().debug("UserProfile", "custom values: " + getCustomValues());
    }

    /**
     * A null value removes the key entirely. An existing key keeps its place in the eviction order
     * when rewritten, while a new key is appended and may push the oldest key out.
     */
    private void putCustomEntry(String key, Object value)
    {
        sdk.getLogger().debug("UserProfile", "setCustomEntry(value=" + value + ", key=" + key + ")");
        if (value == null)
        {
            removeCustomValue(key);
            return;
        }
        synchronized (lock)
        {
            if (customKeys.contains(key))
            {
                sdk.put(key, value, prefs);
                // A key whose value turns to or from a double is marked or unmarked as numeric
                if (numericKeys.contains(key) == (value instanceof Double))
                {
                    return;
                }
                // remove returns false only when the key was not numeric, so this pair toggles the
                // mark. A numeric key rewritten with an int is unmarked, and a plain key rewritten
                // with a double is marked.
                if (!numericKeys.remove(key))
                {
                    numericKeys.add(key);
                }
            } else
            {
                sdk.put(key, value, prefs);
                customKeys.add(key);
                if (value instanceof Double)
                {
                    numericKeys.add(key);
                }
                int maxCount = sdk.getSettingsManager().get(Setting.userCacheMaxCount);
                // Evict the oldest keys once the cache limit is exceeded
                if (customKeys.size() > maxCount)
                {
                    // Example: with a limit of 3 and keys a, b and c, adding d gives size 4 and
                    // excess 1, so a is removed from the file and from both lists.
                    int excess = customKeys.size() - maxCount;
                    for (int i = 0; i < excess; i++)
                    {
                        String evictedKey = customKeys.remove(0);
                        sdk.remove(evictedKey, prefs);
                        numericKeys.remove(evictedKey);
                    }
                }
                saveCustomKeys(customKeys);
            }
            // Also reached when an existing key's numeric mark changes. The early return above skips
            // this save when numericKeys did not change.
            saveNumericKeys(numericKeys);
        }
    }

    private void saveCustomKeys(List<String> list)
    {
        sdk.put(UserEngagementKey.customOrderKeys, CollectionUtils.implode(list, list.size()));
    }

    private void saveNumericKeys(List<String> list)
    {
        sdk.put(UserEngagementKey.customDoubleKeys, CollectionUtils.implode(list, list.size()));
    }

    public UserProfileImpl getProfile()
    {
        return profile;
    }

    public void setTotalScore(double totalScore)
    {
        sdk.put(UserEngagementKey.totalScore, totalScore);
    }

    public void setMaxLevel(int maxLevel)
    {
        sdk.put(UserEngagementKey.maxLevel, maxLevel);
    }

    public void removeCustomValue(String key)
    {
        sdk.getLogger().debug("UserProfile", "removeCustomValue(key=" + key + ")");
        synchronized (lock)
        {
            sdk.remove(key, prefs);
            customKeys.remove(key);
            saveCustomKeys(customKeys);
            numericKeys.remove(key);
            saveNumericKeys(numericKeys);
        }
    }

    public void setCustomValue(String key, double value)
    {
        putCustomEntry(key, value);
    }

    public void setCustomValue(String key, int value)
    {
        putCustomEntry(key, value);
    }

    /**
     * Strings are trimmed before storage, and a null string removes the key.
     */
    public void setCustomValue(String key, String value)
    {
        String trimmed = value;
        if (value != null)
        {
            trimmed = value.trim();
        }
        putCustomEntry(key, trimmed);
    }

    public void setCustomValue(String key, boolean value)
    {
        putCustomEntry(key, value);
    }

    public Bundle getCustomValues()
    {
        synchronized (lock)
        {
            // Copies the file's entries so the double conversion does not touch the map returned
            // by the preferences.
            Map<String, Object> map = new HashMap<>(prefs.getAll());
            // Doubles are stored as their raw long bits
            for (Map.Entry<String, Object> entry : map.entrySet())
            {
                if (numericKeys.contains(entry.getKey()))
                {
                    Object value = entry.getValue();
                    if (value instanceof Long)
                    {
                        entry.setValue(Double.longBitsToDouble((Long) value));
                    }
                }
            }
            return CollectionUtils.toBundle(map);
        }
    }

    public void setTotalExperience(double totalExperience)
    {
        sdk.put(UserEngagementKey.totalExperience, totalExperience);
    }

    /**
     * Null when no value was saved yet, which is why this getter and the two below return boxed
     * types.
     */
    public Integer getMaxLevel()
    {
        return sdk.get(UserEngagementKey.maxLevel, null);
    }

    public Double getTotalScore()
    {
        return sdk.get(UserEngagementKey.totalScore, null);
    }

    public Double getTotalExperience()
    {
        return sdk.get(UserEngagementKey.totalExperience, null);
    }
}
