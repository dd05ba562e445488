/*
 * Extends the Unity player activity to relay incoming intents to the Firebase Messaging forwarding
 * service and to pass activity results on to Facebook handlers. onNewIntent wraps each new intent
 * as a RECEIVE intent for MessageForwardingService. From Android O onward it queues that intent,
 * and onResume starts the service for each queued one; older versions start the service at once.
 * onActivityResult feeds FacebookMessengerHelper's callback manager and then calls a static bridge
 * method by reflection when that class exists.
 */
package com.fensatec.game;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "TexasPokerMainActivity";

    /**
     * Synchronized because onNewIntent fills it and onResume drains it; remove(0) keeps arrival
     * order.
     */
    protected List<Intent> newIntentMessages = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Re-send the Intent to our MessageForwardingService
        Intent forwardIntent = new Intent(this, MessageForwardingService.class);
        forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        // Carries over the extras and data of the incoming intent; only the target and action
        // change.
        forwardIntent.putExtras(intent);
        forwardIntent.setData(intent.getData());

        try {
            // From Android O, starting a service while the app is not in the foreground can throw,
            // so the start waits until the activity resumes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //交给resume执行
                newIntentMessages.add(forwardIntent);
            } else {
                startService(forwardIntent);
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drains the whole queue on each resume; null entries are skipped.
        while (newIntentMessages.size() > 0) {
            Intent intent = newIntentMessages.remove(0);
            if (null != intent) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startService(intent);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        }
    }

    /**
     * getIntent still returns the launching intent, since onNewIntent never calls setIntent; the
     * result is null when it has no data.
     */
    public String getInentDataString() {
        return getIntent().getDataString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Quits and drops any player still held in mUnityPlayer before super.onCreate runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        Log.i(TAG, "onActivityResult= invoke");
        // Runs for every result, before the reflective call below.
        FacebookMessengerHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        Class<?> cls;
        try {
            // Looked up by name so the app still runs without the bridge class; each reflection
            // failure is only logged. invoke with a null receiver requires the method to be
            // static.
            cls = Class.forName("com.FB.UnitySDK.FBBridgeManager");
            Method clsMethod = cls.getMethod("onActivityResult",Integer.TYPE,Integer.TYPE,Intent.class);
            clsMethod.invoke(null,requestCode,resultCode,data);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "onActivityResult= " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "onActivityResult= " + e.toString());
        } catch (IllegalAccessException e) {
            Log.i(TAG, "onActivityResult= " + e.toString());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "onActivityResult= " + e.toString());
        }
    }

}
