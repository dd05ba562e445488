/*
 * Declares typed configuration settings, each a name plus a non-null default, and records every
 * one made through create in a static registry keyed by name. create accepts only Boolean, Float,
 * Integer, Long and String defaults and rejects a repeated name, so each registered name maps to
 * exactly one Setting. Values taken from elsewhere are converted with castValue, which uses the
 * default's class as the target type.
 */
package com.applovin.sdk.userengagement.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Setting<T> implements Comparable {

    private static final List<?> supportedTypes = Arrays.asList(Boolean.class, Float.class, Integer.class, Long.class, String.class);
    /**
     * Must be declared above the settings: static fields initialize in textual order, and each
     * create call below writes into this map.
     */
    private static final Map<String, Setting<?>> registry = new HashMap<>(16);

    public static final Setting<Boolean> verboseLogging = create("is_verbose_logging", false);

    public static final Setting<Boolean> reeEnabled = create("ree", true);

    /**
     * Default of three seconds, stored as 3000 milliseconds.
     */
    public static final Setting<Long> lastCollectionTimeoutMs = create("lct_ms", TimeUnit.SECONDS.toMillis(3));

    public static final Setting<String> userLifecycleEndpoint = create("user_lifecycle_event_endpoint", "https://ue.applovin.com/ue/1.0/user/lifecycle");
    public static final Setting<String> userLifecycleBackupEndpoint = create("user_lifecycle_event_backup_endpoint", "https://ue.applvn.com/ue/1.0/user/lifecycle");

    public static final Setting<String> offerLifecycleEndpoint = create("offer_lifecycle_event_endpoint", "https://ue.applovin.com/ue/1.0/offer/lifecycle");
    public static final Setting<String> offerLifecycleBackupEndpoint = create("offer_lifecycle_event_backup_endpoint", "https://ue.applvn.com/ue/1.0/offer/lifecycle");
    public static final Setting<String> offersEndpoint = create("offers_endpoint", "https://ue.applovin.com/ue/1.0/offers");
    public static final Setting<String> offersBackupEndpoint = create("offers_backup_endpoint", "https://ue.applvn.com/ue/1.0/offers");

    public static final Setting<Integer> userCacheCountLimit = create("upcvcl", 32);

    public static final Setting<Integer> userCacheMaxCount = create("upcvmc", 100);

    public static final Setting<Integer> lifecycleCacheCountLimit = create("lcvcl", 32);

    public static final Setting<Integer> lifecycleCacheMaxCount = create("lcvmc", 20);

    private final String name;
    private final T defaultValue;

    /**
     * Direct construction checks for nulls but does not register the setting; only create adds it
     * to the registry.
     */
    public Setting(String name, T defaultValue) {
        if (name == null) {
            throw new IllegalArgumentException("No name specified");
        }

        if (defaultValue == null) {
            throw new IllegalArgumentException("No default value specified");
        }

        this.name = name;
        this.defaultValue = defaultValue;
    }

    protected static <T> Setting<T> create(String key, T defaultValue) {
        if (defaultValue == null) {
            throw new IllegalArgumentException("No default value specified");
        }

        //
        // Type system enforcement!
        //
        if (!supportedTypes.contains(defaultValue.getClass())) {
            // Matching is by exact class, so a Double default such as 1.0 is rejected here.
            throw new IllegalArgumentException("Unsupported value type: " + defaultValue.getClass());
        }

        Setting<T> setting = new Setting<>(key, defaultValue);

        // The duplicate check runs before registration, so a repeated key throws and leaves the
        // first setting in the registry.
        if (registry.containsKey(key)) {
            throw new IllegalArgumentException("Setting has already been used: " + key);
        }

        registry.put(key, setting);

        return setting;
    }

    public static Collection<Setting<?>> getAllSettings() {
        // Wraps the registry's live values view, so settings registered later also appear in it.
        return Collections.synchronizedCollection(registry.values());
    }

    /**
     * Casts with the default's runtime class: for lastCollectionTimeoutMs a Long passes, but an
     * Integer 3000 throws ClassCastException.
     */
    public T castValue(Object object) {
        //noinspection unchecked,RedundantCast
        return (T) defaultValue.getClass().cast(object);
    }

    public String getName() {
        return name;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int compareTo(Object o) {
        // Orders settings by name; any non-Setting argument compares as equal.
        if (o instanceof Setting) {
            String otherName = ((Setting<?>) o).getName();
            return this.name.compareTo(otherName);
        }

        return 0;
    }

}
