/*
 * Loads the rules from getPortForwardManuals and maps each JSON entry to a PortForwardRule.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.PortForwardRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPortForwardManualsTask extends BaseTask<List<PortForwardRule>> {

    public GetPortForwardManualsTask(Context context, TaskListener<List<PortForwardRule>> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    protected List<PortForwardRule> doBackgroundWork() {
        JSONArray response = mWebService.getPortForwardManuals();
        List<PortForwardRule> rules = new ArrayList<PortForwardRule>();
        try {
            // An empty array gives an empty, non-null list, which counts as success.
            for (int i = 0; i < response.length(); i++) {

                //map it to a port forward rule
                JSONObject obj = response.getJSONObject(i);

                //add it the list to be returned
                PortForwardRule item = PortForwardRule.fromJSON(obj);
                rules.add(item);
            }
        } catch (JSONException e) {
            // One bad entry discards the whole list. Setting it to null makes BaseTask call
            // onTaskError with this JSON exception.
            rules = null;
            setError(e, ERROR_UNSPECIFIED);
        }

        return rules;
    }
}
