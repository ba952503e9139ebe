package com.pelrero.homenetwork.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.items.ConnectRouterException;
import com.pelrero.homenetwork.items.LoginException;

import org.json.JSONObject;

/**
 * Looks for the router: asks /coreapp at the homeware URL, then at the legacy URL. The first that
 * answers with a non-empty object is the router, and its URL, legacy flag, baseUrl and
 * backendVersion are saved.
 * <p>
 * Result (never null): "success" when the router answered with an access key, "login" when it
 * refused the key or none is stored, "wizard" when no URL answered.
 */
public class AppGetCoreTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = AppGetCoreTask.class.getSimpleName();

    protected Context mContext;

    /**
     * Set by the default request, which signs in with the stored access key. A subclass that sends
     * its own key (the login screen) leaves it false.
     */
    private boolean mStoredKeyUsed;

    public AppGetCoreTask(Context context) {
        mContext = context;
    }

    protected JSONObject getCoreAppRequest(String url) throws LoginException, ConnectRouterException {
        mStoredKeyUsed = true;
        return WebServices.getInstance(mContext).getCoreApp(url);
    }

    @Override
    protected String doInBackground(Void... params) {
        AppPreferences prefs = new AppPreferences(mContext);
        String[] urls = {WebServices.API_HOMEWARE_URL, WebServices.API_LEGACY_URL};
        for (int i = 0; i < urls.length; i++) {
            JSONObject coreApp;
            try {
                coreApp = getCoreAppRequest(urls[i]);
            } catch (LoginException e) {
                Log.d(TAG, "Access key refused by " + urls[i]);
                return "login";
            } catch (ConnectRouterException e) {
                Log.d(TAG, "No router at " + urls[i]);
                continue;
            }
            if (coreApp != null && coreApp.length() > 0) {
                prefs.saveApiUrl(urls[i]);
                // The second URL is the legacy one.
                prefs.saveLegacy(i == 1);
                prefs.saveBaseUrl(coreApp.optString("baseUrl"));
                prefs.saveBackendVersion(coreApp.optString("backendVersion"));
                return mStoredKeyUsed && TextUtils.isEmpty(prefs.getAccessKey()) ? "login" : "success";
            }
        }
        return "wizard";
    }
}
