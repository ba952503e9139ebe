/*
 * Drives the wizard that the loader opens when no router answers. The text of a gateway page
 * chooses which error the wizard shows. press clicks a button on the latest dialog and follows any
 * activity it starts, and outside intents collect in mExternal.
 */
package com.pelrero.homenetwork.activities;

import android.content.Intent;
import android.provider.Settings;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.utils.AppViewAnalytics.LabelType;
import com.pelrero.homenetwork.utils.WifiStateListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WizardTest extends AppTestCase {

    /**
     * Static so that WaitingTest can import it for its own assertions.
     */
    static String string(int id) {
        return app().getString(id);
    }

    void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        follow();
    }

    @Test
    public void noGatewayPageOffersTryAgain() throws Exception {
        prefs().saveAccessKey(KEY);
        launch(LoaderActivity.class);
        // With neither a router nor a gateway page, letting 30 s pass brings up the no-connection
        // dialog.
        advance(30000);
        String dialog = dialogTexts();
        assertTrue(dialog, dialog.contains(string(R.string.wizard_no_connection_title)));
        assertTrue(dialog, dialog.contains(string(R.string.try_again)));
        press(R.id.dialog_default_btn_positive);
        // The router starts only after the positive button opens Wi-Fi settings, so the negative
        // button then finds it and reaches the main screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, mExternal.get(0).getAction());
        startRouter(false);
        press(R.id.dialog_default_btn_negative);
        assertTrue(current() instanceof MainScreenActivity);
    }

    /** Wi-Fi comes back while the wizard waits to search again: it searches at once, not again. */
    @Test
    public void wifiBackWhileWaitingSearchesAtOnce() throws Exception {
        startGatewayPage("Router " + LoginActivity.TG_789);
        prefs().saveAccessKey(KEY);
        launch(LoaderActivity.class);
        WifiStateListener.processIfWiFiIsAvailable(app());
        settle();
        assertEquals(string(R.string.wizard_router_not_ready_title), text(R.id.act_wizard_error_title));
        advance(30000);
    }

    @Test
    public void gatewayPageTellsWhichRouter() throws Exception {
        // Each row pairs a page text with the title it must produce; the page stops before the
        // next row so only one serves.
        String[][] pages = {
                {"Router " + LoginActivity.TG_789, string(R.string.wizard_router_not_ready_title)},
                {"Router X1", string(R.string.wizard_unknown_router_title)}};
        for (String[] page : pages) {
            startGatewayPage(page[0]);
            launch(WizardActivity.class);
            assertEquals(page[1], text(R.id.act_wizard_error_title));
            mGateway.stop();
        }
        // This page gives the not-supported dialog, shown once, whose positive button starts a
        // dial intent.
        startGatewayPage("Router of " + LabelType.LABEL_WIZARD_FAILED_THOMSON);
        launch(WizardActivity.class);
        String dialog = dialogTexts();
        assertTrue(dialog, dialog.contains(string(R.string.wizard_router_not_supported_title)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        press(R.id.dialog_default_btn_positive);
        assertEquals(Intent.ACTION_DIAL, mExternal.get(0).getAction());
    }
}
