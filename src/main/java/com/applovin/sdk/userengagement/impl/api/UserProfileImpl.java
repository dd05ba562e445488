/*
 * Exposes a user profile by delegating every read and write to a UserProfileManager. Missing
 * numeric values surface as zero instead of null, and custom values are set and removed by key
 * through the manager.
 */
package com.applovin.sdk.userengagement.impl.api;

import com.applovin.sdk.userengagement.UserProfile;
import com.applovin.sdk.userengagement.impl.UserProfileManager;

public class UserProfileImpl implements UserProfile
{
    private UserProfileManager profileData;

    public UserProfileImpl(UserProfileManager profileData)
    {
        this.profileData = profileData;
    }

    @Override
    public int getMaxLevel()
    {
        // The manager returns a boxed value that may be null. Null maps to 0, so callers cannot
        // tell an unset level from a level of 0.
        return ( profileData.getMaxLevel() != null ) ? profileData.getMaxLevel() : 0;
    }

    @Override
    public double getTotalExperience()
    {
        // Null maps to 0.0 in the same way as getMaxLevel.
        return ( profileData.getTotalExperience() != null ) ? profileData.getTotalExperience() : 0d;
    }

    @Override
    public double getTotalScore()
    {
        // Null maps to 0.0 as well, and getMaxLevel is called twice, once to test and once to
        // unbox.
        return ( profileData.getTotalScore() != null ) ? profileData.getTotalScore() : 0d;
    }

    @Override
    public void remove(final String key)
    {
        // Removal goes through removeCustomValue. All the typed set overloads below write through
        // setCustomValue.
        profileData.removeCustomValue( key );
    }

    @Override
    public void set(final String key, final double value)
    {
        profileData.setCustomValue( key, value );
    }

    @Override
    public void set(final String key, final int value)
    {
        profileData.setCustomValue( key, value );
    }

    @Override
    public void set(final String key, final String value)
    {
        profileData.setCustomValue( key, value );
    }

    @Override
    public void set(final String key, final boolean value)
    {
        profileData.setCustomValue( key, value );
    }

    @Override
    public void setMaxLevel(final int maxLevel)
    {
        profileData.setMaxLevel( maxLevel );
    }

    @Override
    public void setTotalExperience(final double totalExperience)
    {
        profileData.setTotalExperience( totalExperience );
    }

    @Override
    public void setTotalScore(final double totalScore)
    {
        profileData.setTotalScore( totalScore );
    }

    @Override
    public String toString()
    {
        // Custom values are read straight from the manager, while the three totals go through the
        // getters, so null totals print as zeros.
        return "UserProfile{" +
                "maxLevel=" + getMaxLevel() +
                ", totalScore=" + getTotalScore() +
                ", totalExperience=" + getTotalExperience() +
                ", customValues=" + profileData.getCustomValues() +
                "}";
    }
}
