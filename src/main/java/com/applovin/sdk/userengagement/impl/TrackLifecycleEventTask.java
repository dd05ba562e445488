/*
 * A request that reports one lifecycle event by name. The name is sent as the "event" query
 * parameter and picks between the offer and user lifecycle endpoints, and session-opening events
 * also add the stored license result to the body. An optional callback receives the parsed
 * response on success or null on error, at most once.
 */
package com.applovin.sdk.userengagement.impl;

import android.os.Bundle;

import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.request.UserEngagementRequest;

import org.json.JSONObject;

public class TrackLifecycleEventTask
    extends UserEngagementRequest
{
    public interface ResultCallback
    {
        void onResult(JSONObject response);

    }


    private final String eventName;
    /**
     * Cleared after first use, so onSuccess and onError together deliver at most one result.
     */
    private ResultCallback callback;

    public TrackLifecycleEventTask(String eventName, AppLovinUserEngagementSdkImpl sdk)
    {
        this(eventName, sdk, null);
    }

    public TrackLifecycleEventTask(String eventName, AppLovinUserEngagementSdkImpl sdk, ResultCallback callback)
    {
        this(eventName, sdk, false, callback);
    }

    /**
     * TaskManager never holds back a task whose isRunning() is true, even before its pending
     * tasks are flushed.
     */
    public TrackLifecycleEventTask(String eventName, AppLovinUserEngagementSdkImpl sdk, boolean running, ResultCallback callback)
    {
        super("TaskTrackLifecycleEvent:" + eventName, sdk);
        this.eventName = eventName;
        this.callback = callback;
        this.running = running;
    }

    @Override
    public String getEndpoint()
    {
        // Names listed in EventConstants.EventTypes.types go to the offer endpoint and any other
        // name goes to the user endpoint; getBackupEndpoint applies the same split.
        if (EventConstants.EventTypes.types.contains(eventName))
        {
            return sdk.get(Setting.offerLifecycleEndpoint);
        } else
        {
            return sdk.get(Setting.userLifecycleEndpoint);
        }
    }

    @Override
    public String getBackupEndpoint()
    {
        if (EventConstants.EventTypes.types.contains(eventName))
        {
            return sdk.get(Setting.offerLifecycleBackupEndpoint);
        } else
        {
            return sdk.get(Setting.userLifecycleBackupEndpoint);
        }
    }

    @Override
    public Bundle getQueryParams()
    {
        Bundle bundle = new Bundle();
        bundle.putString("event", eventName);
        return bundle;
    }

    @Override
    public Bundle getPostBody()
    {
        // Only "first_session" and "session_start" carry the license data, nested under a
        // transaction bundle holding code, data and data_signature. Any other event, or a missing
        // license result, sends an empty bundle.
        if ("first_session".equals(eventName) || "session_start".equals(eventName))
        {
            com.applovin.sdk.userengagement.impl.license.LicenseVerifier.LicenseResponse licenseresponse = sdk.getResult();
            if (licenseresponse != null)
            {
                Bundle bundle = new Bundle();
                BundleUtils.putInt("code", licenseresponse.getResponseCode(), bundle);
                BundleUtils.putString("data", licenseresponse.getData(), bundle);
                BundleUtils.putString("data_signature", licenseresponse.getSignature(), bundle);
                Bundle bundle1 = new Bundle();
                bundle1.putBundle("transaction", bundle);
                return bundle1;
            }
        }
        return new Bundle();
    }

    @Override
    public void onSuccess(int responseCode, JSONObject response)
    {
        if (callback != null)
        {
            callback.onResult(response);
            callback = null;
        }
    }

    @Override
    public void onError(com.applovin.sdk.userengagement.Error error)
    {
        if (callback != null)
        {
            // The callback gets null instead of a response, so callers must treat null as failure.
            callback.onResult(null);
            callback = null;
        }
    }
}
