/*
 * Builds channel lists for the 2.4 and 5 frequency bands from one channel response, and returns
 * only the bands that hold channels.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.WifiChannels;
import com.pelrero.homenetwork.items.Wifis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetWifiChannelsTask extends BaseTask<List<WifiChannels>> {

    public GetWifiChannelsTask(Context context, TaskListener<List<WifiChannels>> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    protected List<WifiChannels> doBackgroundWork() {

        JSONArray response = mWebService.getWifiChannels();

        // create channel list items with asociated frequency
        WifiChannels two_point_four = new WifiChannels(Wifis.Frequency.TWO_POINT_FOUR);
        WifiChannels five =  new WifiChannels(Wifis.Frequency.FIVE);
        try {
            // convert JSON to Java objects
            two_point_four.parseJSONArray(response);
            five.parseJSONArray(response);
        } catch (JSONException e) {
            // A parse error does not end the task: the emptiness checks below still decide the
            // result.
            setError(e, ERROR_UNSPECIFIED);
        }

        // The task fails only when both bands are empty, and this setError then replaces any
        // earlier JSON error.
        if (two_point_four.isEmpty() && five.isEmpty()) {
            setError(new NullPointerException(), ERROR_UNSPECIFIED);
            return null;
        }

        // The list holds 2.4 before 5. For example, if only 5 has channels, the list has one
        // element.
        List<WifiChannels> channels = new ArrayList<WifiChannels>();
        if (!two_point_four.isEmpty()) {
            channels.add(two_point_four);
        }
        if (!five.isEmpty()) {
            channels.add(five);
        }
        return channels;
    }


}
