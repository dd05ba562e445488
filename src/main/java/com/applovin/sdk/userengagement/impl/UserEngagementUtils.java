/*
 * Static helpers that map level and purchase states to lowercase string names, report fixed SDK
 * version values, and test whether the caller is on the main thread.
 */
package com.applovin.sdk.userengagement.impl;

import android.os.Looper;

import com.applovin.sdk.userengagement.Level;

public class UserEngagementUtils
{

    public static String getLevelStateName(Level.State state)
    {
        if (state == Level.State.IN_PROGRESS)
        {
            return "in_progress";
        }
        if (state == Level.State.WON)
        {
            return "won";
        }
        if (state == Level.State.LOST)
        {
            return "lost";
        }
        if (state == Level.State.SKIPPED)
        {
            return "skipped";
        } else
        {
            // A null state, or any state not listed here, yields null.
            return null;
        }
    }

    public static String getPurchaseStateName(int purchaseState)
    {
        if (purchaseState == 0)
        {
            return "unspecified";
        }
        if (purchaseState == 2)
        {
            return "pending";
        }
        // Codes 0, 1 and 2 map to unspecified, purchased and pending; any other code yields an
        // empty string rather than null.
        return purchaseState != 1 ? "" : "purchased";
    }

    public static String getSdkVersion()
    {
        return "1.0.0-beta2";
    }

    public static int getVersionCode()
    {
        return 1000002;
    }

    public static boolean isMainThread()
    {
        // A thread with no Looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
