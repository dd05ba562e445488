/*
 * Dispatches UserEngagementTask objects onto two executors: an eight-thread scheduled pool used
 * for MAIN tasks and for timing delays, and a single-thread executor for NETWORK tasks. Until
 * flushPendingTasks runs, any task that is not marked running is parked in pendingTasks instead of
 * being dispatched. The flush sets a flag under the shared lock and resubmits the parked entries
 * in arrival order. submit is schedule with zero delay, so both share the same validation and
 * routing.
 */
package com.applovin.sdk.userengagement.impl;

import com.applovin.sdk.userengagement.impl.api.AppLovinUserEngagementSdkImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskManager
{
    /**
     * MAIN selects the shared pool, not the Android main thread, and NETWORK selects the single
     * network thread.
     */
    public static enum ExecutionThread
    {
        MAIN, NETWORK;

    }

    /**
     * A parked request keeps the target thread but not the delay, so tasks released by the flush
     * run with no delay.
     */
    private static class TaskEntry
    {

        private final UserEngagementTask task;
        private final ExecutionThread threadType;

        TaskEntry(UserEngagementTask task, ExecutionThread threadType)
        {
            this.task = task;
            this.threadType = threadType;
        }
    }

    private class NamedThreadFactory
        implements ThreadFactory
    {

        private final String threadName;

        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread t = new Thread(runnable, "AppLovinUserEngagementSdk:" + threadName);
            // These are daemon threads at the highest priority, so they never keep the process
            // alive on their own.
            t.setDaemon(true);
            t.setPriority(Thread.MAX_PRIORITY);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable throwable)
                {
                    logger.error("TaskManager", "Caught unhandled exception", throwable);
                }
            });
            return t;
        }

        NamedThreadFactory(String threadName)
        {
            this.threadName = threadName;
        }
    }


    private final Logger logger;
    /**
     * Guards pendingTasks and flushed together, so a task cannot be parked after the flush has
     * drained the list.
     */
    private final Object lock;
    private final AppLovinUserEngagementSdkImpl sdk;
    private final String tag = "TaskManager";
    private final List<TaskEntry> pendingTasks = new ArrayList<>(5);
    private final ScheduledThreadPoolExecutor sharedExecutor;
    private final ExecutorService networkExecutor;
    private boolean flushed;

    public TaskManager(AppLovinUserEngagementSdkImpl sdk)
    {
        lock = new Object();
        this.sdk = sdk;
        logger = sdk.getLogger();
        // It has one thread, so network tasks submitted without delay run one at a time in
        // submission order.
        networkExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("network_thread"));
        sharedExecutor = new ScheduledThreadPoolExecutor(8, new NamedThreadFactory("shared_thread_pool"));
    }

    /**
     * Returns true when the entry was parked. Running tasks skip the check without taking the
     * lock. Otherwise the flag is read and the list appended in one locked step, so a concurrent
     * flush either sees the entry or the caller sees the flag set.
     */
    private boolean queueUntilFlushed(TaskEntry entry)
    {
        if (entry.task.isRunning())
        {
            return false;
        }
        synchronized (lock)
        {
            if (flushed)
            {
                return false;
            }
            pendingTasks.add(entry);
            return true;
        }
    }

    /**
     * The flag must be set before resubmitting. Each submit call re-enters queueUntilFlushed under
     * the same reentrant lock. With the flag still clear, the entry would be added back to
     * pendingTasks during the loop and break the iteration.
     */
    public void flushPendingTasks()
    {
        synchronized (lock)
        {
            flushed = true;
            for (TaskEntry entry : pendingTasks)
            {
                submit(entry.task, entry.threadType);
            }
            pendingTasks.clear();
        }
    }

    /**
     * Validates, then either parks the task or routes it. For example, a NETWORK task with delay
     * 500 after the flush waits 500 ms on the shared pool and then joins the network queue. A zero
     * delay submits directly instead of scheduling.
     */
    public void schedule(UserEngagementTask task, long delayMillis, ExecutionThread threadType)
    {
        if (task == null)
        {
            throw new IllegalArgumentException("No task specified");
        }
        if (delayMillis < 0L)
        {
            throw new IllegalArgumentException("Invalid delay specified: " + delayMillis);
        }
        if (queueUntilFlushed(new TaskEntry(task, threadType)))
        {
            logger.debug(task.getName(), "Task execution delayed until after init");
            return;
        }
        if (threadType == ExecutionThread.MAIN)
        {
            if (delayMillis > 0L)
            {
                sharedExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
                return;
            } else
            {
                sharedExecutor.submit(task);
                return;
            }
        } else
        {
            if (delayMillis > 0L)
            {
                // The network thread cannot delay, so the shared pool waits and then hands it on
                sharedExecutor.schedule(() -> networkExecutor.submit(task), delayMillis, TimeUnit.MILLISECONDS);
                return;
            }
            networkExecutor.submit(task);
            return;
        }
    }

    public void submit(UserEngagementTask task, ExecutionThread threadType)
    {
        schedule(task, 0L, threadType);
    }


}
