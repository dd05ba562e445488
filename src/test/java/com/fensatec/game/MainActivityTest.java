/*
 * Builds MainActivity with Robolectric and checks how it handles its lifecycle. Create quits any
 * UnityPlayer already held in mUnityPlayer, puts a new one in its place and registers the activity
 * as FNContext's game activity. Intents passed to onNewIntent while paused are held and started as
 * MessageForwardingService intents on resume. Launch data and activity results are passed on to
 * the game's helpers.
 */
package com.fensatec.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.FB.UnitySDK.FBBridgeManager;
import com.fensatec.FNContext;
import com.fensatec.RobolectricApp;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends RobolectricApp {
    @Test
    public void createQuitsAnExistingPlayerFirstAndBecomesTheGameActivity() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // mUnityPlayer is private in UnityPlayerActivity, so reflection plants an old player
        // before create so the test can see it quit and replaced.
        Field player = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        player.setAccessible(true);
        UnityPlayer old = new UnityPlayer(controller.get());
        player.set(controller.get(), old);

        controller.create();

        assertTrue(logged("UnityPlayer").contains("quit"));
        assertNotNull(player.get(controller.get()));
        assertNotSame(old, player.get(controller.get()));
        assertSame(controller.get(), FNContext.getInstance().getGameActivity());
    }

    @Test
    public void newIntentsAreForwardedOnResumeOldestFirst() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing first makes the intents wait: nothing is started before resume.
        controller.pause();
        controller.get().onNewIntent(new Intent().putExtra("n", 1).setData(Uri.parse("game://one")));
        controller.get().onNewIntent(new Intent().putExtra("n", 2));
        assertNull(shadowOf(app()).getNextStartedService());

        controller.resume();

        // On resume each held intent is started once, oldest first, with the c2dm receive action
        // and with its extras and data kept. After that no more are queued.
        Intent first = shadowOf(app()).getNextStartedService();
        Intent second = shadowOf(app()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), first.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", first.getAction());
        assertEquals(1, first.getIntExtra("n", 0));
        assertEquals("game://one", first.getDataString());
        assertEquals(2, second.getIntExtra("n", 0));
        assertNull(second.getData());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void launchDataIsReadAndActivityResultsReachTheFacebookBridge() {
        Intent launch = new Intent(app(), MainActivity.class).setData(Uri.parse("game://invite?id=7"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // getInentDataString gives the launch intent's data as a string.
        assertEquals("game://invite?id=7", activity.getInentDataString());

        Intent request = new Intent("com.example.PICK");
        activity.startActivityForResult(request, 9);
        Intent data = new Intent().setData(Uri.parse("game://result"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

        // The result's data intent reaches FBBridgeManager.intent as the very same object.
        assertSame(data, FBBridgeManager.intent);
    }
}
