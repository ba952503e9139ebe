package com.pelrero.homenetwork.tasks;

import android.content.Context;

import org.json.JSONObject;

public class SetUPnPEnabledTask extends BaseTask<Boolean> {
    private boolean mEnabled;

    public SetUPnPEnabledTask(Context context, boolean enabled, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
        mEnabled = enabled;
    }

    @Override
    protected Boolean doBackgroundWork() {
        JSONObject response  = mWebService.setUPnPSecurity(mEnabled);

        boolean ret;
        try {
            // Reports the "upnp" value the router returns, which may differ from mEnabled. False
            // is still success. Catching Exception also turns a null response into a null result.
            ret = response.getBoolean("upnp");
        } catch (Exception e) {
            setError(e, ERROR_UNSPECIFIED);
            return null;
        }

        return ret;
    }
}
