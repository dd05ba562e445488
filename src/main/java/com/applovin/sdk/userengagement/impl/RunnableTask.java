/*
 * Adapts a plain Runnable into a UserEngagementTask so TaskManager can schedule it, and run()
 * simply delegates to it.
 */
package com.applovin.sdk.userengagement.impl;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

/**
 * Wraps a plain Runnable as a task.
 */
public class RunnableTask extends UserEngagementTask
{

    private final Runnable runnable;

    public RunnableTask(AppLovinUserEngagementSdkImpl sdk, boolean running, Runnable runnable)
    {
        super("TaskRunnable", sdk);
        this.runnable = runnable;
        // When true, TaskManager dispatches the task at once instead of holding it until pending
        // tasks are flushed.
        this.running = running;
    }

    @Override
    public void run()
    {
        runnable.run();
    }
}
