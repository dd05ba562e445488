package com.fensatec;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FNApplicationTest {
    @Test
    public void applicationStartGivesTheContextItsApplication() {
        FNApplication app = (FNApplication) RuntimeEnvironment.getApplication();
        assertSame(app, FNContext.getInstance().getApplicationContext());
        assertNotNull(FNContext.getInstance().getAnalysis());
    }
}
