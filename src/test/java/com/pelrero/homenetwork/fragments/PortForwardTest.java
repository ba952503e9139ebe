/*
 * Drives the port forwarding screens end to end against the test router held in mRouter, checking
 * both what the screens show and what the router stores. Each test reaches the list through
 * openPortForward or by signing in and launching, then taps by visible text or by view id. After
 * each step it reads back the screen texts, the title, or the router's JSON state and its manuals
 * entries. A new rule lands at index 2 of manuals, after the rules at 0 and 1. Stopping the router
 * and setting mRouter to null is how a test makes the router stop answering.
 */
package com.pelrero.homenetwork.fragments;

import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.activities.LoaderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PortForwardTest extends AppTestCase {

    /**
     * Opens the app through Advanced on a legacy or current router, as the flag says, and taps
     * into Port forwarding. The title check makes a test fail right here if the tap leads anywhere
     * else.
     */
    private void openPortForward(boolean legacy) throws Exception {
        open(legacy, "Advanced");
        tap("Port forwarding");
        assertEquals("Port forwarding", title());
    }

    /**
     * Calls find on every use instead of keeping the view, so each check reads the switch on the
     * screen shown at that moment.
     */
    private SwitchCompat upnp() {
        return (SwitchCompat) find(R.id.frag_port_forward_upnp_switch);
    }

    @Test
    public void rulesAndUpnpShownAndUpnpSwitched() throws Exception {
        openPortForward(false);
        List<String> shown = shown();
        // The message is the whole list of shown texts, so a failure prints what the screen held.
        // The rule's name, its On state and its destination must all appear.
        assertTrue(shown.toString(), shown.contains("NAS web") && shown.contains("On") && shown.contains("nas"));
        assertTrue(upnp().isChecked() && upnp().isEnabled());

        // Switching UPnP off must reach the router, so its JSON state is read back for upnp false.
        // The switch must stay enabled so it can be turned on again.
        upnp().performClick();
        go();
        assertFalse(new JSONObject(mRouter.getState()).getBoolean("upnp"));
        assertFalse(upnp().isChecked());
        assertTrue(upnp().isEnabled());

        // the router does not answer: the switch goes back
        mRouter.stop();
        mRouter = null;
        upnp().performClick();
        go();
        // The switch was off, and this click tried to turn it on. With no answer from the router
        // it must end unchecked again.
        assertFalse(upnp().isChecked());
    }

    @Test
    public void ruleCreatedThroughItsThreeScreens() throws Exception {
        openPortForward(false);
        tap("New rule");
        assertEquals("New rule", title());
        // Create must start disabled while device, ports and name are all still empty.
        assertFalse(find(R.id.frag_port_forward_create_create).isEnabled());

        // First screen, the device picker. Tapping laptop and then the select button writes the
        // choice back to the creation form.
        tap(R.id.frag_port_forward_create_device_container);
        tap("laptop");
        tap(R.id.frag_port_forward_create_select_device);
        assertEquals("laptop", text(R.id.frag_port_forward_create_device));

        // Second screen: WAN range 8443 to 8444, LAN port 443 and TCP. After Save the form shows
        // the range as from - to.
        tap(R.id.frag_port_forward_create_port_container);
        type(R.id.frag_port_forward_create_select_port_wanfrom, "8443");
        type(R.id.frag_port_forward_create_select_port_wanto, "8444");
        type(R.id.frag_port_forward_create_select_port_lan, "443");
        tap("TCP");
        tap("Save");
        assertEquals("8443 - 8444", text(R.id.frag_port_forward_create_port));

        // The name is typed on the form itself, which is the third step, and Create sends the
        // rule.
        type(R.id.frag_port_forward_create_name_edt, "Laptop web");
        tap("Create");

        // The protocol is stored in lower case although TCP was tapped, the ports are stored as
        // numbers, and a new rule is enabled.
        JSONObject rule = routerItem("manuals", 2);
        assertEquals("Laptop web", rule.getString("name"));
        assertEquals("laptop", rule.getString("destination"));
        assertEquals("tcp", rule.getString("protocol"));
        assertEquals(8443, rule.getJSONObject("wanPort").getInt("from"));
        assertEquals(8444, rule.getJSONObject("wanPort").getInt("to"));
        assertEquals(443, rule.getInt("lanPort"));
        assertTrue(rule.getBoolean("enabled"));
        // After Create the app is back on the list, and the new name shows there.
        assertEquals("Port forwarding", title());
        assertTrue(shown().toString(), shown().contains("Laptop web"));
    }

    @Test
    public void ruleSwitchedGivenAnotherDeviceAndDeleted() throws Exception {
        // Signs in and launches directly, so a rule can be added through WebServices before the
        // list is first shown.
        signedIn(false);
        launch(LoaderActivity.class);
        // a rule for a device that is not at home now
        WebServices.getInstance(app()).openNewPortForwardingRule("Camera", "554", "554", "10.0.0.9", "554", "tcp");
        tap("Advanced");
        tap("Port forwarding");
        // A destination that matches no device shows as offline, both in the list and on the
        // rule's own screen.
        assertTrue(shown().toString(), shown().contains("10.0.0.9 (offline)"));
        tap("Camera");
        assertEquals("Camera", title());
        assertTrue(shown().toString(), shown().contains("10.0.0.9 (offline)"));
        // the offline row is the rule's destination: tapping it, switching the rule off and on keep it
        tap("10.0.0.9 (offline)");
        SwitchCompat enabled = (SwitchCompat) find(R.id.frag_port_forward_modify_switch);
        enabled.performClick();
        go();
        enabled.performClick();
        go();
        // Turning the rule off and back on must leave the offline address in place as the
        // destination.
        assertEquals("10.0.0.9", routerItem("manuals", 2).getString("destination"));

        // Tapping another device sets it as the destination at once, with no save step.
        tap("laptop");
        assertEquals("laptop", routerItem("manuals", 2).getString("destination"));
        // the reloaded list shows the new destination among the devices, not the old one offline
        List<String> shown = shown();
        assertTrue(shown.toString(), shown.contains("laptop") && !shown.contains("10.0.0.9 (offline)"));

        // The switch found before the destination changed is reused here, so the screen must keep
        // that same view across the reload.
        enabled.performClick();
        go();
        assertFalse(routerItem("manuals", 2).getBoolean("enabled"));
        enabled.performClick();
        go();
        assertTrue(routerItem("manuals", 2).getBoolean("enabled"));
        assertEquals("laptop", routerItem("manuals", 2).getString("destination"));
        assertTrue(enabled.isChecked());

        // Delete removes the rule from the router, so index 2 comes back null. It then returns to
        // the list, where the other rule is still shown.
        tap(R.id.frag_port_forward_modify_delete);
        assertNull(routerItem("manuals", 2));
        assertEquals("Port forwarding", title());
        assertFalse(shown().contains("Camera"));
        assertTrue(shown().contains("NAS web"));

        // turned while a rule's devices load: the loading dialog goes with the screen
        tap("NAS web");
        Dialog loading;
        // While this block holds the monitor of mRouter, any router code that synchronizes on the
        // same object waits until the screen has been rebuilt.
        synchronized (mRouter) {
            mStack.get(mStack.size() - 1).pause().resume();
            loading = ShadowDialog.getLatestDialog();
            mStack.get(mStack.size() - 1).recreate();
        }
        settle();
        // Once everything has settled, the dialog captured before the rebuild must no longer be
        // showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void upnpOpenedPortsListed() throws Exception {
        openPortForward(false);
        tap("Ports opened by UPnP");
        assertEquals("Ports opened by UPnP", title());
        List<String> shown = shown();
        // Each UPnP entry shows its name, its WAN range as from - to, its device and its protocol.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Game server", "3074 - 3075", "game-console", "udp")));

        // none open: one row saying so, without the placeholder's invalid port, device or protocol
        current().onBackPressed();
        go();
        upnp().performClick();
        go();
        tap("Ports opened by UPnP");
        shown = shown();
        assertTrue(shown.toString(), shown.contains("No ports are open"));
        assertFalse(shown.toString(), shown.contains("Game server") || shown.contains("-1 - -1"));
    }

    @Test
    public void selectPortScreenAsksForThreePortsAndAProtocol() throws Exception {
        openPortForward(false);
        tap("New rule");
        tap(R.id.frag_port_forward_create_port_container);
        // Save is looked up once and checked after each edit, so its enabled state has to follow
        // the fields as they change.
        View save = find(R.id.frag_port_forward_create_select_port_ok);
        // The leading zero in 080 still parses, as the later "80 - 90" shows. Port 0 is accepted
        // too, so the check is for a number that parses, not for a positive one.
        type(R.id.frag_port_forward_create_select_port_wanfrom, "080");
        type(R.id.frag_port_forward_create_select_port_wanto, "90");
        type(R.id.frag_port_forward_create_select_port_lan, "0");
        assertFalse("no protocol chosen", save.isEnabled());
        tap("UDP");
        assertTrue("port 0 counts as entered", save.isEnabled());
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it cannot be parsed as an
        // int and Save turns off.
        type(R.id.frag_port_forward_create_select_port_lan, "99999999999");
        assertFalse("a port past int range", save.isEnabled());
        type(R.id.frag_port_forward_create_select_port_lan, "");
        assertFalse("an empty port", save.isEnabled());
        type(R.id.frag_port_forward_create_select_port_lan, "80");
        type(R.id.frag_port_forward_create_select_port_wanto, "abc");
        assertFalse("a port that is no number", save.isEnabled());
        type(R.id.frag_port_forward_create_select_port_wanto, "90");
        assertTrue(save.isEnabled());
        tap("Save");
        // the numbers are kept, not the typed text
        assertEquals("80 - 90", text(R.id.frag_port_forward_create_port));
        // The chosen protocol is kept in lower case in the prefs' temporary store.
        assertEquals("udp", prefs().getTempStoreProtocol());

        // the screen opened again shows what was saved
        tap(R.id.frag_port_forward_create_port_container);
        // Reopening fills the field from the stored number, so it shows 80 and not the typed 080.
        assertEquals("80", text(R.id.frag_port_forward_create_select_port_wanfrom));
        assertEquals(View.VISIBLE, find(R.id.frag_port_forward_create_select_port_udp_selected).getVisibility());
        assertTrue(find(R.id.frag_port_forward_create_select_port_ok).isEnabled());
    }

    @Test
    public void legacyRouterGetsDestinationOnlyWhenRuleEnabled() throws Exception {
        // On a legacy router these calls go straight through WebServices, acting on the rule at
        // index 1, whose destination starts as nas.
        signedIn(true);
        launch(LoaderActivity.class);
        WebServices ws = WebServices.getInstance(app());
        // Disabling with a new destination keeps the old one, nas. Only enabling writes laptop.
        ws.setPortForwardEnable(1, false, "laptop");
        assertFalse(routerItem("manuals", 1).getBoolean("enabled"));
        assertEquals("nas", routerItem("manuals", 1).getString("destination"));
        ws.setPortForwardEnable(1, true, "laptop");
        assertTrue(routerItem("manuals", 1).getBoolean("enabled"));
        assertEquals("laptop", routerItem("manuals", 1).getString("destination"));
    }
}
