/*
 * Shown while Wi-Fi is unavailable. On each resume it registers a local broadcast receiver that
 * finishes the screen when the close action arrives, and starts the wizard if Wi-Fi is already
 * connected or connecting. The receiver is unregistered in onPause, so it listens only while the
 * screen is in the foreground. Back must be pressed twice to close the app.
 */
package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.utils.AppUtil;

public class NoWifiActivity extends Activity {
    /**
     * Built from the simple class name, giving "NoWifiActivity.close" as the action string.
     */
    public static final String CLOSE_NO_WIFI_ACTIVITY = NoWifiActivity.class.getSimpleName() + ".close";
    private static final String TAG = "NoWifiActivity";

    private BroadcastReceiver mNoWifiStateListener;

    private int mBackPressed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.act_no_wifi);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        HomeNetwork.activityResumed(HomeNetwork.NO_WIFI);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(CLOSE_NO_WIFI_ACTIVITY);
        // A new receiver is made on each resume and paired with the unregister in onPause.
        mNoWifiStateListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive()");

                finish();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoWifiStateListener, myIntentFilter);

        if (!AppUtil.isWifiConnectedOrConnecting(this)) {
            Log.d(TAG, "WiFi neither connected nor connecting ...");
        } else {

            Log.d(TAG, "Display Wizard since wifi is connected or connecting ...");
            // This screen does not finish itself here; it stays beneath the wizard until the close
            // broadcast arrives.
            Intent intent = AppUtil.getWizardIntent(this);
            startActivity(intent);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        HomeNetwork.activityPaused(HomeNetwork.NO_WIFI);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoWifiStateListener);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // The counter is never reset, so presses add up over the activity's life. The first shows
        // the toast, the second closes the app, and a third or later press does nothing.
        mBackPressed++;
        if (mBackPressed == 1) {
            Toast.makeText(this, getText(R.string.double_back_needed_to_close_app), Toast.LENGTH_LONG).show();
        }
        if (mBackPressed == 2) {
            AppUtil.closeApplication(this);
        }
    }

}
