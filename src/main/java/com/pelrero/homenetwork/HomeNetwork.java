/*
 * Application subclass that sets up process-wide state when the app starts: it stores itself in a
 * static, registers an activity lifecycle handler, starts Crashlytics, and on API 21 and later
 * listens for Wi-Fi networks coming and going. Screens report themselves through activityResumed
 * and activityPaused using the int ids below, and any code can ask isActivityVisible about a
 * screen. All of this is held in static flags shared across the process. Wi-Fi events reach
 * WifiStateListener only while the lifecycle handler says the app is not in the background. The
 * analytics tracker is built lazily on first request.
 */
package com.pelrero.homenetwork;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.utils.WifiStateListener;

import io.fabric.sdk.android.Fabric;

public class HomeNetwork extends Application {

    private static final String TAG = HomeNetwork.class.getSimpleName();

    /**
     * One flag per screen id declared below. They are static, so every caller in the process sees
     * the same values, and all start false until the first activityResumed call.
     */
    private static boolean mainActivityVisible = false;
    private static boolean loaderActivityVisible = false;
    private static boolean loginActivityVisible = false;
    private static boolean waitingActivityVisible = false;
    private static boolean noWifiActivityVisible = false;
    private static boolean wizardActivityVisible = false;
    private static boolean changeWifiActivityVisible = false;
    private static boolean changeWifiChannelActivityVisible = false;
    private static boolean restartActivityVisible = false;
    private static boolean resetActivityVisible = false;

    /**
     * Screen ids accepted by isActivityVisible, activityResumed and activityPaused, each mapping
     * to one flag above. An id outside 0 to 9 matches no case.
     */
    public static final int MAIN = 0;
    public static final int LOADER = 1;
    public static final int LOGIN = 2;
    public static final int WAITING = 3;
    public static final int NO_WIFI = 4;
    public static final int WIZARD = 5;
    public static final int CHANGE_WIFI = 6;
    public static final int CHANGE_WIFI_CHANNEL = 7;
    public static final int RESTART = 8;
    public static final int RESET = 9;

    /**
     * Assigned at the start of onCreate, so other code can reach the Application without being
     * handed a Context.
     */
    public static HomeNetwork sApplication;
    public static String SERIAL_ROUTER_IDENTIFIER_KEY = "Router Serial:";
    /**
     * Application context, assigned at the end of onCreate. getContext returns null until then.
     */
    private static Context mCtx;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the lifecycle handler and network callback are registered, so it is already
        // non-null when either of them first runs.
        sApplication = this;

        Log.d(TAG, "onCreate()");

        // The handler registered here answers isApplicationInBackground, which the Wi-Fi callback
        // uses to decide whether to act.
        registerActivityLifecycleCallbacks(new HomeNetworkLifecycleHandler());
        Fabric.with(this, new Crashlytics());
        // NetworkRequest and ConnectivityManager.NetworkCallback exist only from API 21. On older
        // devices no Wi-Fi listener is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerLollipopWiFiNetworkCallback(getApplicationContext());
        }

        // The network callback captures its own context parameter, so it does not rely on this
        // field being set first.
        mCtx = getApplicationContext();
    }

    /**
     * Returns the flag for the given id. An unknown id returns false, for example
     * isActivityVisible(12) is false.
     */
    public static boolean isActivityVisible(int activity) {
        switch (activity) {
            case MAIN:
                return mainActivityVisible;
            case LOADER:
                return loaderActivityVisible;
            case LOGIN:
                return loginActivityVisible;
            case WAITING:
                return waitingActivityVisible;
            case NO_WIFI:
                return noWifiActivityVisible;
            case WIZARD:
                return wizardActivityVisible;
            case CHANGE_WIFI:
                return changeWifiActivityVisible;
            case CHANGE_WIFI_CHANNEL:
                return changeWifiChannelActivityVisible;
            case RESTART:
                return restartActivityVisible;
            case RESET:
                return resetActivityVisible;
            default:
                return false;
        }
    }

    /**
     * Sets the screen's flag to true, and it stays true until activityPaused is called with the
     * same id. Unknown ids change nothing.
     */
    public static void activityResumed(int activity) {

        switch (activity) {
            case MAIN:
                mainActivityVisible = true;
                break;
            case LOADER:
                loaderActivityVisible = true;
                break;
            case LOGIN:
                loginActivityVisible = true;
                break;
            case WAITING:
                waitingActivityVisible = true;
                break;
            case NO_WIFI:
                noWifiActivityVisible = true;
                break;
            case WIZARD:
                wizardActivityVisible = true;
                break;
            case CHANGE_WIFI:
                changeWifiActivityVisible = true;
                break;
            case CHANGE_WIFI_CHANNEL:
                changeWifiChannelActivityVisible = true;
                break;
            case RESTART:
                restartActivityVisible = true;
                break;
            case RESET:
                resetActivityVisible = true;
                break;
        }
    }

    /**
     * Clears the screen's flag. Calling it for a screen that was never resumed leaves the flag
     * false, and unknown ids change nothing.
     */
    public static void activityPaused(int activity) {

        switch (activity) {
            case MAIN:
                mainActivityVisible = false;
                break;
            case LOADER:
                loaderActivityVisible = false;
                break;
            case LOGIN:
                loginActivityVisible = false;
                break;
            case WAITING:
                waitingActivityVisible = false;
                break;
            case NO_WIFI:
                noWifiActivityVisible = false;
                break;
            case WIZARD:
                wizardActivityVisible = false;
                break;
            case CHANGE_WIFI:
                changeWifiActivityVisible = false;
                break;
            case CHANGE_WIFI_CHANNEL:
                changeWifiChannelActivityVisible = false;
                break;
            case RESTART:
                restartActivityVisible = false;
                break;
            case RESET:
                resetActivityVisible = false;
                break;
        }
    }

    /**
     * Null until getDefaultTracker first runs.
     */
    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls build only one tracker from the R.xml.analytics
     * configuration. Every later call returns that same instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics);
        }
        return mTracker;
    }

    public static Context getContext() {
        return mCtx;
    }

    /**
     * The TargetApi annotation only quiets lint. The API 21 requirement is met by the SDK check in
     * onCreate, which is the only caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerLollipopWiFiNetworkCallback(Context context) {
        final Context appContext = context;
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder request = new NetworkRequest.Builder();
        // Restricting the request to Wi-Fi transport means the callbacks below fire only for Wi-Fi
        // networks, not for mobile data.
        request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        connMgr.registerNetworkCallback(
                request.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        Log.d(TAG, "onAvailable()");
                        if (HomeNetworkLifecycleHandler.isApplicationInBackground()) {
                            Log.d(TAG, "App is in background ...");
                        } else {
                            WifiStateListener.processIfWiFiIsAvailable(appContext);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        Log.d(TAG, "onLost()");
                        if (HomeNetworkLifecycleHandler.isApplicationInBackground()) {
                            Log.d(TAG, "App is in background ...");
                        } else {
                            WifiStateListener.processIfWiFiLost(appContext);
                        }
                    }
                });
    }
}
