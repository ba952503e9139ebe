package com.pelrero.homenetwork.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelrero.homenetwork.activities.MainScreenActivity;

/**
 * Run once the router is found: reads the router info, then opens the main screen and finishes
 * the calling screen, or shows the router-exception dialog.
 */
public class AppGetRouterInfoJobs {

    private final Activity mActivity;

    public AppGetRouterInfoJobs(Activity activity) {
        mActivity = activity;
    }

    public void start() {
        new AppGetRouterInfo(mActivity) {
            @Override
            protected void onPostExecute(String state) {
                if (mActivity.isFinishing()) {
                    return;
                }
                if (state.equals("success")) {
                    mActivity.startActivity(new Intent(mActivity, MainScreenActivity.class));
                    mActivity.finish();
                } else {
                    AppUtil.displayRouterExceptionDialog(mActivity);
                }
            }
        }.execute();
    }
}
