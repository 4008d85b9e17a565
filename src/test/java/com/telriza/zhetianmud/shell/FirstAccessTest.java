/*
 * Checks that the session si starts empty in a fresh process. Once an activity is registered with
 * AccountApi, the si is created and then read back unchanged.
 */
package com.telriza.zhetianmud.shell;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account.UserSession;
import sdkapi.AccountApi;

/** A new process whose first SDK call comes before any activity exists. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "account") // a sandbox of its own, so the SDK's singletons start here
public class FirstAccessTest {
    @Test
    public void sessionReachedBeforeAnyActivityLoadsOnceOneExists() {
        assertEquals("", UserSession.INSTANCE.getNppaSi());
        // The activity is handed to AccountApi before getOrCreateNppaSi, the order this test pins
        // down. The new si is 32 characters long.
        AccountApi.activity = Robolectric.buildActivity(Activity.class).create().get();
        String si = UserSession.INSTANCE.getOrCreateNppaSi();
        assertEquals(32, si.length());
        assertEquals(si, UserSession.INSTANCE.getNppaSi());
    }
}
