package com.applovin.sdk.userengagement.impl.request;

import android.os.Bundle;

import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.impl.sdk.utils.StringUtils;
import com.applovin.sdk.userengagement.Error;
import com.applovin.sdk.userengagement.impl.CommunicatorSubscriber;
import com.applovin.sdk.userengagement.impl.UserEngagementKey;
import com.applovin.sdk.userengagement.impl.UserEngagementTask;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import org.json.JSONObject;

/**
 * Sends one HttpRequest, stores any settings and persisted state from the reply, then reports to
 * its RequestListener at most once.
 */
class ActiveRequestTask extends UserEngagementTask implements CommunicatorSubscriber.ResponseListener
{
    interface RequestListener
    {
        /**
         * Notifies the listener that a request has succeeded.
         *
         * @param request The request.
         * @param code    The response code.
         * @param data    The response body.
         */
        void onRequestSucceeded(HttpRequest request, int code, JSONObject data);

        /**
         * Notifies the listener that a request has failed.
         *
         * @param request The request.
         * @param error   The error payload.
         */
        void onRequestFailed(HttpRequest request, Error error);
    }

    /**
     * Static, so the read-increment-write of the sequential id stays atomic across all concurrent
     * instances.
     */
    private static final Object lock = new Object();
    private HttpRequest request;
    private RequestListener listener;

    @SuppressWarnings("WeakerAccess")
    public ActiveRequestTask(final HttpRequest request,
                             final AppLovinUserEngagementSdkImpl sdk,
                             final RequestListener listener)
    {

        super( "ActiveRequestTask:" + request.getEndpoint(), sdk );
        this.request = request;
        this.listener = listener;
    }

    private int nextSequentialId()
    {
        synchronized ( lock )
        {
            // The stored id starts at 0, so the first request sends 1. If the stored id is 41,
            // then 42 is sent and stored.
            int next = sdk.get( UserEngagementKey.sequentialRequestId, 0 ) + 1;
            sdk.put( UserEngagementKey.sequentialRequestId, next );
            return next;
        }
    }

    private Bundle buildPersistedState()
    {
        // Defaults to generation 0 and an empty state when nothing is stored.
        final long generation = sdk.get( UserEngagementKey.PersistedStateKeys.persistedStateGeneration, 0L );
        final String state = sdk.get( UserEngagementKey.PersistedStateKeys.persistedState, "" );

        final Bundle result = new Bundle();
        result.putLong( "generation", generation );
        result.putString( "state", state );
        return result;
    }

    @Override
    public void onSuccess(final int code, final JSONObject data)
    {
        logDebug( "Request succeeded with code: " + code );
        // A null or empty reply skips all state updates, but the listener is still told of
        // success.
        if ( data != null && data.length() > 0 )
        {
            // save the settings
            final JSONObject settings = JsonUtils.getJSONObject( data, "settings", new JSONObject() );
            sdk.getSettingsManager().updateSettings( settings );

            // save the persisted state
            final Bundle persistedState = JsonUtils.toBundle(
                    JsonUtils.getJSONObject( data, "persisted_state", new JSONObject() ) );
            // A generation of 0 counts as no update, so neither the generation nor the state is
            // stored.
            final long persistedStateGeneration = BundleUtils.getLong( "generation", persistedState );
            if ( persistedStateGeneration != 0L )
            {
                // update generation
                sdk.put( UserEngagementKey.PersistedStateKeys.persistedStateGeneration, persistedStateGeneration );

                // optionally update the persisted state (server is not required to send it)
                if ( persistedState.containsKey( "state" ) )
                {
                    final String state = BundleUtils.getString( "state", persistedState );
                    // The stored state is replaced only by a valid string. The generation above is
                    // saved even when the old state is kept.
                    if ( StringUtils.isValidString( state ) )
                    {
                        sdk.put( UserEngagementKey.PersistedStateKeys.persistedState, state );
                    }
                }
            }
        }
        if ( listener != null )
        {
            // Passes the original request, not the copy that was sent, because RequestManager
            // compares identity with its pending request.
            listener.onRequestSucceeded( request, code, data );
            // Cleared so only the first of onSuccess or onError reaches the listener.
            listener = null;
        }
    }

    @Override
    public void onError(final Error error)
    {
        logError( "Request failed with error: " + error );
        if ( listener != null )
        {
            listener.onRequestFailed( request, error );
            listener = null;
        }
    }

    @Override
    public void run()
    {
        logDebug( "Firing request" );

        // at firing time, assign the sequentially increasing sequential id for this request and include persisted state

        // update the request body
        final Bundle bodyWithHash = request.getBody();
        // Assigned at send time rather than enqueue time, so ids follow the actual send order.
        // getBody returns the stored Bundle, so the original request's body is changed too.
        bodyWithHash.putLong( "sequential_id", nextSequentialId() );
        // The copy sent keeps endpoint, backup endpoint, parameters and this body. Persistence and
        // attempts take builder defaults; encodingEnabled is read again from Setting.reeEnabled.
        bodyWithHash.putBundle( "persisted_state", buildPersistedState() );

        // execute the request
        sdk.getPublisher().publishRequest( new HttpRequest( HttpRequest
                .builder( sdk )
                .withEndpoint( request.getEndpoint() )
                .withBackupEndpoint( request.getBackupEndpoint() )
                .withParameters( request.getParameters() )
                .withBody( bodyWithHash ) ), this );
    }
}
