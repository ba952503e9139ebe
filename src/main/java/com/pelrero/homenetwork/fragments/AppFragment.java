/*
 * Common base for the app's screens. It creates the preferences helper on create, sets the host
 * toolbar title from getActionBarTitle on every resume, and fetches the application's analytics
 * tracker on start for screen-view and event reporting. Navigation is handed to the host, which
 * must be a MainScreenActivity for the casts in onResume and navigateToFragment to succeed.
 */
package com.pelrero.homenetwork.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.activities.MainScreenActivity;
import com.pelrero.homenetwork.utils.AppPreferences;
import com.pelrero.homenetwork.utils.AppViewAnalytics;

public abstract class AppFragment extends Fragment implements AppViewAnalytics {

    private static final String TAG = "AppFragment";

    protected AppPreferences _appPrefs;
    protected Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Built from the application context, so subclasses can read _appPrefs from onCreateView
        // onward.
        _appPrefs = new AppPreferences(this.getActivity().getApplicationContext());
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        MainScreenActivity activity = (MainScreenActivity) getActivity();
        activity.setToolbarTitle(getActionBarTitle());
    }

    protected abstract String getActionBarTitle();

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        HomeNetwork application = (HomeNetwork) getActivity().getApplication();
        // mTracker stays null until this runs, so sendScreenView and sendFunctionEvent work only
        // after super.onStart(); the subclasses call them after it.
        mTracker = application.getDefaultTracker();

    }

    @Override
    public void sendScreenView(String screenName) {
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void sendFunctionEvent(String action, String label) {
        // Every event goes under the "function" category, for example action "bridgeRouter" with
        // label "activate".
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("function")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    protected void navigateToFragment(Fragment fragment){
        MainScreenActivity msa = (MainScreenActivity) getActivity();
        msa.navigateToFragment(fragment);
    }

}
