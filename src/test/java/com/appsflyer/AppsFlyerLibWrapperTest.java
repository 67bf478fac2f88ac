/*
 * Checks that AppsFlyerLibWrapper.getInstance returns one shared AppsFlyerLib, that its calls
 * accept null arguments without throwing, and that its getters answer null or false.
 */
package com.appsflyer;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class AppsFlyerLibWrapperTest {

    @Test public void sharedInstanceDoesNothingAndAnswersEmpty() {
        AppsFlyerLib lib = AppsFlyerLibWrapper.getInstance();
        assertSame(lib, AppsFlyerLibWrapper.getInstance());
        assertTrue(lib instanceof AppsFlyerLibWrapper);

        // init returns the library, so start can be chained on it; none of these calls may throw
        // even with a null context.
        lib.init("key", null, null).start(null, "key");
        lib.start(null, "key");
        lib.setHost("p", "host");
        lib.stop(true, null);
        lib.logEvent(null, "event", new HashMap<>());
        assertNull(lib.getHostPrefix());
        assertNull(lib.getHostName());
        assertFalse(lib.isStopped());
        assertNull(lib.getSdkVersion());
        assertNull(lib.getAttributionId(null));
        assertNull(lib.getAppsFlyerUID(null));
        assertNull(lib.getOutOfStore(null));
        assertFalse(lib.isPreInstalledApp(null));
    }
}
