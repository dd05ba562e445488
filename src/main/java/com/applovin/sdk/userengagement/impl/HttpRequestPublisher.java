/*
 * Sends an HTTP request through the communicator by packing the request's primary and backup URLs,
 * encoding flag, query parameters and body into a bundle published on the send_http_request_v2
 * topic. The response comes back to the sdk's CommunicatorSubscriber, which accepts only responses
 * whose id equals the communicator id that both classes return.
 */
package com.applovin.sdk.userengagement.impl;

import android.content.Context;
import android.os.Bundle;

import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.communicator.AppLovinCommunicatorMessage;
import com.applovin.communicator.AppLovinCommunicatorPublisher;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.request.HttpRequest;

public class HttpRequestPublisher
        implements AppLovinCommunicatorPublisher {

    private final Context context;
    private final AppLovinUserEngagementSdkImpl sdk;

    public HttpRequestPublisher(AppLovinUserEngagementSdkImpl _sdk, Context context) {
        this.sdk = _sdk;
        this.context = context;
    }

    public void publishRequest(HttpRequest request, CommunicatorSubscriber.ResponseListener listener) {
        Bundle data = new Bundle();
        data.putString("url", request.getEndpoint());
        data.putString("backup_url", request.getBackupEndpoint());
        data.putBoolean("is_encoding_enabled", request.isEncodingEnabled());
        data.putBundle("query_params", request.getParameters());
        data.putBundle("post_body", request.getBody());

        // The listener is registered before publishing so that a response delivered right away
        // still finds it.
        sdk.getSubscriber().setListener(listener);

        AppLovinCommunicatorMessage message = new AppLovinCommunicatorMessage(data, "send_http_request_v2", this);
        AppLovinCommunicator.getInstance(context).getMessagingService().publish(message);
    }

    @Override
    public String getCommunicatorId() {
        return "user_engagement_sdk";
    }
}
