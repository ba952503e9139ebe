/*
 * Enables or disables a port forward rule, also passing its destination, and returns the "enabled"
 * value the router sends back.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import org.json.JSONObject;

public class SetPortForwardRuleEnabledTask extends BaseTask<Boolean> {
    private int mId;
    private boolean mEnabled;
    private String mDestination;

    public SetPortForwardRuleEnabledTask(Context context, int id, boolean enabled, String destination, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
        mId = id;
        mEnabled = enabled;
        mDestination = destination;
    }

    @Override
    protected Boolean doBackgroundWork() {
        JSONObject response  = mWebService.setPortForwardEnable(mId, mEnabled, mDestination);

        boolean ret;
        try {
            // The result comes from the response, not from mEnabled, and false is still success. A
            // null response throws here, and the Exception handler turns that into null.
            ret = response.getBoolean("enabled");
        } catch (Exception e) {
            setError(e, ERROR_UNSPECIFIED);
            return null;
        }

        return ret;
    }


}
