/*
 * Sets a fixed channel on one frequency band and returns the channel the router reports back,
 * parsed into a WifiChannel.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.WifiChannel;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiChannelManualTask extends BaseTask<WifiChannel> {
    private Wifis.Frequency mFrequency;
    private int mChannel;

    public SetWifiChannelManualTask(Context context, Wifis.Frequency frequency, int channel, TaskListener<WifiChannel> taskCallback) {
        super(context, taskCallback);
        mFrequency = frequency;
        mChannel = channel;
    }

    @Override
    protected WifiChannel doBackgroundWork() {
        WifiChannel wifiChannel = null;
        JSONObject json = mWebService.setWifiChannelManually(mChannel, mFrequency);

        // Null and empty replies are checked before parsing. Both become an error, with a new
        // NullPointerException recorded as the cause.
        if (json == null || json.length() == 0) {
            setError(new NullPointerException(), ERROR_UNSPECIFIED);
            return null;
        }

        try {
            wifiChannel = WifiChannel.parseJSON(json);
        } catch (JSONException e) {
            AppLog.e(TAG, e);
            setError(e, ERROR_UNSPECIFIED);
        }

        // After a parse error wifiChannel is still null, so the error set above reaches
        // onTaskError.
        return wifiChannel;
    }
}
