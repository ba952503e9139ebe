package com.pelrero.homenetwork.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.ChangeWifiChannelActivity;
import com.pelrero.homenetwork.activities.MainScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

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

    /** Lets the waiting screen ask the router again, which brings the channel screen back. */
    private void waitForRouter() {
        advance(5000);
        follow();
        assertTrue(current() instanceof MainScreenActivity);
    }

    @Test
    public void channelsShownOnePickedAndAnAutomaticSearchAsked() throws Exception {
        open(false, "Advanced");
        tap("Wi-Fi channel");
        assertTrue(screen(), screen().contains("Wi-Fi channel, 2.4 GHz, 5 GHz, 1, 6, Chosen automatically, 11, "
                + "Choose automatically, 36, Chosen by you, 40, 44, 48, Choose automatically]"));

        // the phone's band is unknown, so each change is made on the waiting screen
        tap("11");
        assertTrue(current() instanceof ChangeWifiChannelActivity);
        assertEquals("Changing the channel", text(R.id.waiting_title));
        assertEquals("11", routerChannel("2.4"));
        waitForRouter();
        assertTrue(screen(), screen().contains("2.4 GHz, 5 GHz, 1, 6, 11, Chosen by you, Choose automatically, 36"));

        for (Fragment page : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && texts(page.getView()).contains("48")) {
                page.getView().findViewById(R.id.page_wifichannels_auto).performClick();
            }
        }
        follow();
        assertTrue(current() instanceof ChangeWifiChannelActivity);
        assertEquals("Finding the best channel", text(R.id.waiting_title));
        assertEquals("40 auto", routerChannel("5"));
        assertEquals("11", routerChannel("2.4"));
        waitForRouter();
        assertTrue(screen(), screen().contains("Chosen by you, Choose automatically, 36, 40, Chosen automatically, 44, 48"));

        // the screen turns and its restored pages stay (the router does not answer): a tap still
        // passes its channel on
        mRouter.stop();
        mRouter = null;
        mStack.get(mStack.size() - 1).recreate();
        follow();
        tap("6");
        assertEquals("Changing the channel", text(R.id.waiting_title));
    }
}
