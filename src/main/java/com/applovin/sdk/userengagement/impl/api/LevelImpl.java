/*
 * Mutable level record passed to event tracking. Fixed fields such as id, score and state are
 * boxed so an unset value stays null. Public getters map null to 0 or UNSPECIFIED, while the
 * Internal getters expose the raw null. Free-form custom values live in a bounded,
 * insertion-ordered map guarded by its own lock. Typed setters store those values, and typed
 * getters return one only when its stored class matches exactly. equals and hashCode cover the
 * fixed fields but not the custom values.
 */
package com.applovin.sdk.userengagement.impl.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.impl.sdk.utils.CollectionUtils;
import com.applovin.sdk.userengagement.AppLovinUserEngagementSdk;
import com.applovin.sdk.userengagement.Level;
import com.applovin.sdk.userengagement.impl.Logger;
import com.applovin.sdk.userengagement.impl.Setting;

import java.util.LinkedHashMap;
import java.util.Map;

public class LevelImpl
        implements Level
{
    private final AppLovinUserEngagementSdkImpl         sdk;
    private final Object                           customValuesLock;
    private final LinkedHashMap<String, Object>    customValues;
    private       String                           id;
    private       Double                           experience;
    private       String                           type;
    private       Long                             durationMillis;
    private       Level.State                           state;
    private       Double                           minVictoryScore;
    private       Double                           score;
    private       Double                           maxScore;
    private       Integer                          number;
    public LevelImpl(Context context)
    {
        customValuesLock = new Object();
        // The SDK is looked up from the context at construction; the cast needs getInstance to
        // return this implementation.
        sdk = (AppLovinUserEngagementSdkImpl) AppLovinUserEngagementSdk.getInstance(context);
        // Drops the oldest custom value once the configured limit is exceeded
        customValues = new LinkedHashMap<String, Object>(20)
        {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest)
            {
                // The limit is read from settings on every put, falling back to 20 without an SDK.
                // Since one put evicts at most one entry, a lowered limit shrinks the map by only
                // one entry per insertion. Example: with a limit of 20 and keys k1 to k20 present,
                // putting k21 makes the size 21, so k1 is removed.
                int maxSize = sdk != null ? sdk.get(Setting.lifecycleCacheMaxCount) : 20;
                return size() > maxSize;
            }
        };
    }

    /**
     * Shared by every set overload. An empty or null key is logged and ignored. A null value,
     * possible only through set(String, String), deletes the key instead of storing null. In this
     * insertion-ordered map, re-putting an existing key replaces its value without moving its
     * eviction position.
     */
    private void setCustomValue(String key, Object value)
    {
        if (TextUtils.isEmpty(key))
        {
            Logger.logErrorWithoutThrowable("Level", "Failed to set custom value (" + value + ") for empty key!");
            return;
        }
        synchronized (customValuesLock)
        {
            if (value == null)
            {
                customValues.remove(key);
            }
            else
            {
                customValues.put(key, value);
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this != o)
        {
            if (o instanceof LevelImpl)
            {
                LevelImpl level = (LevelImpl)o;
                // Each field matches when both sides are null, or both are non-null and equal; a
                // null against a value fails. Doubles compare through Double.equals, so 0.0 and
                // -0.0 differ. Custom values are not compared.
                return ((id != null || level.id == null) && (id == null || level.id != null) ? id == null || id.equals(level.id) : false) && ((type != null || level.type == null) && (type == null || level.type != null) ? type == null || type.equals(level.type) : false) && ((number != null || level.number == null) && (number == null || level.number != null) ? number == null || number.equals(level.number) : false) && ((state != null || level.state == null) && (state == null || level.state != null) ? state == null || state.equals(level.state) : false) && ((score != null || level.score == null) && (score == null || level.score != null) ? score == null || score.equals(level.score) : false) && ((maxScore != null || level.maxScore == null) && (maxScore == null || level.maxScore != null) ? maxScore == null || maxScore.equals(level.maxScore) : false) && ((minVictoryScore != null || level.minVictoryScore == null) && (minVictoryScore == null || level.minVictoryScore != null) ? minVictoryScore == null || minVictoryScore.equals(level.minVictoryScore) : false) && ((experience != null || level.experience == null) && (experience == null || level.experience != null) ? experience == null || experience.equals(level.experience) : false) && ((durationMillis != null || level.durationMillis == null) && (durationMillis == null || level.durationMillis != null) ? durationMillis == null || durationMillis.equals(level.durationMillis) : false);
            } else
            {

                return false;
            }
        } else
        {

            return true;
        }
    }

    @Override
    public boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue)
    {
        synchronized (customValuesLock)
        {
            boolean returnValue = defaultValue;
            Object value = customValues.get(key);
            // Only a value stored by set(key, boolean) is returned; anything else under the key
            // yields the default.
            if (value instanceof Boolean)
                returnValue = (Boolean) value;
            return returnValue;
        }
    }

    public Bundle getCustomValues()
    {
        synchronized (customValuesLock)
        {
            // The map is converted inside the lock, so the Bundle is one consistent snapshot.
            return CollectionUtils.toBundle(customValues);
        }
    }

    @Override
    public double getDouble(String key)
    {
        return getDouble(key, 0D);
    }

    @Override
    public double getDouble(String key, double defaultValue)
    {
        synchronized (customValuesLock)
        {
            double returnValue = defaultValue;
            Object value = customValues.get(key);
            // Stored ints and longs are not widened; set(key, 5) leaves an Integer, so
            // getDouble(key) returns the default instead of 5.0.
            if (value instanceof Double)
            {
                returnValue = (Double) value;
            }
            return returnValue;
        }
    }

    @Override
    public long getDurationMillis()
    {
        // An unset duration reads as 0 here; getDurationMillisInternal tells an unset duration
        // apart from a real 0.
        return durationMillis == null ? 0L : durationMillis.longValue();
    }

    public Long getDurationMillisInternal()
    {
        return durationMillis;
    }

    @Override
    public double getExperience()
    {
        return experience == null ? 0D : experience.doubleValue();
    }

    public Double getExperienceInternal()
    {
        return experience;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public int getInt(String key)
    {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue)
    {
        synchronized (customValuesLock)
        {
            int returnValue = defaultValue;
            Object value = customValues.get(key);
            if (value instanceof Integer)
            {
                // A value stored by set(key, long) is a Long, not an Integer, so it yields the
                // default here even when it would fit in an int.
                returnValue = (Integer) value;
            }
            return returnValue;
        }
    }

    @Override
    public long getLong(String key)
    {
        return getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long defaultValue)
    {
        synchronized (customValuesLock)
        {
            Object value = customValues.get(key);
            long returnValue;
            // set(key, 5) stores an Integer, so getLong(key) returns the default rather than 5;
            // only values from set(key, long) are read here.
            if (value instanceof Long){
                returnValue = (Long) value;
            }else{
                returnValue = defaultValue;
            }

            return returnValue;
        }
    }


    @Override
    public double getMaxScore()
    {
        return maxScore == null ? 0D : maxScore.doubleValue();
    }

    public Double getMaxScoreInternal()
    {
        return maxScore;
    }

    @Override
    public double getMinVictoryScore()
    {
        return minVictoryScore == null ? 0D : minVictoryScore.doubleValue();
    }

    public Double getMinVictoryScoreInternal()
    {
        return minVictoryScore;
    }

    @Override
    public int getNumber()
    {
        return number != null ? number.intValue() : 0;
    }

    public Integer getNumberInternal()
    {
        return number;
    }

    @Override
    public double getScore()
    {
        return score != null ? score.doubleValue() : 0;
    }

    public Double getScoreInternal()
    {
        return score;
    }

    @Override
    public Level.State getState()
    {
        // An unset state reads as UNSPECIFIED here but as null from getStateInternal.
        return state != null ? state : State.UNSPECIFIED;
    }

    public Level.State getStateInternal()
    {
        return state;
    }

    @Override
    public String getString(String key)
    {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue)
    {
        synchronized (customValuesLock)
        {
            Object value = customValues.get(key);
            String strRet = defaultValue;
            if (value instanceof String)
            {
                strRet = (String)value;
            }
            return strRet;
        }
    }

    @Override
    public String getType()
    {
        return type;
    }

    @Override
    public int hashCode()
    {
        // Starts from the id hash, then for each later field multiplies by 31 and adds that
        // field's contribution, with int arithmetic wrapping on overflow.
        int result;
        if (id != null)
            result = id.hashCode();
        else
            result = 0;
        // Adding 31 before the first multiply means an unset id contributes 31 * 31 = 961 rather
        // than 0.
        result = (result + 31) * 31;
        if (type != null)
            result += type.hashCode();
        result *= 31;
        if (number != null)
            result += number.intValue();
        result *= 31;
        if (state != null)
            result += state.ordinal();
        result *= 31;
        int temp;
        // Doubles contribute only their truncated int part, so scores of 2.1 and 2.9 both add 2.
        // Levels that equals treats as equal still hash alike.
        if (score != null)
            temp = score.intValue();
        else
            temp = 0;

        result += temp;
        result *= 31;
        if (maxScore != null)
            temp = maxScore.intValue();
        else
            temp = 0;
        result += temp;
        result *= 31;
        if (minVictoryScore != null)
            temp = minVictoryScore.intValue();
        else
            temp = 0;
        result += temp;
        result *= 31;
        if (experience != null)
            temp = experience.intValue();
        else
            temp = 0;
        result += temp;
        result *= 31;
        long timeTemp;
        if (durationMillis != null)
            timeTemp = durationMillis.longValue();
        else
            timeTemp = 0L;
        // The long duration is narrowed to its low 32 bits; for example, 4294967297 ms (2^32 + 1)
        // adds 1.
        result += (int)timeTemp;
        return result;
    }

    public void set(String key, double value)
    {
        setCustomValue(key, value);
    }

    public void set(String key, int value)
    {
        setCustomValue(key, value);
    }

    public void set(String key, long value)
    {
        setCustomValue(key, value);
    }

    public void set(String key, String value)
    {
        setCustomValue(key, value);
    }

    public void set(String key, boolean value)
    {
        setCustomValue(key, value);
    }

    public void setDurationMillis(long durationMillis)
    {
        // Numeric setters box the primitive, so once a numeric field is set it cannot return to
        // null through them.
        this.durationMillis = Long.valueOf(durationMillis);
    }

    public void setExperience(double experience)
    {
        this.experience = Double.valueOf(experience);
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setMaxScore(double maxScore)
    {
        this.maxScore = Double.valueOf(maxScore);
    }

    public void setMinVictoryScore(double minVictoryScore)
    {
        this.minVictoryScore = Double.valueOf(minVictoryScore);
    }

    public void setNumber(int number)
    {
        this.number = Integer.valueOf(number);
    }

    public void setScore(double score)
    {
        this.score = Double.valueOf(score);
    }

    /**
     * Accepts null, which returns the state to unset.
     */
    public void setState(Level.State state)
    {
        this.state = state;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "Level{id='" + id + "', type='" + type + "', number='" + number + "', state='" + state + "', score=" + score + ", maxScore=" + maxScore + ", minVictoryScore=" + minVictoryScore + ", experience=" + experience + ", durationMillis=" + durationMillis + "}";
    }
}
