package com.fensatec.midplat.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.unity3d.player.UnityPlayer;

/**
 * What the mid-platform services run on: the application, given when it is created, and the Unity
 * activity.
 */
public class MidPlat {
    private static Context applicationContext;

    /**
     * Called once the device identifier is registered, so its advertising id is known.
     */
    public static void onApplicationCreate(Application app) {
        applicationContext = app;
        MidPlatCoreNative.advertisingIdInfo = DeviceIdentifier.getOAID(app);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
