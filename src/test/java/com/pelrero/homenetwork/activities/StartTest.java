/*
 * Checks where the loader screen routes. A stored key with a router goes to the main screen, no
 * key goes to login, a key without a router goes to the wizard flagged to retry after a delay, and
 * Wi-Fi off goes to the no-Wi-Fi screen.
 */
package com.pelrero.homenetwork.activities;

import com.pelrero.homenetwork.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void storedKeyReachesMainScreen() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof MainScreenActivity);
        // a screen below the main one stays shown when the activity is recreated
        tap("Router information");
        // The last controller in mStack is the top activity; recreate() rebuilds it as a
        // configuration change would.
        mStack.get(mStack.size() - 1).recreate();
        follow();
        assertEquals("Router information", title());
    }

    @Test
    public void noKeyShowsLogin() throws Exception {
        startRouter(false);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof LoginActivity);
        assertEquals("", prefs().getAccessKey());
    }

    @Test
    public void noRouterShowsWizard() {
        // No router is started, so the stored key cannot be checked.
        prefs().saveAccessKey(KEY);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof WizardActivity);
        assertTrue(current().getIntent().getBooleanExtra(WizardActivity.INTENT_RETRY_DELAY_TIME, false));
    }

    @Test
    public void wifiOffShowsNoWifi() {
        setWifi(false);
        launch(LoaderActivity.class);
        assertTrue(current() instanceof NoWifiActivity);
    }

    /** The core request may end before onStart runs (no router answers at once). */
    @Test
    public void coreResultBeforeOnStartStillRoutes() {
        // Only create() runs before settle() lets the core request end, so the later
        // start-to-visible steps check that the early result is still acted on.
        mStack.add(Robolectric.buildActivity(LoaderActivity.class).create());
        settle();
        mStack.get(0).start().postCreate(null).resume().visible();
        follow();
        assertTrue(current() instanceof WizardActivity);
        assertTrue(current().getIntent().getBooleanExtra(WizardActivity.INTENT_RETRY_DELAY_TIME, false));
    }
}
