package com.applovin.sdk.userengagement;

import android.content.Context;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.UserEngagementUtils;

/**
 * This class represents an entry point to AppLovin User Engagement SDK.
 */
public abstract class AppLovinUserEngagementSdk
{
    /**
     * Version String of AppLovin User Engagement SDK.
     */
    @SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
    public static final String VERSION = AppLovinUserEngagementSdkImpl.getVersion();

    /**
     * Version code of AppLovin User Engagement SDK.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int VERSION_CODE = UserEngagementUtils.getVersionCode();

    //region Entry point

    /**
     * Gets instance of AppLovin User Engagement SDK.
     *
     * @param context {@link Context} object to get context information from.
     *
     * @return Instance of AppLovin SDK for further use.
     */
    public static AppLovinUserEngagementSdk getInstance(Context context)
    {
        // Settings are optional. This overload passes null through unchanged instead of creating a
        // default, so the two-argument overload and the implementation it calls must accept null.
        return getInstance( null, context );
    }

    /**
     * Gets instance of AppLovin User Engagement SDK.
     *
     * @param settings Optional configuration parameter as of {@link UserEngagementSdkSettings}.
     * @param context  {@link Context} object to get context information from.
     *
     * @return Instance of AppLovin SDK for further use.
     */
    public static AppLovinUserEngagementSdk getInstance(UserEngagementSdkSettings settings, Context context)
    {
        // All construction is handed to the implementation class. Whether repeated calls return
        // one shared instance is decided there, not here; this abstract type only declares the
        // accessors below.
        return AppLovinUserEngagementSdkImpl.getInstance( settings, context );
    }

    //endregion

    //region Attributes

    /**
     * Gets current SDK settings instance.
     *
     * @return Reference to {@link UserEngagementSdkSettings} object that can be used to configure SDK.
     */
    public abstract UserEngagementSdkSettings getSettings();

    /**
     * Gets user profile instance to report user's achievement.
     *
     * @return Reference to {@link UserProfile} object.
     */
    public abstract UserProfile getUserProfile();

    //endregion

    //region Services

    /**
     * Gets event service to report in-game events.
     *
     * @return Reference to {@link EventService} instance.
     */
    public abstract EventService getEventService();

    /**
     * Gets offer service to query for in-game offers.
     *
     * @return Reference to {@link OfferService} instance.
     */
    public abstract OfferService getOfferService();

    //endregion
}
