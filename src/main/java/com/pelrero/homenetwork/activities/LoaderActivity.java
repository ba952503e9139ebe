package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.utils.AppGetCoreTask;
import com.pelrero.homenetwork.utils.AppGetRouterInfo;
import com.pelrero.homenetwork.utils.AppPreferences;
import com.pelrero.homenetwork.utils.AppUtil;

import java.util.concurrent.TimeUnit;

/**
 * First screen of the app. It checks Wi-Fi, fetches core data with a 30-second timeout, then
 * routes to login, the wizard or the main screen.
 */
public class LoaderActivity extends Activity {
    private static final String TAG = LoaderActivity.class.getSimpleName();

    public static final String EXIT_APPLICATION = "EXIT_APP";
    private static final long TIME_OUT = 30000;
    protected GetCoreAppTask mGetCoreAsyncTask;
    private long mStartTime;
    private TextView mInformationText;
    private Handler handler = new Handler();
    private TaskCanceler taskCanceler;
    private AppPreferences _appPrefs;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // nanoTime is monotonic, so the cold-start timing sent later is not skewed by wall-clock
        // changes.
        mStartTime = System.nanoTime();
        if (getIntent().getBooleanExtra(EXIT_APPLICATION, false)) {
            /*
            * When receiving an event to exit the application, must call
            * 'finish()' on this Activity
            */
            finish();
        } else {
            setContentView(R.layout.act_loader);
            mInformationText = (TextView) findViewById(R.id.act_loader_information);
            _appPrefs = new AppPreferences(getApplicationContext());
            //Send serialNumber to crash-tool.
            Crashlytics.setUserIdentifier(HomeNetwork.SERIAL_ROUTER_IDENTIFIER_KEY + _appPrefs.getSerialNumber());
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //Check if wifi is connected
            if (mWifi.isConnectedOrConnecting()) {
                Log.d(TAG, "wifi is connected, getting core task");
                /*
                * Here we'll try to get required information from the web server
				* for HomeNetwork which is the very first page of the application
				*/
                mGetCoreAsyncTask = new GetCoreAppTask();
                // The canceler is posted before execute, so the TIME_OUT of 30000 ms covers the
                // whole core request.
                taskCanceler = new TaskCanceler(mGetCoreAsyncTask);
                handler.postDelayed(taskCanceler, TIME_OUT);
                mGetCoreAsyncTask.execute();
            } else {
                //If we are not connected, start the NoWifiActivity.
                Intent i = new Intent(this, NoWifiActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTracker = ((HomeNetwork) getApplication()).getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeNetwork.activityResumed(HomeNetwork.LOADER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeNetwork.activityPaused(HomeNetwork.LOADER);
    }

    /**
     * Cancels the task only while it is RUNNING; a pending or finished task is left alone.
     * cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
     * onPostExecute.
     */
    protected class TaskCanceler implements Runnable {
        private AsyncTask task;

        public TaskCanceler(AsyncTask task) {
            this.task = task;
        }

        public void run() {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                Log.d(TAG, "Taskcanceler is now canceling");
                task.cancel(true);
            }
        }

    }

    private class GetCoreAppTask extends AppGetCoreTask {

        public GetCoreAppTask() {
            super(LoaderActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The core request runs first. The backend-version event is sent afterwards from the
            // background thread, reading the version from preferences.
            String returnString = super.doInBackground(params);
            // Backend version
            ((HomeNetwork) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("version")
                    .setAction("backendVersion")
                    .setLabel(_appPrefs.getBackendVersion()).build());
            return returnString;
        }

        /**
         * Reached when TaskCanceler fires. It restarts at the wizard with "waitingTitle" set,
         * drops any pending canceler and closes this screen.
         */
        @Override
        protected void onCancelled() {
            // Timed out: restart from the wizard activity.
            Intent intent = AppUtil.getWizardIntent(mContext);
            intent.putExtra("waitingTitle", true);
            startActivity(intent);
            overridePendingTransition(0, 0);
            if (taskCanceler != null && handler != null) {
                handler.removeCallbacks(taskCanceler);
            }
            finish();
        }

        @Override
        protected void onPostExecute(String state) {
            // Removes the pending timeout so the canceler does not fire after the result has
            // arrived.
            if (taskCanceler != null && handler != null) {
                handler.removeCallbacks(taskCanceler);
            }
            /*
			 * If decided state is login, we'll switch to the LoginActivity
			 *
			 * If decided state is success, will go on with GetRouterInformation
			 * AsyncTask to try go get router information
			 *
			 * Login state is returned by default when access key is missing.
			 * Success state is returned by default if access key is available
			 */
            if (state.equals("login")) {
                Log.d(TAG, "Display LoginScreen ...");
                AppUtil.startLoginActivity(mContext);
            } else if (state.equals("success")) {
                new GetRouterInformation().execute();
            } else if (state.equals("wizard")) {
                Intent intent = AppUtil.getWizardIntent(mContext);
                intent.putExtra("retry", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }

    }

    private class GetRouterInformation extends AppGetRouterInfo {

        public GetRouterInformation() {
            super(LoaderActivity.this);
            Log.d(TAG, "initialized GetRouterInfo ...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the router request, so the loading text is shown
            // while the request is in progress.
            mInformationText.setText(getString(R.string.loading_data));
        }

        @Override
        protected void onPostExecute(String state) {
			/*
			 * If success, will switch to MainScreenActivity
			 *
			 * If failed, a dialog will pop up for instruction for user
			 */
            if (state.equals("success")) {

                Intent i = new Intent(LoaderActivity.this, MainScreenActivity.class);
                startActivity(i);

                // Calculate the time between load application and go to Home
                // Network
                long stopTime = System.nanoTime();
                // The difference is truncated to milliseconds, e.g. 2,500,400,000 ns becomes 2500
                // ms.
                long elapsedTime = TimeUnit.MILLISECONDS.convert(
                        stopTime - mStartTime, TimeUnit.NANOSECONDS);
                sendAnalyticsTimingHits(elapsedTime);
            } else {
                AppUtil.displayRouterExceptionDialog(LoaderActivity.this);
            }
        }
    }

    /**
     * Sends the elapsed milliseconds as a "coldStart" timing hit, with category "timing" and
     * variable "appStart".
     */
    private void sendAnalyticsTimingHits(long elapsedTime) {
        mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("timing")
                .setValue(elapsedTime)
                .setLabel("coldStart")
                .setVariable("appStart")
                .build());
    }
}
