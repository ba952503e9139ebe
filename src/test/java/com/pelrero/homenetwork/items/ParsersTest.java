/*
 * Feeds JSON answers, written with single quotes, which org.json accepts, straight to the item
 * parsers and to a view helper, with no activity running. Each test first checks the values and
 * defaults taken from well-formed answers, then hands malformed ones to refused. refused
 * dispatches by kind to the matching parser and passes only when a JSONException is thrown. The
 * Robolectric runner supplies the Android classes, org.json among them, and the drawable ids that
 * the icon checks compare against.
 */
package com.pelrero.homenetwork.items;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.view.ConnectorItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.pelrero.homenetwork.items.ServiceItem.State.DISABLING;
import static com.pelrero.homenetwork.items.ServiceItem.State.NOT_OK;
import static com.pelrero.homenetwork.items.ServiceItem.State.OK;
import static com.pelrero.homenetwork.items.Wifis.Frequency.FIVE;
import static com.pelrero.homenetwork.items.Wifis.Frequency.TWO_POINT_FOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The routers' answers as the app reads them: defaults, older shapes and refused answers. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void servicesStatesDefaultToOkAndAMissingStateFails() throws Exception {
        Services services = new Services();
        // notOk becomes NOT_OK while NotOk falls back to OK, so the state text must match exactly.
        services.parseJSON(new JSONArray("[{'id':0,'name':'Internet','state':'notOk'},{'id':1,'name':'TV','state':'NotOk'},"
                + "{'id':2,'name':'VoIP','state':'unknown'},{'id':3,'name':'Bridge','state':'disabling'}]"));
        assertEquals(NOT_OK, services.getItemWithId(0).getState());
        // a state the app does not know, or written otherwise, shows as online
        assertEquals(OK, services.getItemWithId(1).getState());
        assertEquals(OK, services.getItemWithId(2).getState());
        // getBridgeService returns the Bridge entry of this answer, which keeps its disabling
        // state.
        assertEquals(DISABLING, services.getBridgeService().getState());

        // a later answer replaces the earlier one; a service missing from it is shown as not online
        services.parseJSON(new JSONArray("[{'id':2,'name':'VoIP','state':'ok','username':'u'}]"));
        // Id 0 is not in the second answer, so getItemWithId returns null for it.
        assertNull(services.getItemWithId(0));
        assertEquals(OK, services.getItemWithId(2).getState());
        // One service without a state, id 1 here, makes the whole array be refused, although the
        // first entry is complete.
        refused("services", "[{'id':0,'name':'Internet','state':'ok'},{'id':1,'name':'TV'}]");
    }

    @Test
    public void wifisKindAndBandDefaultsAndLegacyAnswers() throws Exception {
        // Three networks: a home one on 5 GHz, a guest one whose kind is in upper case and has no
        // band, and an office one whose band is 5.0.
        Wifis wifis = Wifis.fromJSON(new JSONArray("[{'id':0,'ssid':'Home','enabled':true,'password':'home-pass',"
                + "'networkKind':'home','frequency':'5'},"
                + "{'id':1,'ssid':'Guest','enabled':false,'password':'guest-pass','networkKind':'GUEST'},"
                + "{'id':2,'ssid':'Office','enabled':true,'password':'office-pass','networkKind':'office','frequency':'5.0'}]"));
        List<WifiItem> home = wifis.getWifisOfType(Wifis.NetworkKind.HOME);
        // GUEST in upper case still counts as guest, because only Home and Office end up in the
        // home list.
        assertEquals(2, home.size());
        assertEquals(FIVE, home.get(0).getFrequency());
        // any other kind is a home network; a band other than "5", or none (legacy), is 2.4 GHz
        assertEquals("Office", home.get(1).getSsid());
        // 5.0 is not the text 5, so Office falls back to 2.4 GHz.
        assertEquals(TWO_POINT_FOUR, home.get(1).getFrequency());
        WifiItem guest = wifis.getWifisOfType(Wifis.NetworkKind.GUEST).get(0);
        assertEquals(TWO_POINT_FOUR, guest.getFrequency());
        assertFalse(guest.isEnabled());
        // An empty array gives an empty result.
        assertTrue(Wifis.fromJSON(new JSONArray()).isEmpty());
        // A network without a password is refused.
        refused("wifis", "[{'id':0,'ssid':'Home','enabled':true,'networkKind':'home'}]");

        // a legacy router answers a change with the name and password alone: its one home network
        WifiItem changed = WifiItem.parseWiFiItem(WifiItem.fillLegacyResponse(
                new JSONObject("{'ssid':'New name','password':'new-pass','enabled':false,'id':3}")));
        // The legacy path ignores the answer's id 3 and enabled false: the result has the default
        // main id, is enabled, and is on 2.4 GHz.
        assertEquals(WifiItem.DEFAULT_MAIN_WIFI, changed.getId());
        assertEquals("New name", changed.getSsid());
        assertTrue(changed.isEnabled());
        assertEquals(Wifis.NetworkKind.HOME, changed.getNetworkKind());
        assertEquals(TWO_POINT_FOUR, changed.getFrequency());
        // A legacy answer without a password is refused.
        refused("legacy", "{'ssid':'New name'}");
    }

    @Test
    public void channelsSplitByBandSortedWithTheSelectedOne() throws Exception {
        // The first entry has no frequency and is counted as 2.4 GHz, so the low band holds 1 and
        // 11, in ascending order.
        JSONArray answer = new JSONArray("[{'channel':11,'automatic':false,'selected':false},"
                + "{'channel':40,'automatic':true,'selected':true,'frequency':'5'},"
                + "{'channel':1,'automatic':false,'selected':true,'frequency':'2.4'},"
                + "{'channel':36,'automatic':true,'selected':false,'frequency':'5'}]");
        WifiChannels low = new WifiChannels(TWO_POINT_FOUR);
        low.parseJSONArray(answer);
        assertEquals(Arrays.asList(1, 11), low.getChannels());
        assertTrue(low.isChannelSelected(1));
        // Channel 1 was picked by hand, so the low band is not auto chosen. On 5 GHz the selected
        // 40 is marked automatic.
        assertFalse(low.isAutoChosen());
        WifiChannels high = new WifiChannels(FIVE);
        high.parseJSONArray(answer);
        assertEquals(Arrays.asList(36, 40), high.getChannels());
        assertEquals(40, high.getSelectedChannel());
        assertTrue(high.isAutoChosen());

        WifiChannels none = new WifiChannels(FIVE);
        // A channel with no frequency never joins the 5 GHz list.
        none.parseJSONArray(new JSONArray("[{'channel':6,'automatic':true,'selected':true}]"));
        assertTrue(none.isEmpty());
        // The list parser refuses a channel without selected, and the single-channel parser
        // refuses one without automatic.
        refused("channels", "[{'channel':6,'automatic':true}]");
        refused("channel", "{'channel':6,'selected':true,'frequency':'2.4'}");
    }

    @Test
    public void hostsConnectionAndTheIconShown() throws Exception {
        // A wireless host with signalStrength 72 gets the fourth strength icon.
        ConnectorItem laptop = ConnectorItem.parseConnectorItem(new JSONObject(
                "{'id':2,'connection':'Wireless','name':'laptop','signalStrength':72,'oldWifiStandard':true}"));
        assertEquals(ConnectorItem.ConnectionType.WIRELESS, laptop.getConnection());
        assertTrue(laptop.isOldWifiStandard());
        assertEquals(R.drawable.ic_wifi_strength_4, icon(laptop));
        // any other connection is a cable
        ConnectorItem nas = ConnectorItem.parseConnectorItem(new JSONObject(
                "{'id':1,'connection':'wifi','name':'nas','signalStrength':50,'oldWifiStandard':false}"));
        assertEquals(R.drawable.ic_cable, icon(nas));
        // Traced through these calls: 0 gives strength icon 1, 32 gives icon 2, 66 gives icon 3,
        // and 72, above, gives icon 4.
        assertEquals(R.drawable.ic_wifi_strength_1, ConnectorItemView.getSignalDrawable(0, laptop.getConnection(), true));
        assertEquals(R.drawable.ic_wifi_strength_2, ConnectorItemView.getSignalDrawable(32, laptop.getConnection(), true));
        assertEquals(R.drawable.ic_wifi_strength_3, ConnectorItemView.getSignalDrawable(66, laptop.getConnection(), true));
        // A host without oldWifiStandard is refused.
        refused("host", "{'id':1,'connection':'wire','name':'nas','signalStrength':0}");
    }

    /**
     * Passes the parsed strength and connection, with the last argument true as in the direct
     * calls above.
     */
    private static int icon(ConnectorItem host) {
        return ConnectorItemView.getSignalDrawable(host.getSignalStrength(), host.getConnection(), true);
    }

    /** Parses an answer as the app does, expecting it refused. */
    private static void refused(String kind, String json) {
        // Only a JSONException is caught. fail throws an AssertionError, which passes through the
        // catch, so an answer that is accepted fails the test.
        try {
            if ("services".equals(kind)) {
                new Services().parseJSON(new JSONArray(json));
            } else if ("wifis".equals(kind)) {
                Wifis.fromJSON(new JSONArray(json));
            } else if ("legacy".equals(kind)) {
                WifiItem.fillLegacyResponse(new JSONObject(json));
            } else if ("channels".equals(kind)) {
                new WifiChannels(TWO_POINT_FOUR).parseJSONArray(new JSONArray(json));
            } else if ("channel".equals(kind)) {
                WifiChannel.parseJSON(new JSONObject(json));
            } else {
                // Any kind not matched above, host here, goes to the host parser.
                ConnectorItem.parseConnectorItem(new JSONObject(json));
            }
            fail(kind + " accepted: " + json);
        } catch (JSONException expected) {
            // refused
        }
    }
}
