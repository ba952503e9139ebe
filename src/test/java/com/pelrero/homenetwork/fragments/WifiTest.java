/*
 * Exercises the My Wi-Fi and Guest Wi-Fi screens, where each network sits on a fragment page with
 * name and password fields, a Save button and an on/off switch. Pages are found by the text in
 * their name field, filled through enter, and saved. The tests then check which activity took
 * over, the dialogs and toasts shown, and the router's wifis entries at index 0, 1 and 2. A change
 * that may cut the phone off runs on a separate waiting activity, and advance followed by follow
 * brings the main screen back. Stopping the router and nulling mRouter makes it stop answering.
 */
package com.pelrero.homenetwork.fragments;

import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.ChangeGuestWifiActivity;
import com.pelrero.homenetwork.activities.ChangeHomeWifiActivity;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WifiTest extends AppTestCase {

    /** The page of the network whose name field shows the given text. */
    private View page(String ssid) {
        // Only pages that currently have a view are searched, and the first page whose name field
        // matches is returned.
        for (Fragment page : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && ssid.equals(field(page.getView(), R.id.page_wifi_ssid_edttext).getText().toString())) {
                return page.getView();
            }
        }
        // Failing with the whole screen text shows which network names were there.
        throw new AssertionError("no page for " + ssid + " in " + screen());
    }

    /**
     * The cast is unchecked, so the id must belong to a TextView on that page.
     */
    private static TextView field(View page, int id) {
        return (TextView) page.findViewById(id);
    }

    /** Types a name and password into the page; true when Save is then enabled. */
    private static boolean enter(View page, String ssid, String pass) {
        // Setting the text runs any text watchers on the fields before Save's enabled state is
        // read.
        field(page, R.id.page_wifi_ssid_edttext).setText(ssid);
        field(page, R.id.page_wifi_pass_edttext).setText(pass);
        return page.findViewById(R.id.wifi_item_save).isEnabled();
    }

    @Test
    public void homeNetworksAndHostsShownNameAndPasswordChanged() throws Exception {
        open(false, "My Wi-Fi");
        assertTrue(screen(), screen().contains("My Wi-Fi, 2.4 GHz, 5 GHz, Status, On, Network name, Home, Clear, Password, "
                + "secret-home-24, Clear, Save, Connected devices, nas, laptop, old-printer, Status, On, Network name, "
                + "Home-5G, Clear, Password, secret-home-5g, Clear, Save, Connected devices, game-console, phone]"));

        // Home is the 2.4 GHz page, as the screen text above lists it first.
        View home = page("Home");
        assertTrue(enter(home, "Home-new", "new-secret-24"));
        home.findViewById(R.id.wifi_item_save).performClick();
        follow();
        // the phone's band is unknown, so it may lose the network: the change is made on its own screen
        assertTrue(current() instanceof ChangeHomeWifiActivity);
        // The dialog repeats the new name and password and offers a button to the phone's Wi-Fi
        // settings.
        assertEquals("[Network name and password changed, Network name: Home-new, Password: new-secret-24, "
                + "Wi-Fi settings]", dialogTexts());
        assertEquals("Home-new", routerItem("wifis", 0).getString("ssid"));
        assertEquals("new-secret-24", routerItem("wifis", 0).getString("password"));
        // Only the edited network changes: the 5 GHz one at index 1 keeps its name.
        assertEquals("Home-5G", routerItem("wifis", 1).getString("ssid"));

        // The positive button opens the system Wi-Fi settings, seen as the first external intent
        // that was recorded.
        tapDialog(R.id.dialog_default_btn_positive);
        follow();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, mExternal.get(0).getAction());
    }

    @Test
    public void guestNetworkSwitchedOnAndOff() throws Exception {
        open(false, "Guest Wi-Fi");
        assertTrue(screen(), screen().contains("Guest Wi-Fi, Status, Off, Visitors can use the guest network"));
        assertTrue(screen(), screen().contains("welcome-guest, Clear, Save, Connected devices, No connected devices]"));
        // A guest network shows no band labels, unlike the home pages.
        assertFalse(screen(), screen().contains("GHz"));

        // switching on may cut the phone off: done on the waiting screen
        view(R.id.wifi_item_toggle_switch).performClick();
        follow();
        assertTrue(current() instanceof ChangeGuestWifiActivity);
        assertEquals("Switching guest Wi-Fi", text(R.id.waiting_title));
        assertTrue(routerItem("wifis", 2).getBoolean("enabled"));
        // Ten seconds on, the waiting screen hands back to the main screen, which now shows the
        // guest network on with its device.
        advance(10000);
        follow();
        assertTrue(current() instanceof MainScreenActivity);
        assertTrue(screen(), screen().contains("Guest Wi-Fi, Status, On, Visitors can use"));
        assertTrue(screen(), screen().contains("Connected devices, guest-tablet]"));

        // switching off is done on the Wi-Fi screen itself
        view(R.id.wifi_item_toggle_switch).performClick();
        follow();
        // Switching off stays on the main screen. The router has the network off, and the device
        // list empties.
        assertFalse(routerItem("wifis", 2).getBoolean("enabled"));
        assertTrue(screen(), screen().contains("Guest Wi-Fi, Status, Off, Visitors can use"));
        assertTrue(screen(), screen().contains("Connected devices, No connected devices]"));

        // the pages go with the screen: on My Wi-Fi again, only its two are there
        current().onBackPressed();
        go();
        tap("My Wi-Fi");
        assertEquals(2, ((FragmentActivity) current()).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void guestNameAndPasswordChanged() throws Exception {
        open(false, "Guest Wi-Fi");
        // On a current router, Save on the guest page goes to the waiting screen under its own
        // title.
        assertTrue(enter(page("Guest"), "Visitors", "visitors-pass"));
        click(R.id.wifi_item_save);
        assertTrue(current() instanceof ChangeGuestWifiActivity);
        assertEquals("Changing guest Wi-Fi", text(R.id.waiting_title));
        assertEquals("Visitors", routerItem("wifis", 2).getString("ssid"));
        assertEquals("visitors-pass", routerItem("wifis", 2).getString("password"));
        // Changing the name and password does not switch the guest network on.
        assertFalse(routerItem("wifis", 2).getBoolean("enabled"));
        advance(10000);
        follow();
        assertTrue(screen(), screen().contains("Network name, Visitors, Clear, Password, visitors-pass"));
    }

    @Test
    public void nameAndPasswordLimitsAndCharacters() throws Exception {
        // on a legacy router the guest network is changed on the Wi-Fi screen itself
        open(true, "Guest Wi-Fi");
        View guest = page("Guest");
        // Save stays off when nothing differs from the stored values.
        assertFalse("unchanged", enter(guest, "Guest", "welcome-guest"));
        assertFalse("empty name", enter(guest, "", "welcome-guest"));
        // The pairs of cases pin the bounds: 1 to 32 characters for the name and 8 to 64 for the
        // password, both ends inclusive.
        assertTrue("32 characters", enter(guest, repeat('n', 32), "welcome-guest"));
        assertFalse("33 characters", enter(guest, repeat('n', 33), "welcome-guest"));
        assertFalse("7 characters", enter(guest, "Guest", repeat('p', 7)));
        assertTrue("8 characters", enter(guest, "Guest", repeat('p', 8)));
        assertTrue("64 characters", enter(guest, "Guest", repeat('p', 64)));
        assertFalse("65 characters", enter(guest, "Guest", repeat('p', 65)));
        // None of the length cases raised a toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // only printable ASCII stays, and the user is told once
        assertTrue(enter(guest, "G\u00e4ste\u2615 Netz", "pass\twort-12"));
        // The accented letter and the symbol are dropped from the name and the tab from the
        // password. The space is printable ASCII, so it stays.
        assertEquals("Gste Netz", field(guest, R.id.page_wifi_ssid_edttext).getText().toString());
        assertEquals("passwort-12", field(guest, R.id.page_wifi_pass_edttext).getText().toString());
        assertEquals("Characters that are not allowed were removed.", ShadowToast.getTextOfLatestToast());
        // Both fields lost characters, yet only a single toast was shown.
        assertEquals(1, ShadowToast.shownToastCount());

        // On a legacy router Save stays on the main screen, and the router stores the cleaned
        // values.
        guest.findViewById(R.id.wifi_item_save).performClick();
        follow();
        assertEquals("Gste Netz", routerItem("wifis", 2).getString("ssid"));
        assertEquals("passwort-12", routerItem("wifis", 2).getString("password"));
        assertTrue(current() instanceof MainScreenActivity);
        // Save turns off again once the fields match what the router now holds.
        assertFalse(guest.findViewById(R.id.wifi_item_save).isEnabled());

        // switched on while the router does not answer: the switch stays off
        mRouter.stop();
        mRouter = null;
        // The click turns the switch on. With no answer from the router it must end unchecked.
        SwitchCompat toggle = (SwitchCompat) guest.findViewById(R.id.wifi_item_toggle_switch);
        toggle.performClick();
        follow();
        assertFalse(toggle.isChecked());
    }

    /**
     * Builds a string of c repeated times times. A new char array is filled with '\0', and each
     * one is replaced; for example, 'n' and 3 give nnn.
     */
    private static String repeat(char c, int times) {
        return new String(new char[times]).replace('\0', c);
    }
}
