package com.pelrero.homenetwork;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that the app knows when it is in the background.
 */
public class HomeNetworkLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static int sStartedActivities = 0;

    /**
     * True while no activity of the app is started.
     */
    public static boolean isApplicationInBackground() {
        return sStartedActivities <= 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sStartedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
