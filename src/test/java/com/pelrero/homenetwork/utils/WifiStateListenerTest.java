/*
 * Calls the app's single registered ConnectivityManager.NetworkCallback directly through
 * Robolectric's shadow, as the system would, after switching Wi-Fi with setWifi, and checks the
 * activity shown: regaining Wi-Fi finishes NoWifiActivity in favour of MainScreenActivity, and
 * losing it brings NoWifiActivity up.
 */
package com.pelrero.homenetwork.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;
import com.pelrero.homenetwork.activities.NoWifiActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiStateListenerTest extends AppTestCase {

    /** The app's own Wi-Fi callback (HomeNetwork registers it), as the system would call it. */
    private ConnectivityManager.NetworkCallback wifiCallback() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exactly one callback must be registered, otherwise the test fails here rather than
        // driving the wrong one.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    @Test
    public void noWifiScreenClosesWhenWifiReturns() throws Exception {
        signedIn(false);
        setWifi(false);
        Activity noWifi = launch(LoaderActivity.class);
        assertTrue(noWifi instanceof NoWifiActivity);
        setWifi(true);
        // Wi-Fi is switched on before the callback fires, and the Network argument is null, so the
        // app's handling is expected not to depend on it.
        wifiCallback().onAvailable(null);
        follow();
        assertTrue(noWifi.isFinishing());
        assertTrue(current() instanceof MainScreenActivity);
    }

    @Test
    public void lostWifiShowsNoWifiScreen() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof MainScreenActivity);
        setWifi(false);
        wifiCallback().onLost(null);
        follow();
        assertTrue(current() instanceof NoWifiActivity);
    }
}
