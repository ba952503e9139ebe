/*
 * Fills in the waiting screen's title and message for the base restart activity and sets its first
 * delay to the inherited one-minute constant. It then sends the router restart request on a
 * background AsyncTask, and the base class decides when these hooks run.
 */
package com.pelrero.homenetwork.activities;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.WebServices;

public class RestartActivity extends BaseRestartActivity {

    private static final String TAG = RestartActivity.class.getSimpleName();

    @Override
    protected String getWaitingTitle() {
        return getString(R.string.waiting_action_restarting);
    }

    @Override
    protected String getWaitingMessage() {
        // fromHtml strips the markup in the resource so only plain text is shown.
        return Html.fromHtml(getString(R.string.waiting_action_restarting_msg)).toString();
    }

    @Override
    protected long getFirstDelayTime() {
        return ONE_MIN_DELAY_TIME;
    }

    protected void sendRequestToRouter() {
        RestartRouterTask restartRouterTask = new RestartRouterTask();
        restartRouterTask.execute();
    }

    private class RestartRouterTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "RestartRouterTask$doInBackground()");
            // The call's outcome is not read, and the task has no onPostExecute.
            WebServices.getInstance(getApplicationContext()).restartRouter();
            return null;
        }
    }

}
