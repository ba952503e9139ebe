package com.pelrero.homenetwork.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;
import com.pelrero.homenetwork.activities.RestartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestCase {

    /** The texts the top activity shows, in layout order. */
    static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The first visible view showing the given text, or null. */
    static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks what a user taps to reach the given text: the row, tile or menu item holding it. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    void tap(String text) {
        tap(current().getWindow().getDecorView(), text);
        follow();
    }

    static void tapDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void tilesShowServiceStatesAndTheirDialogs() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        String shown = screen(current()).toString();
        assertTrue(shown, shown.contains("Internet, Online, TV, Online, Phone, Not online"));

        tap("TV");
        assertEquals("[TV, This service is working., OK]", dialogTexts());
        tapDialog(R.id.dialog_default_btn_positive);
        tap("Phone");
        assertEquals("[Phone, This service is not working. Restarting the router may help., Cancel, Restart]",
                dialogTexts());
        tapDialog(R.id.dialog_default_btn_negative);
        assertEquals("", dialogTexts());

        // the router stops answering: the next poll, 20 s on, shows every service offline and the
        // tiles no longer open a dialog
        mRouter.stop();
        mRouter = null;
        advance(20000);
        shown = screen(current()).toString();
        assertTrue(shown, shown.contains("Internet, Not online, TV, Not online, Phone, Not online"));
        tap("TV");
        assertEquals("", dialogTexts());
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
        assertEquals(1, mRouter.getRestartCount());
        // the waiting screen asks the router again after one minute; it answers
        advance(59000);
        follow();
        assertTrue(current() instanceof RestartActivity);
        advance(1000);
        follow();
        assertTrue(current() instanceof MainScreenActivity);
        assertTrue(screen(current()).toString().contains("Internet, Online"));
    }
}
