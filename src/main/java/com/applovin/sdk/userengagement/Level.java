package com.applovin.sdk.userengagement;

import android.content.Context;

import com.applovin.sdk.userengagement.impl.api.LevelImpl;

/**
 * Describes a level data and its attributes.
 */
public interface Level
{
    //region Attributes

    /**
     * Gets level ID.
     *
     * @return Level ID of this instance.
     */
    String getId();

    /**
     * Gets level type.
     *
     * @return Level type of this instance.
     */
    String getType();

    /**
     * Gets level number.
     *
     * @return Level number of this instance.
     */
    int getNumber();

    /**
     * Gets level state.
     *
     * @return Level state of this instance.
     */
    State getState();

    /**
     * Gets level score.
     *
     * @return Level score of this instance.
     */
    double getScore();

    /**
     * Gets level maximum score.
     *
     * @return Maximum level score of this instance.
     */
    double getMaxScore();

    /**
     * Gets minimum victory score required to successfully complete level.
     *
     * @return Victory score of this instance.
     */
    double getMinVictoryScore();

    /**
     * Gets amount of experience earned as a result of completing this level.
     *
     * @return Experience gained for completing this level.
     */
    double getExperience();

    /**
     * Gets level completion duration in milliseconds.
     *
     * @return Level completion duration.
     */
    long getDurationMillis();

    //endregion

    //region Context Attributes

    /**
     * Returns an associated double with the given {@code key}, or {@code 0.0d} if no such parameter exists.
     *
     * @param key Key to fetch associated value for.
     *
     * @return Double value for {@code key} or {@code 0.0d} if nothing was found.
     */
    double getDouble(String key);

    /**
     * Returns an associated double with the given {@code key}, or {@code defaultValue} if no such parameter
     * exists.
     *
     * @param key          Key to fetch associated value for.
     * @param defaultValue Default value to return if nothing was found with key given.
     *
     * @return Double value for {@code key} or {@code defaultValue} if nothing was found.
     */
    double getDouble(String key, double defaultValue);

    /**
     * Returns an associated int with the given {@code key}, or {@code 0} if no such parameter exists.
     *
     * @param key Key to fetch associated value for.
     *
     * @return Int value for {@code key} or {@code 0} if nothing was found.
     */
    int getInt(String key);

    /**
     * Returns an associated int with the given {@code key}, or {@code defaultValue} if no such parameter exists.
     *
     * @param key          Key to fetch associated value for.
     * @param defaultValue Default value to return if nothing was found with key given.
     *
     * @return Int value for {@code key} or {@code defaultValue} if nothing was found.
     */
    int getInt(String key, int defaultValue);

    /**
     * Returns an associated long with the given {@code key}, or {@code 0L} if no such parameter exists.
     *
     * @param key Key to fetch associated value for.
     *
     * @return Long value for {@code key} or {@code 0L} if nothing was found.
     */
    long getLong(String key);

    /**
     * Returns an associated long with the given {@code key}, or {@code defaultValue} if no such parameter exists.
     *
     * @param key          Key to fetch associated value for.
     * @param defaultValue Default value to return if nothing was found with key given.
     *
     * @return Long value for {@code key} or {@code defaultValue} if nothing was found.
     */
    long getLong(String key, long defaultValue);

    /**
     * Returns an associated {@link Boolean} value with the given {@code key}, or {@code false} if no such parameter
     * exists.
     *
     * @param key Key to fetch associated value for.
     *
     * @return Boolean value for {@code key} or {@code false} if nothing was found.
     */
    boolean getBoolean(String key);

    /**
     * Returns an associated {@link Boolean} value with the given {@code key}, or {@code defaultValue} if no such
     * parameter exists.
     *
     * @param key          Key to fetch associated value for.
     * @param defaultValue Default value to return if nothing was found with key given.
     *
     * @return Boolean value for {@code key} or {@code defaultValue} if nothing was found.
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Returns an associated String with the given {@code key}, or {@code null} if no such parameter exists.
     *
     * @param key Key to fetch associated value for.
     *
     * @return String value for {@code key} or {@code null} if nothing was found.
     */
    String getString(String key);

    /**
     * Returns an associated String with the given {@code key}, or {@code defaultValue} if no such parameter exists.
     *
     * @param key          Key to fetch associated value for.
     * @param defaultValue Default value to return if nothing was found with key given.
     *
     * @return String value for {@code key} or {@code defaultValue} if nothing was found.
     */
    String getString(String key, String defaultValue);

    /**
     * Level state used by level.
     */
    enum State
    {
        /**
         * Level state is not specified.
         */
        UNSPECIFIED,

        /**
         * User is about to complete this level.
         */
        IN_PROGRESS,

        /**
         * User is now completing this level with a win.
         */
        WON,

        /**
         * User lost this level.
         */
        LOST,

        /**
         * User has chosen to skip this level instead of playing it.
         */
        SKIPPED
    }

