/*
 * Writes log lines under one fixed tag, each message prefixed with its type in brackets, such as
 * "[TaskFetchOffers] Failed to load offers". Static error methods need no instance and always log;
 * instance methods pass through isEnabled first. The WithoutThrowable variants delegate with a
 * null throwable.
 */
package com.applovin.sdk.userengagement.impl;

import android.util.Log;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

public class Logger {

    private final AppLovinUserEngagementSdkImpl sdk;

    public Logger(AppLovinUserEngagementSdkImpl _sdk) {
        this.sdk = _sdk;
    }

    private boolean isEnabled() {
        return true;
    }

    /**
     * Static so classes without a Logger instance, such as CommunicatorSubscriber and
     * SharedPreferencesManager, can log errors.
     */
    public static void logError(String type, String message, Throwable t) {
        Log.e("AppLovinSdk:UserEngagementSdk", "[" + type + "] " + message, t);
    }

    public static void logErrorWithoutThrowable(String type, String message) {
        logError(type, message, null);
    }

    public void debug(String type, String message) {
        if (isEnabled())
            Log.d("AppLovinSdk:UserEngagementSdk", "[" + type + "] " + message);
    }

    public void warn(String type, String message, Throwable t) {
        if (isEnabled()) {
            Log.w("AppLovinSdk:UserEngagementSdk", "[" + type + "] " + message, t);
        }
    }

    public void warnWithoutThrowable(String type, String message) {
        warn(type, message, null);
    }

    public void error(String type, String message, Throwable t) {
        if (isEnabled()) {
            Log.e("AppLovinSdk:UserEngagementSdk", "[" + type + "] " + message, t);
        }
    }

    public void errorWithoutThrowable(String type, String message) {
        error(type, message, null);
    }

}
