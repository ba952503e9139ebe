/*
 * Checks two advanced-menu paths against a started router. A factory reset must reach the router
 * only after its dialog is confirmed, and the router information page must show values from the
 * router and the app.
 */
package com.pelrero.homenetwork.fragments;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.FactoryResetActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdvancedTest extends AppTestCase {

    @Test
    public void factoryResetAfterTheDialog() throws Exception {
        open(false, "Advanced");
        tap("Factory reset");
        assertEquals("Reset", title());
        tap(R.id.factory_reset_btn);
        assertTrue(dialogTexts(), dialogTexts().contains("Reset the router?"));
        // No reset before the dialog is confirmed, so the button alone only asks.
        assertEquals(0, mRouter.getFactoryResetCount());
        dialogOk();
        assertTrue(current() instanceof FactoryResetActivity);
        assertEquals("Resetting your router", text(R.id.waiting_title));
        assertEquals(1, mRouter.getFactoryResetCount());
    }

    @Test
    public void routerInformationShown() throws Exception {
        open(true, "Router information");
        assertEquals("Router information", title());
        List<String> shown = shown();
        // serial, product, software and backend version from the router, the app's version, the
        // home network's name, and the guest network off
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("CP1602SA0KX", MODEL, "10.5.2.1", "2.3.0",
                "1.0.13(45)", "Home")));
        // Each value follows its label in the shown list, so the entry after Guest Wi-Fi name is
        // that network's state.
        assertEquals("Off", shown.get(shown.indexOf("Guest Wi-Fi name") + 1));
    }
}
