/*
 * Loads the rules from getPortForwardUpnps into PortForwardRule objects, all or nothing.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.PortForwardRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPortForwardUpnps extends BaseTask<List<PortForwardRule>> {

    public GetPortForwardUpnps(Context context, TaskListener<List<PortForwardRule>> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    protected List<PortForwardRule> doBackgroundWork() {
        List<PortForwardRule> rules = new ArrayList<PortForwardRule>();
        try {
            // Only JSONException is caught here. An empty array leaves the list empty, and that
            // still counts as success.
            JSONArray arr = mWebService.getPortForwardUpnps();

            //add the entries
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                PortForwardRule item = PortForwardRule.fromJSON(obj);
                rules.add(item);
            }
        } catch (JSONException e) {
            setError(e, ERROR_UNSPECIFIED);
            // Nulling rules after setError sends the JSON failure to onTaskError instead of
            // returning a partial list.
            rules = null;
        }

        return rules;
    }
}
