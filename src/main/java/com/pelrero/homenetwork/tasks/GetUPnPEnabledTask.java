/*
 * Reads the "upnp" flag from the router's UPnP security object.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUPnPEnabledTask extends BaseTask<Boolean> {

    public GetUPnPEnabledTask(Context context, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    protected Boolean doBackgroundWork() {

        boolean ret;
        JSONObject uPnPSecurity = mWebService.getUPnPSecurity();
        try {
            // A false flag is still a successful result. Only a missing key, or a value getBoolean
            // cannot read, turns into null.
            ret = uPnPSecurity.getBoolean("upnp");
        } catch (JSONException e) {
            setError(e, ERROR_UNSPECIFIED);
            return null;
        }

        return ret;
    }


}
