/*
 * Drives bridge mode from the advanced menu for both router APIs and reads the result back from
 * the router's services list. On legacy a dialog confirms each change and the advanced page
 * updates. On homeware a waiting screen runs for 5 s before the main screen returns. The confirm
 * button enables only for the exact phrase, with case and outer whitespace ignored.
 */
package com.pelrero.homenetwork.fragments;

import android.view.View;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.BridgeHomewareActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BridgeTest extends AppTestCase {

    /**
     * Index of the bridge entry in the router's services list.
     */
    private static final int BRIDGE = 3;

    /** From the advanced menu through both activation screens, up to the typed confirm phrase. */
    private void activate() {
        tap("Bridge mode");
        assertEquals("Bridge mode", title());
        assertTrue(shown().toString(), shown().contains(app().getString(R.string.bridge_router_activate_info)));
        tap("Continue");
        assertTrue(shown().toString(), shown().contains("To turn on bridge mode, type ACTIVATE BRIDGE in the field below."));
        // Mixed case and padding are deliberate; this input must still enable the turn-on button.
        type(R.id.frag_bridge_activate_enable_edit, "  activate Bridge ");
        tap("Turn on bridge mode");
    }

    /**
     * Reads the state the router holds, so the tests check what was sent and not only what the
     * screen shows: ok when on, disabled when off.
     */
    private String bridgeState() throws Exception {
        return routerItem("services", BRIDGE).getString("state");
    }

    @Test
    public void legacyBridgeSwitchedOnAndOff() throws Exception {
        open(true, "Advanced");
        assertTrue(shown().toString(), shown().contains("Off"));
        activate();
        assertEquals("ok", bridgeState());
        assertTrue(dialogTexts(), dialogTexts().contains("Bridge mode is on."));
        dialogOk();
        assertEquals("Advanced", title());
        assertTrue(shown().toString(), shown().contains("On"));

        tap("Bridge mode");
        // Legacy hides the homeware-only note on the turn-off page; the homeware test expects it
        // to be visible.
        assertEquals(View.GONE, current().findViewById(R.id.frag_bridge_deactivate_homeware_info).getVisibility());
        tap("Turn off bridge mode");
        assertEquals("disabled", bridgeState());
        assertTrue(dialogTexts(), dialogTexts().contains("Bridge mode is off."));
        dialogOk();
        assertEquals("Advanced", title());
        assertTrue(shown().toString(), shown().contains("Off"));
    }

    @Test
    public void homewareBridgeSwitchedOnAndOffThroughWaitingScreen() throws Exception {
        open(false, "Advanced");
        activate();
        assertTrue(current() instanceof BridgeHomewareActivity);
        assertEquals("Turning on bridge mode", text(R.id.waiting_title));
        assertEquals("ok", bridgeState());
        // After 5 s the waiting screen moves on, and following the started activity lands on the
        // main screen's advanced page.
        advance(5000);
        follow();
        assertTrue(current() instanceof MainScreenActivity);
        assertEquals("Advanced", title());
        assertTrue(shown().toString(), shown().contains("On"));

        tap("Bridge mode");
        assertEquals(View.VISIBLE, current().findViewById(R.id.frag_bridge_deactivate_homeware_info).getVisibility());
        tap("Turn off bridge mode");
        assertEquals("Turning off bridge mode", text(R.id.waiting_title));
        assertEquals("disabled", bridgeState());
        advance(5000);
        follow();
        assertEquals("Advanced", title());
        assertTrue(shown().toString(), shown().contains("Off"));
    }

    @Test
    public void confirmPhraseIgnoresCaseAndOuterSpacesOnly() throws Exception {
        open(true, "Advanced");
        tap("Bridge mode");
        tap("Continue");
        View confirm = find(R.id.frag_bridge_activate_enable_confirm);
        assertFalse(confirm.isEnabled());
        // Each of these is refused: a missing word, a doubled inner space, an extra character and
        // a missing space, so only case and outer whitespace are loose.
        String[] refused = {"ACTIVATE", "ACTIVATE  BRIDGE", "ACTIVATE BRIDGE!", "ACTIVATEBRIDGE"};
        for (String typed : refused) {
            type(R.id.frag_bridge_activate_enable_edit, typed);
            assertFalse(typed, confirm.isEnabled());
        }
        String[] accepted = {"ACTIVATE BRIDGE", "activate bridge", "\tActivate Bridge  "};
        for (String typed : accepted) {
            type(R.id.frag_bridge_activate_enable_edit, typed);
            assertTrue(typed, confirm.isEnabled());
        }
        // Clearing the field disables the button again; nothing was pressed, so the router stays
        // disabled.
        type(R.id.frag_bridge_activate_enable_edit, "");
        assertFalse(confirm.isEnabled());
        assertEquals("disabled", bridgeState());
    }
}
