/*
 * Turns one network on or off by id and returns the updated network, parsed from the router's
 * reply.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiEnabledTask extends BaseTask<WifiItem> {
    private int mWifiId;
    private boolean mEnabled;

    public SetWifiEnabledTask(Context context, boolean enabled, int wifiId, TaskListener<WifiItem> taskCallback) {
        super(context, taskCallback);
        mEnabled = enabled;
        mWifiId = wifiId;
    }

    @Override
    protected WifiItem doBackgroundWork() {
        WifiItem wifiItem = null;
        JSONObject json = mWebService.setWifiState(mWifiId, mEnabled);

        // An empty reply becomes an error with a new NullPointerException recorded as its cause;
        // any other reply is parsed.
        if (json.length() == 0) {
            setError(new NullPointerException(), ERROR_UNSPECIFIED);
            return null;
        }

        try {
            wifiItem = WifiItem.parseWiFiItem(json);
        } catch (JSONException e) {
            AppLog.e(TAG, e);
            setError(e, ERROR_UNSPECIFIED);
        }

        // This is null after a JSONException, which makes BaseTask pass that exception to
        // onTaskError.
        return wifiItem;
    }
}
