/*
 * Fetches the router services and parses them into a Services object. On a missing resource or bad
 * JSON it returns null.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.MissingRouterResourceException;
import com.pelrero.homenetwork.items.Services;

import org.json.JSONArray;
import org.json.JSONException;

public class GetServicesTask extends BaseTask<Services> {

    public GetServicesTask(Context context, TaskListener<Services> taskCallback) {
        super(context, taskCallback);
    }

    @Override
    protected Services doBackgroundWork() {

        Services services = new Services();
        try {
            JSONArray response = mWebService.getServices();
            services.parseJSON(response);
        } catch (MissingRouterResourceException | JSONException e) {
            setError(e, ERROR_UNSPECIFIED);
            // Null is needed here, because a partly filled Services would otherwise be reported as
            // success.
            services = null;
        }
        return services;
    }

}
