/*
 * Fetches all networks of the router and parses them into a Wifis object.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;
import android.util.Log;

import com.pelrero.homenetwork.items.MissingRouterResourceException;
import com.pelrero.homenetwork.items.Wifis;

import org.json.JSONArray;
import org.json.JSONException;

public class GetWifisTask extends BaseTask<Wifis> {

    public GetWifisTask(Context context, TaskListener<Wifis> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    protected Wifis doBackgroundWork() {
        Wifis wifis = null;

        try {
            JSONArray response = mWebService.getWifis();
            // if the received JSONObject is empty...
            if (response.length() == 0) {
                Log.d(TAG, "response is empty JSONObject");
                // ...then convey the error
                setError(new NullPointerException(), ERROR_WIZARD);
                return null;
            }
            wifis = Wifis.fromJSON(response);
        } catch (MissingRouterResourceException e) {
            // wifis stays null on either exception, so the return below sends the task to
            // onTaskError.
            setError(e, ERROR_NEGATIVE);
        } catch (JSONException e) {
            setError(e, ERROR_NEGATIVE);
        }
        return wifis;
    }



}
