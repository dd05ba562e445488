/*
 * Holds the verbose-logging flag for the user engagement SDK. The flag is first read from the
 * context's configuration, and programmatic changes are refused once logging has been configured
 * elsewhere.
 */
package com.applovin.sdk.userengagement.impl.api;

import android.content.Context;

import com.applovin.impl.sdk.utils.Utils;
import com.applovin.sdk.userengagement.UserEngagementSdkSettings;
import com.applovin.sdk.userengagement.impl.Logger;

public class UserEngagementSdkSettingsImpl extends UserEngagementSdkSettings
{
    private Context appContext;
    private boolean verboseLogging;

    public UserEngagementSdkSettingsImpl(Context context)
    {

        // The application context is kept so that the setter can compare a requested value with
        // the configured one later.
        appContext = context.getApplicationContext();
        verboseLogging = Utils.isVerboseLoggingEnabled(context);
    }

    @Override
    public boolean isVerboseLoggingEnabled()
    {
        return verboseLogging;
    }

    @Override
    public void setVerboseLoggingEnabled(boolean verboseLoggingEnabled)
    {

        // Check and warn and return if verbose logging was enabled via Android Manifest flag
        if (Utils.isVerboseLoggingConfigured())
        {
            Logger.logErrorWithoutThrowable("UserEngagementSdkSettings", "Ignoring setting of verbose logging - it is configured from Android manifest already or AppLovinSdkSettings was initialized without a context.");

            // A second error is logged only when the requested value contradicts the configured
            // one. In either case the stored flag is left unchanged.
            if (Utils.isVerboseLoggingEnabled(appContext) != verboseLoggingEnabled)
            {
                Logger.logErrorWithoutThrowable("UserEngagementSdkSettings", "Attempted to programmatically set verbose logging flag to value different from value configured in Android Manifest.");
            }

            return;
        }

        verboseLogging = verboseLoggingEnabled;
    }

    @Override
    public String toString()
    {
        return "UserEngagementSdkSettings{" +
                "verboseLoggingEnabled=" + isVerboseLoggingEnabled() +
                '}';
    }
}
