/*
 * Calls AppGetCoreTask.doInBackground directly and checks the result string and the prefs it
 * leaves: wizard with no router, success with a legacy and then a homeware router, and login after
 * resetApp when the stored key is wrong or empty.
 */
package com.pelrero.homenetwork.utils;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.routerstub.RouterStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppGetCoreTaskTest extends AppTestCase {

    private String result() {
        return new AppGetCoreTask(app()).doInBackground();
    }

    @Test
    public void choosesResult() throws Exception {
        prefs().saveAccessKey(KEY);
        assertEquals("wizard", result());

        startRouter(true);
        assertEquals("success", result());
        assertTrue(prefs().isLegacy());
        assertEquals(WebServices.API_LEGACY_URL, prefs().getApiUrl());
        assertEquals("/api/v1", prefs().getBaseUrl());
        assertEquals("2.3.0", prefs().getBackendVersion());

        RouterStandIn legacy = mRouter;
        try {
            // The legacy router stays up while a homeware one starts; the result is expected to
            // switch to the homeware API, and the first router is stopped in finally.
            startRouter(false);
            assertEquals("success", result());
            assertFalse(prefs().isLegacy());
            assertEquals(WebServices.API_HOMEWARE_URL, prefs().getApiUrl());

            // a later start of the app, with a key the router no longer takes
            resetApp();
            prefs().saveAccessKey("wrong-key");
            assertEquals("login", result());
            prefs().saveAccessKey("");
            assertEquals("login", result());
        } finally {
            legacy.stop();
        }
    }
}
