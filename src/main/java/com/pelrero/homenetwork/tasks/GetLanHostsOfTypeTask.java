/*
 * Collects into one list the LAN hosts of every network of the requested kind. getListOfNetwork
 * fetches and parses all networks and keeps those matching mNetworkKind. doBackgroundWork then
 * asks for the hosts of each network id in turn and appends the parsed items. A JSON or
 * missing-resource failure discards the partial list and returns null with ERROR_UNSPECIFIED.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;
import android.util.Log;

import com.pelrero.homenetwork.items.ConnectorItem;
import com.pelrero.homenetwork.items.MissingRouterResourceException;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.items.Wifis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLanHostsOfTypeTask extends BaseTask<List<ConnectorItem>> {
    private Wifis.NetworkKind mNetworkKind;

    public GetLanHostsOfTypeTask(Context context, Wifis.NetworkKind kind, TaskListener<List<ConnectorItem>> taskCallback) {
        super(context, taskCallback);
        mNetworkKind = kind;
    }

    @Override
    protected List<ConnectorItem> doBackgroundWork() {
        List<ConnectorItem> connectorItems = new ArrayList<ConnectorItem>();

        try {
            List<WifiItem> wifis = getListOfNetwork();
            // Null here means getListOfNetwork has already called setError, so the null is simply
            // passed on.
            if (wifis == null) {
                return null;
            }

            for (WifiItem item : wifis) {
                Log.d(TAG, "Fetching devices from wifi with id: " + item.getId());

                // request only the lan of the  wifi item
                JSONArray response = mWebService.getLanHosts(item.getId());

                // Hosts from every network go into the same list, and a network with no hosts adds
                // nothing.
                for (int i = 0; i < response.length(); i ++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                    ConnectorItem connectorItem = ConnectorItem.parseConnectorItem(jsonObject);
                    connectorItems.add(connectorItem);
                }

                // The count is cumulative over all networks handled so far, not per network.
                Log.d(TAG, "Total devices found: " + connectorItems.size());
            }
        } catch (MissingRouterResourceException e) {
            setError(e, ERROR_UNSPECIFIED);
            return null;
        } catch (JSONException e) {
            setError(e, ERROR_UNSPECIFIED);
            return null;
        }

        return connectorItems;
    }

    /**
     * Returns null only for an empty networks array. Parse and resource failures are thrown to the
     * caller instead.
     */
    private List<WifiItem> getListOfNetwork() throws JSONException, MissingRouterResourceException {
        JSONArray response = mWebService.getWifis();

        // if the received JSONObject is empty...
        if (response.length() == 0) {
            Log.d(TAG, "response is empty JSONObject");
            // ...then convey the error
            setError(new NullPointerException(), ERROR_UNSPECIFIED);
            return null;
        }

        // get the networks of the requested kind
        Wifis wifis = Wifis.fromJSON(response);
        return wifis.getWifisOfType(mNetworkKind);
    }
}
