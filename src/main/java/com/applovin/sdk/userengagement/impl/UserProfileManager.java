package com.applovin.sdk.userengagement.impl;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.impl.sdk.utils.CollectionUtils;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.api.UserProfileImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom values live in their own SharedPreferences file. customKeys holds their keys, oldest
 * first, and numericKeys marks the keys whose value was set as a double.
 */
public class UserProfileManager
{

    private final Object lock = new Object();
    private final UserProfileImpl profile;
    private final SharedPreferences prefs;
    private final AppLovinUserEngagementSdkImpl sdk;
    private final List<String> customKeys;
    private final List<String> numericKeys;

    public UserProfileManager(AppLovinUserEngagementSdkImpl appLovinuserengagementsdkimpl)
    {
        sdk = appLovinuserengagementsdkimpl;
        profile = new UserProfileImpl(this);
        prefs = appLovinuserengagementsdkimpl.getApplicationContext().getSharedPreferences("com.applovin.sdk.userengagement.impl.profile.customvalues", 0);
        // Both key lists are restored from stored settings, so insertion order and numeric marks
        // survive restarts.
        String s = appLovinuserengagementsdkimpl.get(UserEngagementKey.customOrderKeys, "");
        customKeys = new ArrayList<>(CollectionUtils.explode(s));
        s = appLovinuserengagementsdkimpl.get(UserEngagementKey.customDoubleKeys, "");
        numericKeys = new ArrayList<>(CollectionUtils.explode(s));
        appLovinuserengagementsdkimpl.getLogger().debug("UserProfile", "Loading user profile..");
        appLovinuserengagementsdkimpl.getLogger().debug("UserProfile", (new StringBuilder()).append("max level: ").append(getMaxLevel()).toString());
        appLovinuserengagementsdkimpl.getLogger().debug("UserProfile", (new StringBuilder()).append("total score: ").append(getTotalScore()).toString());
        appLovinuserengagementsdkimpl.getLogger().debug("UserProfile", (new StringBuilder()).append("total experience: ").append(getTotalExperience()).toString());
        appLovinuserengagementsdkimpl.getLogger().debug("UserProfile", (new StringBuilder()).append("custom values: ").append(getCustomValues()).toString());
    }

    private void putCustomEntry(String s, Object obj)
    {
        sdk.getLogger().debug("UserProfile", (new StringBuilder()).append("setCustomEntry(value=").append(obj).append(", key=").append(s).append(")").toString());
        // A null value, such as a null string, removes the key rather than storing it.
        if (obj == null)
        {
            removeCustomValue(s);
            return;
        }
        synchronized (lock)
        {
            // Overwriting an existing key keeps its original position, so rewriting a key does not
            // protect it from eviction.
            if (customKeys.contains(s))
            {
                sdk.put(s, obj, prefs);
                // A key whose value turns to or from a double is marked or unmarked as numeric
                if (numericKeys.contains(s) == (obj instanceof Double))
                {
                    return;
                }
                if (!numericKeys.remove(s))
                {
                    numericKeys.add(s);
                }
            } else
            {
                sdk.put(s, obj, prefs);
                customKeys.add(s);
                if (obj instanceof Double)
                {
                    numericKeys.add(s);
                }
                // Example: with a limit of 3 and keys [a, b, c], adding d gives 4 keys, so 4 - 3 =
                // 1 key is dropped. a is removed from prefs and from both lists.
                int i = sdk.getSettingsManager().get(Setting.userCacheMaxCount).intValue();
                // Evict the oldest keys once the cache limit is exceeded
                if (customKeys.size() > i)
                {
                    int j = customKeys.size() - i;
                    for (int k = 0; k < j; k++)
                    {
                        String s1 = customKeys.remove(0);
                        sdk.remove(s1, prefs);
                        numericKeys.remove(s1);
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
        String s = CollectionUtils.implode(list, list.size());
        sdk.put(UserEngagementKey.customOrderKeys, s);
    }

    private void saveNumericKeys(List<String> list)
    {
        String s = CollectionUtils.implode(list, list.size());
        sdk.put(UserEngagementKey.customDoubleKeys, s);
    }

    public UserProfileImpl getProfile()
    {
        return profile;
    }

    public void setTotalScore(double d)
    {
        sdk.put(UserEngagementKey.totalScore, Double.valueOf(d));
    }

    public void setMaxLevel(int i)
    {
        sdk.put(UserEngagementKey.maxLevel, Integer.valueOf(i));
    }

    /**
     * Removing a key that was never set still rewrites both stored key lists.
     */
    public void removeCustomValue(String s)
    {
        sdk.getLogger().debug("UserProfile", (new StringBuilder()).append("removeCustomValue(key=").append(s).append(")").toString());
        synchronized (lock)
        {
            sdk.remove(s, prefs);
            customKeys.remove(s);
            saveCustomKeys(customKeys);
            numericKeys.remove(s);
            saveNumericKeys(numericKeys);
        }
    }

    public void setCustomValue(String s, double d)
    {
        putCustomEntry(s, Double.valueOf(d));
    }

    public void setCustomValue(String s, int i)
    {
        putCustomEntry(s, Integer.valueOf(i));
    }

    public void setCustomValue(String s, String s1)
    {
        // Strings are trimmed before storing, so " x " is saved as "x".
        Object obj = s1;
        if (s1 != null)
        {
            obj = s1.trim();
        }
        putCustomEntry(s, obj);
    }

    public void setCustomValue(String s, boolean flag)
    {
        putCustomEntry(s, Boolean.valueOf(flag));
    }

    public Bundle getCustomValues()
    {
        synchronized (lock)
        {
            // The getAll() result is copied, because the returned map must not be modified and
            // entries are rewritten below.
            Map<String, Object> map = new HashMap<>(prefs.getAll());
            // Doubles are stored as their raw long bits
            for (Map.Entry<String, Object> entry : map.entrySet())
            {
                if (numericKeys.contains(entry.getKey()))
                {
                    Object obj1 = entry.getValue();
                    // Only Long values under keys marked numeric are converted. Integers and other
                    // types are returned unchanged.
                    if (obj1 instanceof Long)
                    {
                        entry.setValue(Double.valueOf(Double.longBitsToDouble(((Long)obj1).longValue())));
                    }
                }
            }
            return CollectionUtils.toBundle(map);
        }
    }

    public void setTotalExperience(double d)
    {
        sdk.put(UserEngagementKey.totalExperience, Double.valueOf(d));
    }

    /**
     * This returns null until a max level has been set.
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
