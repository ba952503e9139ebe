/*
 * Checks the main screen's service tiles, their polling and the restart path against a started
 * router. The tiles show each service's state and open a dialog that depends on that state.
 * Polling every 20 s updates them, marks every service offline once the router stops, and must not
 * outlive the screen. Restart sends one request and shows a waiting screen that asks the router
 * again after a minute.
 */
package com.pelrero.homenetwork.fragments;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;
import com.pelrero.homenetwork.activities.RestartActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    @Test
    public void tilesShowServiceStatesAndTheirDialogs() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        String shown = screen();
        // The router reports the phone service as down, so that tile's dialog offers a restart,
        // while the TV dialog only acknowledges.
        assertTrue(shown, shown.contains("Internet, Online, TV, Online, Phone, Not online"));

        tap("TV");
        assertEquals("[TV, This service is working., OK]", dialogTexts());
        tapDialog(R.id.dialog_default_btn_positive);
        tap("Phone");
        assertEquals("[Phone, This service is not working. Restarting the router may help., Cancel, Restart]",
                dialogTexts());
        tapDialog(R.id.dialog_default_btn_negative);
        // The negative button only closes the dialog, leaving none shown.
        assertEquals("", dialogTexts());

        // the router stops answering: the next poll, 20 s on, shows every service offline and the
        // tiles no longer open a dialog
        mRouter.stop();
        mRouter = null;
        advance(20000);
        shown = screen();
        assertTrue(shown, shown.contains("Internet, Not online, TV, Not online, Phone, Not online"));
        tap("TV");
        assertEquals("", dialogTexts());
    }

    @Test
    public void pollingEndsWhenTheScreenStops() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        // Keeps the main screen's controller so it can be paused, stopped and destroyed directly.
        ActivityController<? extends Activity> main = mStack.get(mStack.size() - 1);
        // the poll 20 s on is still waiting for the router when the screen stops, then goes: no
        // poll is left to run on the gone screen
        synchronized (mRouter) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
            main.pause().stop();
        }
        settle();
        main.destroy();
        // Another 20 s passes after destroy, so any poll still scheduled would run here against
        // the gone screen.
        advance(20000);
    }

    @Test
    public void restartFromTheMainScreen() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        tap("Restart router");
        assertTrue(dialogTexts(), dialogTexts().contains("while the router restarts"));
        tapDialog(R.id.dialog_default_btn_positive);
        follow();

        assertTrue(current() instanceof RestartActivity);
        assertEquals("Restarting your router", text(R.id.waiting_title));
        // One restart request reaches the router as soon as the dialog is confirmed.
        assertEquals(1, mRouter.getRestartCount());
        // the waiting screen asks the router again after one minute; it answers
        advance(59000);
        follow();
        assertTrue(current() instanceof RestartActivity);
        // The first 59 s keep the waiting screen. This last second reaches the one-minute check,
        // which finds the router and returns to the main screen.
        advance(1000);
        follow();
        assertTrue(current() instanceof MainScreenActivity);
        assertTrue(screen().contains("Internet, Online"));
    }
}
