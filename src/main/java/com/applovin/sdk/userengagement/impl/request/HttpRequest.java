/*
 * Describes one HTTP call: endpoint, backup endpoint, query parameters, a body Bundle, and flags
 * for persistence and encoding. Instances are built through HttpRequestBuilder, whose fields the
 * constructor copies. The builder's defaults are an empty parameters Bundle, a null body,
 * maxAttempts 1 and persistent false. The encoding flag is taken from the SDK setting when the
 * builder is created. equals and hashCode let requests with the same contents be treated as equal.
 */
package com.applovin.sdk.userengagement.impl.request;

import android.os.Bundle;

import com.applovin.sdk.userengagement.impl.Setting;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import java.util.Arrays;

public class HttpRequest
{

    private boolean persistent;
    private String endpoint;
    private String backupEndpoint;
    private Bundle parameters;
    private final Bundle body;
    private final int maxAttempts;
    private int attempts;
    private final int priority;
    private final boolean encodingEnabled;

    /**
     * Constructor for a HttpRequest using a builder.
     */
    @SuppressWarnings("WeakerAccess")
    protected HttpRequest(final HttpRequestBuilder builder)
    {
        this.persistent = builder.persistent;
        this.endpoint = builder.endpoint;
        this.backupEndpoint = builder.backupEndpoint;
        this.parameters = builder.parameters;
        // The body Bundle is assigned, not copied, so anything written through getBody on this
        // request is also visible in the builder's Bundle.
        this.body = builder.body;
        this.maxAttempts = builder.maxAttempts;
        // Attempts is seeded with maxAttempts, so a request built with the defaults starts with
        // attempts 1 and maxAttempts 1.
        this.attempts = builder.maxAttempts;
        this.priority = builder.priority;

        this.encodingEnabled = builder.encodingEnabled;
    }

    public static HttpRequestBuilder builder(final AppLovinUserEngagementSdkImpl sdk)
    {
        return new HttpRequestBuilder( sdk );
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public String getEndpoint()
    {
        return endpoint;
    }

    public String getBackupEndpoint()
    {
        return backupEndpoint;
    }

    public Bundle getParameters()
    {
        return parameters;
    }

    public Bundle getBody()
    {
        return body;
    }

    public boolean isEncodingEnabled()
    {
        return encodingEnabled;
    }

    public static class HttpRequestBuilder
    {
        boolean persistent;
        String endpoint;
        String backupEndpoint;
        /**
         * Starts as an empty Bundle, so parameters is non-null unless withParameters is passed
         * null.
         */
        Bundle parameters = new Bundle();
        Bundle body;
        /**
         * None of the with methods change maxAttempts or priority, so a request built through
         * these methods alone keeps 1 and 0.
         */
        int maxAttempts = 1;
        int priority;
        boolean encodingEnabled;

        public HttpRequestBuilder(final AppLovinUserEngagementSdkImpl sdk)
        {
            // The setting is read once, here, so changing it later does not affect builders that
            // already exist or the requests they produce.
            encodingEnabled = sdk.get( Setting.reeEnabled );
        }

        public HttpRequestBuilder withParameters(final Bundle parameters)
        {
            this.parameters = parameters;
            return this;
        }

        public HttpRequestBuilder withEndpoint(final String endpoint)
        {
            this.endpoint = endpoint;
            return this;
        }

        public HttpRequestBuilder withPersistent(final boolean persist)
        {
            this.persistent = persist;
            return this;
        }

        public HttpRequestBuilder withBody(final Bundle body)
        {
            this.body = body;
            return this;
        }

        public HttpRequestBuilder withBackupEndpoint(final String backupEndpoint)
        {
            this.backupEndpoint = backupEndpoint;
            return this;
        }
    }

    @Override
    public boolean equals(Object object)
    {
        if ( this == object )
        {
            return true;
        }

        if ( !( object instanceof HttpRequest ) )
        {
            return false;
        }

        // Every field is compared, attempts included, so two requests otherwise alike stop being
        // equal once their attempt counts diverge.
        HttpRequest request = (HttpRequest) object;

        if ( persistent != request.persistent )
        {
            return false;
        }

        if ( endpoint != null ? !endpoint.equals( request.endpoint ) : request.endpoint != null )
        {
            return false;
        }

        if ( parameters != null ? !parameters.equals( request.parameters ) : request.parameters != null )
        {
            return false;
        }

        if ( backupEndpoint != null ? !backupEndpoint.equals( request.backupEndpoint ) : request.backupEndpoint != null )
        {
            return false;
        }

        if ( body != null ? !body.equals( request.body ) : request.body != null )
        {
            return false;
        }

        if ( maxAttempts != request.maxAttempts )
        {
            return false;
        }

        if ( attempts != request.attempts )
        {
            return false;
        }

        if ( priority != request.priority )
        {
            return false;
        }

        return encodingEnabled == request.encodingEnabled;
    }

    @Override
    public int hashCode()
    {
        // Built from the fields that equals compares, so equal requests hash alike.
        int result = 0;
        result = 31 * result + ( persistent ? 1 : 0 );
        result = 31 * result + ( endpoint != null ? endpoint.hashCode() : 0 );
        result = 31 * result + ( backupEndpoint != null ? backupEndpoint.hashCode() : 0 );
        result = 31 * result + maxAttempts;
        result = 31 * result + attempts;
        result = 31 * result + priority;
        result = 31 * result + ( encodingEnabled ? 1 : 0 );
        // A null parameters Bundle contributes nothing, rather than a 0 term.
        if ( parameters != null )
        {
            result = 31 * result + parameters.hashCode();
        }

        // order independent body hash code calculation as to
        // not overly restrict or differentiate equivalent
        // bodies that were perhaps put together in different orders
        if ( body != null )
        {
            // As a worked case, string forms "{a=1, b=2}" and "{b=2, a=1}" hold the same
            // characters, sort to the same string and hash alike. Whether the two bodies are
            // actually equal is still decided by equals.
            final char[] bodyCharArray = body.toString().toCharArray();
            Arrays.sort( bodyCharArray );
            result = 31 * result + (new String( bodyCharArray )).hashCode();

        }
        return result;
    }

    @Override
    public String toString()
    {
        return "HttpRequest {" +
                ", endpoint=" + endpoint +
                '}';
    }
}
