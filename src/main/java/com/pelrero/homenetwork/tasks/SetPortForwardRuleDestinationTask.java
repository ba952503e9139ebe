/*
 * Changes the destination of a port forward rule and reports the "enabled" value from the router's
 * response.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import org.json.JSONObject;

public class SetPortForwardRuleDestinationTask extends BaseTask<Boolean> {
    private int mId;
    private String mDestination;

    public SetPortForwardRuleDestinationTask(Context context, int id, String destination, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
        mId = id;
        mDestination = destination;
    }

    @Override
    protected Boolean doBackgroundWork() {

        String response = mWebService.setPortForwardDestination(mId, mDestination);

        boolean ret;
        try {
            // Catching Exception covers a response that cannot be parsed as well as a missing key.
            // Either one ends in null with ERROR_UNSPECIFIED.
            JSONObject obj = new JSONObject(response);
            ret = obj.getBoolean("enabled");
        } catch (Exception e) {
            setError(e, ERROR_UNSPECIFIED);
            return null;
        }

        return ret;
    }


}
