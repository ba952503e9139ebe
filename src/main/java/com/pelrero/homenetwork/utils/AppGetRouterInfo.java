package com.pelrero.homenetwork.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.items.MissingRouterResourceException;

import org.json.JSONObject;

/**
 * Reads the router's /device and saves its serial number, product name and software version.
 * Result: "success", "missing" when the router lacks the resource, "failed" when it answers
 * nothing.
 */
public class AppGetRouterInfo extends AsyncTask<Void, Void, String> {
    private static final String TAG = AppGetRouterInfo.class.getSimpleName();

    private final Activity mActivity;

    public AppGetRouterInfo(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        AppPreferences prefs = new AppPreferences(mActivity.getApplicationContext());
        JSONObject device;
        try {
            device = WebServices.getInstance(mActivity).getRouterInfo(prefs.getBaseUrl());
        } catch (MissingRouterResourceException e) {
            AppLog.e(TAG, "MissingRouterResourceException: " + e.toString());
            return "missing";
        }
        if (device == null || device.length() == 0) {
            return "failed";
        }
        prefs.saveSerialNumber(device.optString("serialNumber"));
        prefs.saveProductName(device.optString("productName"));
        prefs.saveSoftwareVersion(device.optString("softwareVersion"));
        return "success";
    }
}
