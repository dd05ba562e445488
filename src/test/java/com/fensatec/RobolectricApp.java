package com.fensatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the Robolectric tests: the app is created from the manifest before each test, and the
 * static state that outlives a test in Robolectric's sandbox is cleared after it, so the next
 * application start runs its create again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricApp {
    @After
    public void clearProcessState() {
        setStatic(FNApplication.class, "isApplicationOnCreateCalled", false);
        UnityPlayer.currentActivity = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Changes a meta-data value of the app's manifest, as another build of the app would have it. */
    public static void setMetaData(String name, String value) {
        try {
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                    .applicationInfo.metaData.putString(name, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The messages logged under the tag, oldest first. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages that reached Unity, as "object.method(arg)". */
    public static List<String> unityMessages() {
        return logged("UnitySendMessage");
    }
}
