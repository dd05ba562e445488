package com.applovin.sdk.userengagement;

/**
 * User profile with permanent in-game achievements.
 */
public interface UserProfile
{
    /**
     * Gets the total experience points a user has earned.
     *
     * @return The experience points.
     */
    double getTotalExperience();

    /**
     * Sets total experience points a user had earned.
     *
     * @param xp Total experience points.
     */
    void setTotalExperience(double xp);

    /**
     * Gets the total score a user had achieved.
     *
     * @return The total score.
     */
    double getTotalScore();

    /**
     * Sets total score a user had achieved.
     *
     * @param score Total score.
     */
    void setTotalScore(double score);

    /**
     * Gets the max level a user had reached.
     *
     * @return The maximum level in-game.
     */
    int getMaxLevel();

    /**
     * Sets max level a user had reached.
     *
     * @param level The maximum level in-game.
     */
    void setMaxLevel(int level);

    //region Custom Attributes

    /**
     * Associates a {@link Double} value with the given {@code key}.
     *
     * @param key   Key to set value for.
     * @param value Value to associate with {@code key}.
     */
    void set(String key, double value);

    /**
     * Associates a {@link Integer} value with the given {@code key}.
     *
     * @param key   Key to set value for.
     * @param value Value to associate with {@code key}.
     */
    void set(String key, int value);

    /**
     * Associates a {@link Boolean} value with the given {@code key}.
     *
     * @param key   Key to set value for.
     * @param value Value to associate with {@code key}.
     */
    void set(String key, boolean value);

    /**
     * Associates a {@link String} value with the given {@code key}.
     *
     * @param key   Key to set value for.
     * @param value Value to associate with {@code key}.
     */
    void set(String key, String value);

    /**
     * Removes value with the given {@code key}.
     *
     * @param key Key to remove from context.
     */
    void remove(String key);

    //endregion
}
