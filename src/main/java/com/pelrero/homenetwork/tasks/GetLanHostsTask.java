/*
 * Fetches the hosts on one network, chosen by id, and parses each entry into a ConnectorItem.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.ConnectorItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLanHostsTask extends BaseTask<List<ConnectorItem>> {
    private int mWifiId;

    public GetLanHostsTask(Context context, int mWifiId, TaskListener<List<ConnectorItem>> taskCallback) {
        super(context, taskCallback);
        this.mWifiId = mWifiId;
    }

    @Override
    protected List<ConnectorItem> doBackgroundWork() {
        JSONArray response = mWebService.getLanHosts(mWifiId);
        List<ConnectorItem> connectorItems = new ArrayList<ConnectorItem>();
        // An empty response array gives an empty, non-null list, which BaseTask reports as
        // success.
        for (int i = 0; i < response.length(); i ++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                ConnectorItem connectorItem = ConnectorItem.parseConnectorItem(jsonObject);
                connectorItems.add(connectorItem);
            } catch (JSONException e) {
                // A bad entry is skipped and recorded, but the list is still returned non-null, so
                // the listener gets onTaskSuccess with the other items and the stored error never
                // reaches it.
                setError(e, ERROR_UNSPECIFIED);
            }
        }
        return connectorItems;
    }
}
