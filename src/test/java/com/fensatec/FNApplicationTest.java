/*
 * Checks what FNApplication does when Robolectric starts the app from its manifest. The default
 * meta-data takes the overseas branch, registers the device so that DeviceIdentifier's OAID and
 * MidPlatCoreNative's advertising id agree, and gives FNContext the application and an FNAnalysis
 * linked back to it. onApplicationCreate acts only once until isApplicationOnCreateCalled is
 * reset, which the last test does to reach the domestic branch.
 */
package com.fensatec;

import static org.junit.Assert.*;

import com.fensatec.midplat.core.MidPlatCoreNative;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import org.junit.Test;

public class FNApplicationTest extends RobolectricApp {
    @Test
    public void overseasStartRegistersDeviceAndGivesTheContextItsApplicationAndAnalysis() {
        assertTrue(logged("FNApplication").contains("attachBaseContext IsOverseas"));
        assertFalse(logged("FNApplication").contains("attachBaseContext XGPushConfig not exist"));

        FNContext context = FNContext.getInstance();
        assertSame(app(), context.getApplicationContext());
        FNAnalysis analysis = context.getAnalysis();
        assertSame(context, analysis.fnCtx);
        // The launch time is stamped during start, so it is less than a minute old.
        assertTrue(System.currentTimeMillis() - analysis.gameLaunchTime < 60000);
        assertFalse(DeviceIdentifier.getOAID(app()).isEmpty());
        assertEquals(DeviceIdentifier.getOAID(app()), MidPlatCoreNative.getAdvertisingIdInfo());
    }

    @Test
    public void onlyTheFirstCreateDoesAnything() {
        FNAnalysis analysis = FNContext.getInstance().getAnalysis();
        setMetaData("FN_CGI_PREFIX", "http://stats.fensatec.test");

        // A second create leaves the existing analysis in place, even with the meta-data changed.
        FNApplication.onApplicationCreate(app());

        assertSame(analysis, FNContext.getInstance().getAnalysis());
    }

    @Test
    public void domesticBuildProbesPushConfigAndLoadsTheNativeLibrary() {
        setMetaData("FN_CGI_PREFIX", "http://stats.fensatec.test");
        new FNApplication().attachBaseContext(app().getBaseContext());
        assertTrue(logged("FNApplication").contains("attachBaseContext XGPushConfig not exist"));

        // Resetting the flag lets create run again. On the domestic branch it tries to load
        // msaoaidsec, which fails under Robolectric with UnsatisfiedLinkError.
        setStatic(FNApplication.class, "isApplicationOnCreateCalled", false);
        try {
            FNApplication.onApplicationCreate(app());
            fail("the native library msaoaidsec is not to be had here");
        } catch (UnsatisfiedLinkError expected) {
            assertTrue(expected.getMessage().contains("msaoaidsec"));
        }
    }
}
