/*
 * Base class for named runnable tasks: the constructor takes the logger and application context
 * from the sdk, and the protected helpers log under the task's name so each line shows which task
 * wrote it. The running flag is public and is only read here, through isRunning.
 */
package com.applovin.sdk.userengagement.impl;

import android.content.Context;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

public abstract class UserEngagementTask implements Runnable {

    private final String taskName;
    private final Logger logger;
    private final Context context;
    protected final AppLovinUserEngagementSdkImpl sdk;
    public boolean running;

    public UserEngagementTask(String name, AppLovinUserEngagementSdkImpl _sdk) {
        this.taskName = name;
        this.sdk = _sdk;
        // The sdk's logger must already exist when a task is built, since every log helper uses
        // this reference.
        logger = _sdk.getLogger();
        context = sdk.getApplicationContext();
    }

    public String getName() {
        return taskName;
    }

    protected void logDebug(String message) {
        logger.debug(taskName, message);
    }

    protected void logException(String message, Throwable throwable) {
        logger.error(taskName, message, throwable);
    }

    protected Context getContext() {
        return context;
    }

    protected void logWarn(String message) {
        logger.warnWithoutThrowable(taskName, message);
    }

    protected void logError(String message) {
        logger.errorWithoutThrowable(taskName, message);
    }

    public boolean isRunning() {
        return running;
    }
}
