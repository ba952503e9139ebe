package com.pelrero.homenetwork.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.ChangeWifiChannelActivity;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static com.pelrero.homenetwork.fragments.MainScreenTest.screen;
import static com.pelrero.homenetwork.fragments.MainScreenTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WifiChannelTest extends AppTestCase {

    /** The router's selected channel of a band, with "auto" when it chose it itself. */
    private String routerChannel(String frequency) throws Exception {
        JSONArray channels = new JSONObject(mRouter.getState()).getJSONArray("channels");
        String selected = "";
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.getString("frequency").equals(frequency) && channel.getBoolean("selected")) {
                selected += channel.getInt("channel") + (channel.getBoolean("automatic") ? " auto" : "");
            }
        }
        return selected;
    }

    private String shown() {
        return screen(current()).toString();
    }

    /** Lets the waiting screen ask the router again, which brings the channel screen back. */
    private void waitForRouter() {
        advance(5000);
        follow();
        assertTrue(current() instanceof MainScreenActivity);
    }

    @Test
    public void channelsShownOnePickedAndAnAutomaticSearchAsked() throws Exception {
        signedIn(false);
        launch(LoaderActivity.class);
        tap("Advanced");
        tap("Wi-Fi channel");
        assertTrue(shown(), shown().contains("Wi-Fi channel, 2.4 GHz, 5 GHz, 1, 6, Chosen automatically, 11, "
                + "Choose automatically, 36, Chosen by you, 40, 44, 48, Choose automatically]"));

        // the phone's band is unknown, so each change is made on the waiting screen
        tap("11");
        assertTrue(current() instanceof ChangeWifiChannelActivity);
        assertEquals("Changing the channel", text(R.id.waiting_title));
        assertEquals("11", routerChannel("2.4"));
        waitForRouter();
        assertTrue(shown(), shown().contains("2.4 GHz, 5 GHz, 1, 6, 11, Chosen by you, Choose automatically, 36"));

        for (Fragment page : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && withText(page.getView(), "48") != null) {
                page.getView().findViewById(R.id.page_wifichannels_auto).performClick();
            }
        }
        follow();
        assertTrue(current() instanceof ChangeWifiChannelActivity);
        assertEquals("Finding the best channel", text(R.id.waiting_title));
        assertEquals("40 auto", routerChannel("5"));
        assertEquals("11", routerChannel("2.4"));
        waitForRouter();
        assertTrue(shown(), shown().contains("Chosen by you, Choose automatically, 36, 40, Chosen automatically, 44, 48"));
    }

    private void tap(String text) {
        MainScreenTest.tap(current().getWindow().getDecorView(), text);
        follow();
    }
}
