/*
 * Checks sign-in on the login screen for both router APIs. A correct key padded with spaces opens
 * the main screen, is stored trimmed and clears the failure count, while a wrong key stays on
 * login with a toast.
 */
package com.pelrero.homenetwork.activities;

import android.widget.EditText;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

    private void signIn(String key) {
        launch(LoginActivity.class);
        ((EditText) view(R.id.act_login_access_key_edt)).setText(key);
        click(R.id.act_login_login_btn);
    }

    private void signsIn(boolean legacy) throws Exception {
        startRouter(legacy);
        // The count starts at 2 so the test shows it is reset to 0, not merely left there.
        prefs().saveAccessFailed(2);
        signIn(" " + KEY + " ");
        assertTrue(current() instanceof MainScreenActivity);
        assertEquals(KEY, prefs().getAccessKey());
        assertEquals(0, prefs().getAccessFailed());
        assertEquals(legacy, prefs().isLegacy());
    }

    @Test
    public void signsInToHomewareRouter() throws Exception {
        signsIn(false);
    }

    @Test
    public void signsInToLegacyRouter() throws Exception {
        signsIn(true);
    }

    @Test
    public void wrongKeyShowsErrorAndCountsFailure() throws Exception {
        startRouter(false);
        prefs().saveAccessFailed(2);
        signIn("wrong-key");
        assertTrue(current() instanceof LoginActivity);
        assertEquals(app().getString(R.string.invalid_access_key), ShadowToast.getTextOfLatestToast());
        // From 2, one refused key must give 3, leave no key stored and keep the router's model.
        assertEquals(3, prefs().getAccessFailed());
        assertEquals("", prefs().getAccessKey());
        assertEquals(MODEL, prefs().getRGWModel());
    }
}
