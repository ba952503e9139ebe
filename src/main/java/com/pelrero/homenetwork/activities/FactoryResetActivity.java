/*
 * Fills in the waiting screen's type, title and message for the base reset activity, and sends the
 * router factory-reset request on a background AsyncTask. The base class decides when these hooks
 * are called.
 */
package com.pelrero.homenetwork.activities;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.WebServices;

public class FactoryResetActivity extends BaseResetActivity {

    private static final String TAG = FactoryResetActivity.class.getSimpleName();

    @Override
    protected int getWaitingType() {
        return WaitingActivity.FACTORY;
    }

    @Override
    protected String getWaitingTitle() {
        return getString(R.string.waiting_title_factory);
    }

    @Override
    protected String getWaitingMessage() {
        // Html.fromHtml parses the markup in the resource and toString keeps only its plain text,
        // so no tags reach the waiting message.
        return Html.fromHtml(getString(R.string.waiting_message_factory)).toString();
    }

    @Override
    protected void sendRequestToRouter() {
        FactoryResetRouterTask factoryResetRouterTask = new FactoryResetRouterTask();
        factoryResetRouterTask.execute();
    }

    private class FactoryResetRouterTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "FactoryResetRouterTask$doInBackground()");
            // The call's outcome is not read, and the task has no onPostExecute.
            WebServices.getInstance(getApplicationContext()).factoryResetRouter();
            return null;
        }
    }

}