    //endregion

    /**
     * Builder helper class for {@link Level}.
     */
    class Builder
    {
        /**
         * This is the one object build() hands out. Every setter writes into it at once and
         * nothing is buffered in the builder, so the builder keeps a live reference to the
         * returned level.
         */
        private final LevelImpl level;

        public Builder(Context context)
        {
            // The level exists from construction on, created with the caller's context. A builder
            // that is never built still allocates it.
            level = new LevelImpl( context );
        }

        /**
         * Sets level ID.
         *
         * @param id Level ID to set.
         *
         * @return This builder reference.
         */
        public Builder setId(String id)
        {
            // Forwarded as given. This builder applies no null or empty check to ids, types or
            // custom keys.
            level.setId( id );
            return this;
        }

        /**
         * Sets level number.
         *
         * @param number Level number to set.
         *
         * @return This builder reference.
         */
        public Builder setNumber(int number)
        {
            level.setNumber( number );
            return this;
        }

        /**
         * Sets level type.
         *
         * @param type Level type to set.
         *
         * @return This builder reference.
         */
        public Builder setType(String type)
        {
            level.setType( type );
            return this;
        }

        /**
         * Sets level state.
         *
         * @param state Level state to set.
         *
         * @return This builder reference.
         */
        public Builder setState(State state)
        {
            // The state is stored as passed. The builder does not reject null or force a default
            // such as UNSPECIFIED.
            level.setState( state );
            return this;
        }

        /**
         * Sets level completion score.
         *
         * @param score Level score to set.
         *
         * @return This builder reference.
         */
        public Builder setScore(double score)
        {
            // Nothing here ties the score to the minimum victory score or the maximum score. For
            // example, a score of 120 with a maximum of 100 is passed on unchanged.
            level.setScore( score );
            return this;
        }

        /**
         * Sets level minimum victory score.
         *
         * @param score Minimum victory score to set.
         *
         * @return This builder reference.
         */
        public Builder setMinVictoryScore(double score)
        {
            level.setMinVictoryScore( score );
            return this;
        }

        /**
         * Sets maximum level score.
         *
         * @param score Maximum level score to set.
         *
         * @return This builder reference.
         */
        public Builder setMaxScore(double score)
        {
            level.setMaxScore( score );
            return this;
        }

        /**
         * Sets experience point amount for the level.
         *
         * @param xp Level experience amount to set.
         *
         * @return This builder reference.
         */
        public Builder setExperience(double xp)
        {
            level.setExperience( xp );
            return this;
        }

        /**
         * Sets level completion duration.
         *
         * @param durationMillis Level completion duration to set in milliseconds.
         *
         * @return This builder reference.
         */
        public Builder setDurationMillis(long durationMillis)
        {
            // The duration is in milliseconds, so a 90-second level is 90000, not 90. No sign or
            // range check is made in this builder.
            level.setDurationMillis( durationMillis );
            return this;
        }

        /**
         * Sets a {@link Double} value for the given {@code key}.
         *
         * @param key   Key to associate value with.
         * @param value Value to set for key.
         *
         * @return This builder reference.
         */
        public Builder set(String key, double value)
        {
            // Overload choice follows Java rules. A float argument widens to this double overload,
            // so set(key, 1.5f) ends up here.
            level.set( key, value );
            return this;
        }

        /**
         * Sets a {@link Integer} value for the given {@code key}.
         *
         * @param key   Key to associate value with.
         * @param value Value to set for key.
         *
         * @return This builder reference.
         */
        public Builder set(String key, int value)
        {
            // An int literal lands here, so set(key, 3) and set(key, 3L) reach different
            // overloads. Byte, short and char arguments also widen to this int overload rather
            // than the long or double one.
            level.set( key, value );
            return this;

        }

        /**
         * Sets a {@link Long} value for the given {@code key}.
         *
         * @param key   Key to associate value with.
         * @param value Value to set for key.
         *
         * @return This builder reference.
         */
        public Builder set(String key, long value)
        {
            level.set( key, value );
            return this;

        }

        /**
         * Sets a {@link String} value for the given {@code key}.
         *
         * @param key   Key to associate value with.
         * @param value Value to set for key.
         *
         * @return This builder reference.
         */
        public Builder set(String key, String value)
        {
            // A null value always resolves to this overload, since it is the only one with a
            // reference-type parameter.
            level.set( key, value );
            return this;

        }

        /**
         * Sets a {@link Boolean} value for the given {@code key}.
         *
         * @param key   Key to associate value with.
         * @param value Value to set for key.
         *
         * @return This builder reference.
         */
        public Builder set(String key, boolean value)
        {
            level.set( key, value );
            return this;
        }

        /**
         * Returns the same instance every time, not a copy. Setters called after build() still
         * change a level that was already returned, and two build() calls yield one shared object.
         * Use a fresh Builder for each level.
         */
        public Level build()
        {
            return level;
        }
    }
}
