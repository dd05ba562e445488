package com.fensatec.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fensatec.RobolectricApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start in its host, Robolectric (README: "Start the app"): the application is created
 * from the manifest, MainActivity is launched, one push intent arrives while it is paused, and on
 * resume what MainActivity forwarded is printed.
 */
public class StartApp extends RobolectricApp {
    @Test
    public void start() {
        System.out.println("application: " + app().getClass().getName() + " (" + app().getPackageName() + ")");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("launched: " + controller.get().getClass().getName());

        controller.pause();
        controller.get().onNewIntent(new Intent()
                .putExtra("message", "hello from push")
                .setData(Uri.parse("game://push/1")));
        System.out.println("push intent delivered; resuming");
        controller.resume();

        Intent forwarded;
        while ((forwarded = shadowOf(app()).getNextStartedService()) != null) {
            System.out.println("forwarded: " + forwarded.getComponent().getShortClassName()
                    + " action=" + forwarded.getAction()
                    + " data=" + forwarded.getDataString()
                    + " message=" + forwarded.getStringExtra("message"));
        }
    }
}
