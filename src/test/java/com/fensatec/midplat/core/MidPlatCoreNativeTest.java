/*
 * Checks MidPlatCoreNative's static helpers against the Robolectric app. They cover the package
 * version and manifest meta-data, device facts such as the navigation bar, uptime and hardware
 * info, the advertising and Adjust ids, and a cached device id. That id is written to the MidPlat
 * SharedPreferences and to a .fnid file in the files, cache and no-backup directories, and reading
 * it back returns the value most stores agree on. The static dbHelper and hardwareInfo fields keep
 * values across tests, so teardown resets both to null.
 */
package com.fensatec.midplat.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.fensatec.RobolectricApp;
import com.fensatec.game.MainActivity;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MidPlatCoreNativeTest extends RobolectricApp {
    @After
    public void forgetDatabaseHelper() {
        setStatic(MidPlatCoreNative.class, "dbHelper", null);
        setStatic(MidPlatCoreNative.class, "hardwareInfo", null);
    }

    private static String readFnid(File dir) throws Exception {
        return new String(Files.readAllBytes(new File(dir, ".fnid").toPath()), StandardCharsets.UTF_8);
    }

    private static void writeFnid(File dir, String id) throws Exception {
        File file = new File(dir, ".fnid");
        // setCachedDeviceId leaves .fnid without owner write permission, so writing is allowed
        // again before the file is overwritten.
        file.setWritable(true, true);
        Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void applicationVersionAndMetaDataComeFromTheAppsPackage() {
        assertEquals("1.0.3", MidPlatCoreNative.getApplicationVersionName());
        assertEquals(3L, MidPlatCoreNative.getApplicationVersionCode());
        // Values come from the app's manifest meta-data, and a missing key gives null.
        assertEquals("http://stats.gamestudio.example", MidPlatCoreNative.readApplicationMetaData("FN_CGI_PREFIX"));
        assertNull(MidPlatCoreNative.readApplicationMetaData("absent"));
        // A manifest without any meta-data entries leaves metaData null.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = null;
        assertNull(MidPlatCoreNative.readApplicationMetaData("FN_CGI_PREFIX"));
    }

    @Test
    public void deviceInfoFromTheUnityActivityAndTheSystem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the real and app heights equal there is no navigation bar; adding 48 px to the real
        // height makes hasNavigationBar true.
        assertFalse(MidPlatCoreNative.hasNavigationBar());
        // A navigation bar takes its height from the app's area but not from the real screen.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        shadowOf(display).setRealHeight(real.heightPixels + 48);
        assertTrue(MidPlatCoreNative.hasNavigationBar());

        // Robolectric's clock only moves when told to, so after SystemClock.sleep(5) the uptime
        // equals the earlier elapsedRealtime plus exactly 5.
        long before = SystemClock.elapsedRealtime();
        SystemClock.sleep(5);
        assertEquals(before + 5, MidPlatCoreNative.getUptime());

        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String info = MidPlatCoreNative.getHardwareInfo();
        JSONObject json = new JSONObject(info);
        assertEquals("a1b2c3", json.getString("androidId"));
        assertEquals(android.os.Build.MODEL, json.getString("MODEL"));
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        // Hardware info is built once and kept in hardwareInfo, so a changed ANDROID_ID still
        // returns the same string object.
        assertSame(info, MidPlatCoreNative.getHardwareInfo());
    }

    @Test
    public void adjustIdIsEmptyWithoutAdjustAndAdvertisingIdIsTheRegisteredOne() {
        // With no Adjust id available, the result is an empty string.
        assertEquals("", MidPlatCoreNative.getAdjustId());
        String advertisingId = MidPlatCoreNative.getAdvertisingIdInfo();
        assertFalse(advertisingId.isEmpty());
        assertEquals(DeviceIdentifier.getOAID(app()), advertisingId);
    }

    @Test
    public void cachedDeviceIdIsWrittenToEveryStoreAndReadBack() throws Exception {
        MidPlatCoreNative.setCachedDeviceId("device-42");

        assertEquals("device-42", app().getSharedPreferences("MidPlat", Context.MODE_PRIVATE).getString("cachedDeviceId", null));
        for (File dir : new File[]{app().getFilesDir(), app().getCacheDir(), app().getNoBackupFilesDir()}) {
            assertEquals("device-42", readFnid(dir));
            // Each .fnid file is left without owner write permission.
            assertFalse(Files.getPosixFilePermissions(new File(dir, ".fnid").toPath()).contains(PosixFilePermission.OWNER_WRITE));
        }
        assertEquals("device-42", MidPlatCoreNative.getCachedDeviceId());

        // A new id still replaces the file's content, despite the read-only bit.
        MidPlatCoreNative.setCachedDeviceId("device-43");
        assertEquals("device-43", readFnid(app().getFilesDir()));
    }

    @Test
    public void theIdHeldByMostStoresWins() throws Exception {
        // Two stores are overwritten with "stray" while the others still hold "kept", and "kept"
        // is returned.
        MidPlatCoreNative.setCachedDeviceId("kept");
        app().getSharedPreferences("MidPlat", Context.MODE_PRIVATE).edit().putString("cachedDeviceId", "stray").commit();
        writeFnid(app().getCacheDir(), "stray");

        assertEquals("kept", MidPlatCoreNative.getCachedDeviceId());
    }

    @Test
    public void aSingleStoreIsEnough() {
        // With no store holding an id the result is null, and a value in the preferences alone is
        // enough to return it.
        assertNull(MidPlatCoreNative.getCachedDeviceId());
        app().getSharedPreferences("MidPlat", Context.MODE_PRIVATE).edit().putString("cachedDeviceId", "only").commit();

        assertEquals("only", MidPlatCoreNative.getCachedDeviceId());
    }
}
