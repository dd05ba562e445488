package com.applovin.sdk.userengagement.impl;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

/**
 * Wraps a plain Runnable as a task. flag is stored in running.
 */
public class RunnableTask extends UserEngagementTask
{

    private final Runnable runnable;

    public RunnableTask(AppLovinUserEngagementSdkImpl appLovinuserengagementsdkimpl, boolean flag, Runnable runnable1)
    {
        super("TaskRunnable", appLovinuserengagementsdkimpl);
        runnable = runnable1;
        running = flag;
    }

    @Override
    public void run()
    {
        // A null runnable throws here, not in the constructor.
        runnable.run();
    }
}
