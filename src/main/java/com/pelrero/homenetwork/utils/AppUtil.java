package com.pelrero.homenetwork.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.LoaderActivity;
import com.pelrero.homenetwork.activities.LoginActivity;
import com.pelrero.homenetwork.activities.NoWifiActivity;
import com.pelrero.homenetwork.activities.WaitingActivity;
import com.pelrero.homenetwork.activities.WizardActivity;
import com.pelrero.homenetwork.view.TsDialogSimple;

/**
 * Helpers shared by the screens. Intents for a context that is not an Activity (the application
 * context) get FLAG_ACTIVITY_NEW_TASK.
 */
public class AppUtil {

    public static boolean isWifiConnectedOrConnecting(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnectedOrConnecting();
    }

    public static void startNoWiFiActivity(Context context) {
        context.startActivity(getIntent(context, NoWifiActivity.class));
    }

    public static void startLoginActivity(Context context) {
        context.startActivity(getIntent(context, LoginActivity.class));
    }

    public static Intent getWizardIntent(Context context) {
        return getIntent(context, WizardActivity.class);
    }

    /**
     * Opens the system's Wi-Fi settings.
     */
    public static void startPickWiFiActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Clears the task and starts LoaderActivity with EXIT_APPLICATION, which finishes at once.
     */
    public static void closeApplication(Activity activity) {
        Intent intent = new Intent(activity, LoaderActivity.class);
        intent.putExtra(LoaderActivity.EXIT_APPLICATION, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * True for the waiting types that the app causes itself (restart, factory reset, Wi-Fi
     * parameter change, channel change), where losing Wi-Fi is expected.
     */
    public static boolean wifiLostBecauseOfUserInteraction(int waitingType) {
        return waitingType == WaitingActivity.RESTART || waitingType == WaitingActivity.FACTORY
                || waitingType == WaitingActivity.WIFI_PARAMETER_CHANGED
                || waitingType == WaitingActivity.CHANNEL_CHANGED;
    }

    /**
     * Tells the user that the router lacks a resource the app needs.
     */
    public static void displayRouterExceptionDialog(Activity activity) {
        Tracker tracker = ((HomeNetwork) activity.getApplication()).getDefaultTracker();
        tracker.setScreenName(AppViewAnalytics.ScreenName.MISSING_ROUTER_RESOURCE_DIALOG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        TsDialogSimple dialog = new TsDialogSimple(activity, activity.getString(R.string.router_exception_title),
                null, activity.getString(R.string.ok), activity.getString(R.string.router_exception_message));
        dialog.show();
    }

    private static Intent getIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
