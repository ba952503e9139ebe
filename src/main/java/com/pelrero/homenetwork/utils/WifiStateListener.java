package com.pelrero.homenetwork.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.HomeNetworkLifecycleHandler;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.NoWifiActivity;
import com.pelrero.homenetwork.activities.WaitingActivity;
import com.pelrero.homenetwork.activities.WizardActivity;

/**
 * Handles network broadcasts only before Lollipop. From Lollipop on, a network callback does this
 * work, and this receiver returns early.
 */
public class WifiStateListener extends BroadcastReceiver{

    private final static String TAG = WifiStateListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Ignored unless one of the ten tracked activities (indices 0 to 9) is visible.
        if (!isActivityVisible()) {
            Log.d(TAG, "No Activity is visible");
            return;
        }

        // Checked after visibility so that a visible-but-backgrounded app still does nothing.
        if (HomeNetworkLifecycleHandler.isApplicationInBackground()) { // App is in background
            Log.d(TAG, "App is in background ...");
            return;
        }

        int apiVersion = Build.VERSION.SDK_INT;

        // This return prevents reacting twice on Lollipop and above, where the callback already
        // calls the process methods.
        if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Already registered network callback for Lollipop and upwards
            Log.d(TAG, "Already registered network callback for Lollipop and upwards ...");
            return;
        }

        // In case of below Lollipop
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // A broadcast without the network-info extra is dropped rather than treated as lost WiFi.
        if (networkInfo == null) {
            Log.d(TAG, "networkInfo is null ...");
            return;
        }

        Log.d(TAG, "Type: " + networkInfo.getType() + " State: " + networkInfo.getState());

        // Only WiFi-type info is acted on. Other network types are ignored entirely.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // CONNECTING already counts as available. Every other state, including suspended or
            // unknown, is handled as lost.
            if (networkInfo.getState() == NetworkInfo.State.CONNECTING || networkInfo.getState() == NetworkInfo.State.CONNECTED) { // WiFi is available
                processIfWiFiIsAvailable(context);
            } else {
                processIfWiFiLost(context);
            }
        }
    }

    /**
     * WiFi is connecting or connected ...
     *
     * */
    public static void processIfWiFiIsAvailable(Context context) {
        // The three steps below are independent ifs, so several can fire for one event.
        if (isWizardActivityVisible()) {
            Log.d(TAG, "Send broadcast to restart core app job in wizard ...");
            Intent local = new Intent();
            local.setAction(WizardActivity.ACTION_RESTART_CORE_APP_JOB);
            LocalBroadcastManager.getInstance(context).sendBroadcast(local);
        } else if (!isWaitingActivityVisible() && !isChangeChannelActivityVisible() && !isChangeWifiActivityVisible() && !isRestartActivityVisible() && !isResetActivityVisible()) {
            Log.d(TAG, "Start waiting Activity ...");
            Intent i = new Intent(context, WaitingActivity.class);
            i.putExtra("from", "WifiStateListener");
            i.putExtra("actionTitleText", context.getResources().getString(R.string.waiting_search_for_router));
            i.putExtra("connectionLostType", WaitingActivity.NOT_FOUND);
            i.putExtra("displayRouterInfo", true);
            // Required because the context here is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        // The close request goes through LocalBroadcastManager, where NoWifiActivity registers its
        // receiver.
        if (isNoWifiActivityVisible()) {
            Log.d(TAG, "Send broadcast to close no_wifi Activity ...");
            Intent local = new Intent();
            local.setAction(NoWifiActivity.CLOSE_NO_WIFI_ACTIVITY);
            LocalBroadcastManager.getInstance(context).sendBroadcast(local);
        }

        if (isLoginActivityVisible()) { // If currently on Login, forward to Wizard
            Log.d(TAG, "Start wizard Activity ...");
            Intent i = new Intent(context, WizardActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * WiFi is disconnected ...
     *
     * */
    public static void processIfWiFiLost(Context context) {
        // Callable directly from the Lollipop network callback, so it does not repeat the checks
        // in onReceive.
        Log.d(TAG, "WiFi neither connecting nor connected ...");

        // The waiting type is read from preferences on every call, so the latest stored reason for
        // the disconnect is used.
        AppPreferences preferences = new AppPreferences(context);
        int lostConnectionType = preferences.getWaitingType();

        if (showNoWifiScreen(lostConnectionType)) {
            Log.d(TAG, "Start no_wifi Activity");
            AppUtil.startNoWiFiActivity(context);
        }
    }

    /**
     * The following method will return TRUE if one of the following
     * Activities [Main, Loader, Login, Waiting, no_wifi, wizard, change_wifi, change_wifi_channel, restart, factory reset]
     * are visible from the user screen, if not the method will return FALSE.
     *
     * */

    public static boolean isActivityVisible() {
        // The else-if chain stops at the first visible index, so only that one is logged. The
        // result is true if any of indices 0 to 9 is visible.
        boolean activityVisible = false;

        if (HomeNetwork.isActivityVisible(HomeNetwork.MAIN)) { // Returns TRUE if Main Activity is visible
            Log.d(TAG, "Main is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.LOADER)) { // Returns TRUE if Loader Activity is visible
            Log.d(TAG, "Loader is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.LOGIN)) { // Returns TRUE if Login Activity is visible
            Log.d(TAG, "Login is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.WAITING)) { // Returns TRUE if Waiting Activity is visible
            Log.d(TAG, "Waiting is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.NO_WIFI)) { // Returns TRUE if no_wifi Activity is visible
            Log.d(TAG, "no_wifi is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.WIZARD)) { // Returns TRUE if wizard Activity is visible
            Log.d(TAG, "Wizard is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.CHANGE_WIFI)) { // Returns TRUE if change_wifi Activity is visible
            Log.d(TAG, "change_wifi is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.CHANGE_WIFI_CHANNEL)) { // Returns TRUE if change_wifi_channel Activity is visible
            Log.d(TAG, "change_wifi_channel is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.RESTART)) { // Returns TRUE if restart Activity is visible
            Log.d(TAG, "restart is visible ...");
            activityVisible = true;
        } else if (HomeNetwork.isActivityVisible(HomeNetwork.RESET)) {
            Log.d(TAG, "factory reset is visible ...");
            activityVisible = true;
        }

        return activityVisible;
    }

    /**
     * The following method will return TRUE if Waiting Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isWaitingActivityVisible() {
        boolean visible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.WAITING)) { // Returns TRUE if Waiting Activity is visible
            visible = true;
        }
        return visible;
    }

    /**
     * The following method will return TRUE if no_wifi Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isNoWifiActivityVisible() {
        boolean noWifiActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.NO_WIFI)) { // Returns TRUE if no_wifi Activity is visible
            noWifiActivityVisible = true;
        }
        return noWifiActivityVisible;
    }

    /**
     * The following method will return TRUE if wizard Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isWizardActivityVisible() {
        boolean wizardActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.WIZARD)) { // Returns TRUE if wizard Activity is visible
            wizardActivityVisible = true;
        }
        return wizardActivityVisible;
    }

    /**
     * The following method will return TRUE if Login Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isLoginActivityVisible() {
        boolean loginActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.LOGIN)) { // Returns TRUE if Login Activity is visible
            loginActivityVisible = true;
        }
        return loginActivityVisible;
    }

    /**
     * The following method will return TRUE if change_wifi Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isChangeWifiActivityVisible() {
        boolean changeWifiActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.CHANGE_WIFI)) { // Returns TRUE if change_wifi Activity is visible
            changeWifiActivityVisible = true;
        }
        return changeWifiActivityVisible;
    }

    /**
     * The following method will return TRUE if change_wifi_channel Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isChangeChannelActivityVisible() {
        boolean changeChannelActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.CHANGE_WIFI_CHANNEL)) { // Returns TRUE if change_wifi_channel Activity is visible
            changeChannelActivityVisible = true;
        }
        return changeChannelActivityVisible;
    }

    /**
     * The following method will return TRUE if restart Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isRestartActivityVisible() {
        boolean restartActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.RESTART)) { // Returns TRUE if restart Activity is visible
            restartActivityVisible = true;
        }
        return restartActivityVisible;
    }

    /**
     * The following method will return TRUE if reset Activity is visible
     * on the user screen (meaning is running on the front), if not the
     * method will return FALSE.
     *
     * */
    private static boolean isResetActivityVisible() {
        boolean resetActivityVisible = false;
        if (HomeNetwork.isActivityVisible(HomeNetwork.RESET)) { // Returns TRUE if factory reset Activity is visible
            resetActivityVisible = true;
        }
        return resetActivityVisible;
    }


    /**
     * The following method will return FALSE if the WiFi was lost because of
     * user interaction or a WiFi related Activity (or no_wifi itself) is in
     * foreground, else the method will return TRUE.
     *
     * */
    private static boolean showNoWifiScreen(int lostConnectionType) {
        // Order matters: the first matching branch wins, and only the last branch can return true.
        boolean showNoWifiActivity = false;

        // A user-caused disconnect suppresses the screen only while Waiting (index 3) is visible.
        // Otherwise the other checks still apply.
        if (AppUtil.wifiLostBecauseOfUserInteraction(lostConnectionType) && isWaitingActivityVisible()) {
            Log.d(TAG, "WiFi lost due to user interaction ...");
        } else if (isChangeWifiActivityVisible()) {
            Log.d(TAG, "change_wifi Activity is visible ...");
        } else if (isChangeChannelActivityVisible()) {
            Log.d(TAG, "change_wifi_channel Activity is visible ...");
        } else if (isRestartActivityVisible()) {
            Log.d(TAG, "restart Activity is visible ...");
        } else if (isResetActivityVisible()) {
            Log.d(TAG, "factory reset Activity is visible ...");
        } else if (!isNoWifiActivityVisible()) {
            Log.d(TAG, "no_wifi Activity is not visible ...");
            showNoWifiActivity = true;
        }

        return showNoWifiActivity;
    }

}
