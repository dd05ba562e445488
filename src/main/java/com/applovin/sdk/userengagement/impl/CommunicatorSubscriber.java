/*
 * Receives communicator messages on two topics and routes them: an init message passes the SDK key
 * and a settings bundle, converted to JSON, to the sdk's onInitialize, while an HTTP response
 * addressed to this subscriber's id becomes a success or error callback on the one pending
 * ResponseListener. The listener is set by the request publisher just before a request goes out
 * and is cleared after one response, so each listener hears at most one result.
 */
package com.applovin.sdk.userengagement.impl;

import android.content.Context;
import android.os.Bundle;

import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.communicator.AppLovinCommunicatorMessage;
import com.applovin.communicator.AppLovinCommunicatorSubscriber;
import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;
import com.applovin.sdk.userengagement.impl.api.ErrorImpl;

import java.util.Arrays;

import org.json.JSONObject;

public class CommunicatorSubscriber implements AppLovinCommunicatorSubscriber {

    private final AppLovinUserEngagementSdkImpl sdk;
    /**
     * Single slot for the listener of the in-flight request; setting a new one replaces any
     * earlier one.
     */
    private ResponseListener listener;

    public CommunicatorSubscriber(AppLovinUserEngagementSdkImpl _sdk, Context context) {
        this.sdk = _sdk;

        // Subscribing in the constructor lets messages reach onMessageReceived as soon as the
        // object exists, before any listener is set.
        AppLovinCommunicator.getInstance(context).subscribe(this,
                Arrays.asList("user_engagement_sdk_init", "receive_http_response"));
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public String getCommunicatorId() {
        return "user_engagement_sdk";
    }

    @Override
    public void onMessageReceived(AppLovinCommunicatorMessage appLovinCommunicatorMessage) {
        if ("user_engagement_sdk_init".equalsIgnoreCase(appLovinCommunicatorMessage.getTopic())) {
            String sdkKey = appLovinCommunicatorMessage.getMessageData().getString("sdk_key");
            JSONObject settings = BundleUtils.toJSONObject(appLovinCommunicatorMessage.getMessageData().getBundle("settings"));
            sdk.onInitialize(sdkKey, settings);
        } else if ("receive_http_response".equalsIgnoreCase(appLovinCommunicatorMessage.getTopic())) {
            String targetCommunicatorId = appLovinCommunicatorMessage.getMessageData().getString("id");
            // Responses meant for other subscribers arrive on the same topic, so only those whose
            // id matches this subscriber's id, ignoring case, are handled.
            if (CommunicatorSubscriber.this.getCommunicatorId().equalsIgnoreCase(targetCommunicatorId)) {
                Bundle messageData = appLovinCommunicatorMessage.getMessageData();
                if (listener != null) {
                    boolean success = messageData.getBoolean("success");
                    int code = messageData.getInt("code");
                    if (success) {
                        JSONObject body = BundleUtils.toJSONObject(messageData.getBundle("body"));
                        listener.onSuccess(code, body);
                    } else {
                        ErrorImpl error = new ErrorImpl(code, messageData.getString("error_message"));
                        listener.onError(error);
                    }
                    // Clearing after delivery sends a later response with no new listener to the
                    // log below instead of to the old listener.
                    listener = null;
                } else {
                    Logger.logErrorWithoutThrowable("CommunicatorSubscriber", "No listener found for response: " + messageData);
                }
            }
        }
    }

    public interface ResponseListener {
        void onSuccess(int responseCode, JSONObject response);

        void onError(com.applovin.sdk.userengagement.Error error);
    }
}
