/*
 * Lets the user type an access key and checks it by requesting core app data with that key. On
 * success the key is saved, the failure count is reset and GetRouterInformation loads router data
 * before MainScreenActivity opens. On failure a toast is shown and the attempt is counted in
 * preferences and sent to the analytics tracker. One loading dialog is shared by both tasks, from
 * the start of the first to the end of the login, and each resume sends the user to the no-Wi-Fi
 * screen when Wi-Fi is down.
 */
package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.items.ConnectRouterException;
import com.pelrero.homenetwork.items.LoginException;
import com.pelrero.homenetwork.utils.AppGetCoreTask;
import com.pelrero.homenetwork.utils.AppGetRouterInfo;
import com.pelrero.homenetwork.utils.AppPreferences;
import com.pelrero.homenetwork.utils.AppUtil;
import com.pelrero.homenetwork.view.TsDialogLoading;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    private static final String TAG = LoginActivity.class.getName();
    /**
     * These names are matched with contains against the stored model, in the order checked in
     * setRouterImageBasedOnModel.
     */
    public static final String TG_789 = "TG789";
    public static final String TG799VN_V2 = "TG799vn v2";
    public static final String TG799VAC = "MediaAccess TG799vac";
    public static final String TG799VAC_EXTREME = "MediaAccess TG799TSvac Xtream";

    private EditText mAccessKeyEdt;
    private Button mLoginBtn;
    private TsDialogLoading mDialog;
    private AppPreferences _appPrefs;
    /**
     * Assigned in onStart and used by logFailedLogin to report failed attempts.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        _appPrefs = new AppPreferences(getApplicationContext());
        setRouterImageBasedOnModel();
        mLoginBtn = (Button) findViewById(R.id.act_login_login_btn);
        // Stays disabled until the text watcher sees a key with at least one non-blank character.
        mLoginBtn.setEnabled(false);
        mAccessKeyEdt = (EditText) findViewById(R.id.act_login_access_key_edt);
        mAccessKeyEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAccessKeyEdt
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        // Soft-keyboard actions arrive with a null event, so the event is checked
                        // before use. A hardware Enter counts only on key down. Returning true
                        // consumes the action, and any other action returns false so the default
                        // handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null
                                && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                            performLogin();

                            handled = true;
                        }
                        return handled;
                    }
                });
        mAccessKeyEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String accessKey = s.toString();
                // Whitespace-only input such as "   " trims to length 0 and keeps the button
                // disabled.
                if (accessKey.trim().length() > 0) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performLogin();
            }
        });
        // Created once and reused, shown and dismissed again on each attempt.
        mDialog = new TsDialogLoading(this, getString(R.string.login_in_progress));
    }

    /**
     * GetCoreAppTask reaches the web services only through this method.
     */
    protected WebServices getWebServices() {
        return WebServices.getInstance(this);
    }

    /**
     * Sets the router picture based on current router model.
     */
    private void setRouterImageBasedOnModel() {
        String model = _appPrefs.getRGWModel();
        ImageView imageView = (ImageView) findViewById(R.id.act_login_router_image);
        Log.i(TAG, "Current routermodel: " + model);
        // The first match wins. For example, "MediaAccess TG799TSvac Xtream" contains none of the
        // first three names, so it reaches the else branch, which also catches any other model.
        if (model.contains(TG_789)) {
            Log.v(TAG, "showing image for: " + TG_789);
            imageView.setImageResource(R.drawable.router_789_back_2);
        } else if (model.contains(TG799VN_V2)) {
            Log.v(TAG, "showing image for: " + TG799VN_V2);
            imageView.setImageResource(R.drawable.router_799_back_2);
        } else if (model.contains(TG799VAC)) {
            Log.v(TAG, "showing image for: " + TG799VAC);
            imageView.setImageResource(R.drawable.router_799vac);
        } else {
            Log.v(TAG, "showing image for: " + TG799VAC_EXTREME);
            imageView.setImageResource(R.drawable.router_799xtreme);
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
        HomeNetwork.activityResumed(HomeNetwork.LOGIN);
        //If wifi is disabled, it will be no use to stay here.
        if (!AppUtil.isWifiConnectedOrConnecting(this)) {
            Log.d(TAG, "WiFi neither connecting nor connected");
            AppUtil.startNoWiFiActivity(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomeNetwork.activityPaused(HomeNetwork.LOGIN);
    }

    /**
     * The key is trimmed again because the keyboard action can call this whatever the button
     * state. A blank key starts nothing.
     */
    protected void performLogin() {
        String accessKey = mAccessKeyEdt.getText().toString();
        accessKey = accessKey.trim();
        if (accessKey.length() > 0) {
            Log.i(TAG, "logging in with a new access key");
            // Each attempt gets a new task, which carries its own copy of the trimmed key.
            new GetCoreAppTask(accessKey).execute();
        }
    }

    /*---- Inner classes ----*/

    private class GetRouterInformation extends AppGetRouterInfo {

        public GetRouterInformation() {
            super(LoginActivity.this);
            Log.d(TAG, "initialized GetRouterInfo ...");
        }

        /**
         * On success this finishes, so Back does not return to login. Either way it dismisses the
         * dialog opened by GetCoreAppTask.
         */
        @Override
        protected void onPostExecute(String state) {
			/*
			 * If success, will switch to MainScreenActivity
			 *
			 * If failed, a dialog will pop up for instruction for user
			 */
            if (state.equals("success")) {
                mDialog.dismiss();
                // finish removes the login screen from the back stack once the main screen is
                // started.
                Intent i = new Intent(LoginActivity.this,
                        MainScreenActivity.class);
                startActivity(i);
                finish();
            } else {
                mDialog.dismiss();
                AppUtil.displayRouterExceptionDialog(LoginActivity.this);
            }

        }

    }

    private class GetCoreAppTask extends AppGetCoreTask {

        /**
         * Held for the whole request and written to preferences only after the core request
         * succeeds.
         */
        private final String accessKey;

        public GetCoreAppTask(String accessKey) {
            super(LoginActivity.this);
            this.accessKey = accessKey;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays open across both this task and GetRouterInformation, until one of
            // them ends the login.
            mDialog.show();
        }

        @Override
        protected JSONObject getCoreAppRequest(String url) throws LoginException, ConnectRouterException {
            // Sends the typed key with the login connection and socket timeouts, not with a stored
            // key.
            return getWebServices().getCoreApp(url, accessKey, WebServices.TIMEOUT_CONNECTION_LOGIN, WebServices.TIMEOUT_SOCKET_LOGIN);
        }

        @Override
        protected void onPostExecute(String state) {
            // Any state other than "success" counts as a rejected key. On success the dialog stays
            // open for the router-information task.
            if (state.equals("success")) {
                // The failure counter goes back to 0 before router data is fetched.
                _appPrefs.saveAccessKey(accessKey);
                _appPrefs.saveAccessFailed(0);
                new GetRouterInformation().execute();
            } else {
                mDialog.dismiss();
                Toast.makeText(LoginActivity.this,
                        getResources().getString(R.string.invalid_access_key),
                        Toast.LENGTH_SHORT).show();
                logFailedLogin();
            }
        }

        /**
         * Adds a failed login attempt to the shared preferences.
         * <br />Logs failed login attempts to the tracker.
         */
        private void logFailedLogin() {
            // Read, increment and save: a stored 2 becomes 3. That 3 is logged and sent as the
            // event value.
            int failedLoginTries = _appPrefs.getAccessFailed();
            failedLoginTries++;
            _appPrefs.saveAccessFailed(failedLoginTries);
            Log.e(TAG, "failed login times: " + failedLoginTries);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("authentication")
                    .setAction("failLogin")
                    .setLabel("fromLoginScreen")
                    .setValue(failedLoginTries)
                    .build());
        }
    }
}
