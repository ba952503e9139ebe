package com.pelrero.homenetwork.activities;

import android.content.Intent;
import android.os.Looper;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.pelrero.homenetwork.activities.WizardTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaitingTest extends AppTestCase {

    private void waiting(int type) {
        Intent intent = new Intent(app(), WaitingActivity.class);
        intent.putExtra(WaitingActivity.INTENT_CONNECTION_LOST_TYPE, type);
        launch(intent);
    }

    /** Lets the first delay pass, then each 30 s retry: one attempt a step. */
    private void attempts(long firstDelay, int count) {
        for (int i = 0; i < count; i++) {
            advance(i == 0 ? firstDelay : 30000);
            follow();
        }
    }

    /** Lets the delay pass and pauses the screen while the attempt it starts runs, then resumes it. */
    private void pauseDuringAttempt(long delay) {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        mStack.get(mStack.size() - 1).pause();
        BACKGROUND.execute(held.get(0));
        settle();
        mStack.get(mStack.size() - 1).resume();
        follow();
    }

    @Test
    public void reachesMainScreenOnceRouterAnswers() throws Exception {
        waiting(WaitingActivity.NOT_FOUND);
        assertTrue(current() instanceof WaitingActivity);
        signedIn(false);
        attempts(30000, 1);
        assertTrue(current() instanceof MainScreenActivity);
        assertEquals(0, prefs().getWaitingType());
    }

    /**
     * NOT_FOUND: 2 attempts (0 s, 30 s); RESTART: 12 (60 s, then every 30 s); then a dialog. A pause
     * during an attempt starts the count again on resume, with one line of attempts.
     */
    @Test
    public void waitingScreenGivesUpAfterMaxRetries() throws Exception {
        waiting(WaitingActivity.NOT_FOUND);
        assertEquals("", dialogTexts());
        attempts(30000, 1);
        assertTrue(dialogTexts().contains(string(R.string.dialog_router_not_found_title)));
        signedIn(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_btn_negative).performClick();
        follow();
        assertTrue(current() instanceof MainScreenActivity);
        mRouter.stop();
        mRouter = null;

        waiting(WaitingActivity.RESTART);
        assertEquals(WaitingActivity.RESTART, prefs().getWaitingType());
        pauseDuringAttempt(60000);
        attempts(60000, 11);
        assertEquals("", dialogTexts());
        attempts(30000, 1);
        assertTrue(dialogTexts().contains(string(R.string.dialog_lost_connection_title)));
    }

    /**
     * RestartActivity polls after 60 s, then every 30 s, and opens the wizard at 5 min (9th). A poll
     * cut by a pause is made again on resume, with one line of polls.
     */
    @Test
    public void baseWaitingScreenGivesUpAfterMaxRetries() {
        launch(RestartActivity.class);
        attempts(60000, 8);
        assertTrue(current() instanceof RestartActivity);
        attempts(30000, 1);
        assertTrue(current() instanceof WizardActivity);

        launch(RestartActivity.class);
        attempts(60000, 4);
        pauseDuringAttempt(30000);
        attempts(30000, 3);
        assertTrue(current() instanceof RestartActivity);
    }
}
