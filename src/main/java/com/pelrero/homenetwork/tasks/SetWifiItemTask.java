/*
 * Sets a network's name and password by id and parses the reply into a WifiItem. If the reply does
 * not parse, it tries once more on the reply passed through WifiItem.fillLegacyResponse. Only when
 * both attempts fail is the first parse error recorded and null returned.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;
import android.util.Log;

import com.pelrero.homenetwork.items.WifiItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiItemTask extends BaseTask<WifiItem>{
    private final String mSsid;
    private final String mPassword;
    private final int mId;

    public SetWifiItemTask(Context context, String ssid, String password, int id, TaskListener<WifiItem> taskCallback) {
        super(context, taskCallback);
        this.mSsid = ssid;
        this.mPassword = password;
        mId = id;
    }

    @Override
    protected WifiItem doBackgroundWork() {
        JSONObject json = mWebService.setWifiSsidPass(mId,mSsid, mPassword);
        WifiItem item = null;
        boolean success = false;
        // Keeps the first failure, because the retry's exception is dropped and setError reports
        // this one.
        JSONException parseError = null;
        try {
            item = WifiItem.parseWiFiItem(json);
            success = true;
        } catch (JSONException e) {
            parseError = e;
            Log.w(TAG, "failed parsing the wifi item, will try to see if it is a legacy response that can be fixed.");
        }

        // if error occurred, look if it was a legacy response and can be fixed
        if (!success){
            try {
                // Runs only after the first parse has failed. If this also throws, item stays
                // null.
                item = WifiItem.parseWiFiItem(WifiItem.fillLegacyResponse(json));
                success = true;
                Log.i(TAG, "Wifi item was a Legacy response and has been fixed");
            } catch (JSONException e){
                //will ignore if legacy did not work
            }
        }

        if (!success){
            // parseError is non-null here, since success is false only when the first catch ran
            // and the retry failed.
            setError(parseError, ERROR_UNSPECIFIED);
        }

        return item;
    }
}
