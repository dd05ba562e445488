package com.applovin.sdk.userengagement;

import android.content.Context;

import com.applovin.sdk.userengagement.impl.api.UserEngagementSdkSettingsImpl;

/**
 * Provides settings to configure AppLovin User Engagement SDK.
 */
public abstract class UserEngagementSdkSettings
{
    /**
     * Dynamically allocate {@link UserEngagementSdkSettings} object.
     *
     * @param context Context to obtain settings object for.
     *
     * @return {@link UserEngagementSdkSettings} instance.
     */
    public static UserEngagementSdkSettings create(Context context)
    {
        // Each call constructs a new settings instance; nothing in this method caches or reuses
        // one. Configure it, then pass it to AppLovinUserEngagementSdk.getInstance(settings,
        // context).
        return new UserEngagementSdkSettingsImpl( context );
    }

    /**
     * Checks if verbose logging is enabled.
     *
     * @return Verbose logging flag enabled. When enabled debug output will be more verbose and intended
     * for debugging purposes only.
     */
    public abstract boolean isVerboseLoggingEnabled();

    /**
     * Updates verbose logging flag.
     *
     * @param verboseLoggingEnabled True for debug output to be more verbose and intended for debugging
     *                              purposes only, false otherwise.
     */
    public abstract void setVerboseLoggingEnabled(boolean verboseLoggingEnabled);
}
