/*
 * Defines the fixed set of typed preference keys: each pairs a stored name with a Class that
 * readValue uses to choose its getter and to cast the result. The constructor is private, so only
 * the constants here and in the nested PersistedStateKeys exist.
 */
package com.applovin.sdk.userengagement.impl;

public class UserEngagementKey<T> {


    public static final UserEngagementKey<Boolean> isFirstSession = new UserEngagementKey<>("com.applovin.userengagement.impl.isFirstSession", Boolean.class);
    public static final UserEngagementKey<Integer> maxLevel = new UserEngagementKey<>("com.applovin.userengagement.impl.profile.maxLevel", Integer.class);
    /**
     * Double keys are stored as long bits by SharedPreferencesManager, since preferences have no
     * double type.
     */
    public static final UserEngagementKey<Double> totalScore = new UserEngagementKey<>("com.applovin.userengagement.impl.profile.totalScore", Double.class);
    public static final UserEngagementKey<Double> totalExperience = new UserEngagementKey<>("com.applovin.userengagement.impl.profile.totalExperience", Double.class);
    public static final UserEngagementKey<String> customOrderKeys = new UserEngagementKey<>("com.applovin.userengagement.impl.profile.customOrderKeys", String.class);
    public static final UserEngagementKey<String> customDoubleKeys = new UserEngagementKey<>("com.applovin.userengagement.impl.profile.customDoubleKeys", String.class);
    public static final UserEngagementKey<Integer> sequentialRequestId = new UserEngagementKey<>("com.applovin.userengagement.impl.sequentialRequestId", Integer.class);

    private final String name;
    /**
     * Must match how the value was written: a stored value of another type makes the getter throw,
     * and readValue then returns the caller's default.
     */
    private final Class<T> type;


    private UserEngagementKey(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Key{" +
                "name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    public static class PersistedStateKeys {
        public static final UserEngagementKey<Long> persistedStateGeneration = new UserEngagementKey<>("com.applovin.userengagement.impl.persistedState.generation", Long.class);
        public static final UserEngagementKey<String> persistedState = new UserEngagementKey<>("com.applovin.userengagement.impl.persistedState.state", String.class);
    }


}
