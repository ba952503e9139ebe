/*
 * Applies a new home WiFi SSID and password without the waiting base: on a fresh create it sends
 * one SetWifiItemTask, shows a spinner meanwhile, and on success shows a dialog with the values
 * the router returned. After recreation it shows the dialog again with the requested values
 * instead of resending. While that dialog is up, returning to the screen with WiFi connected or
 * connecting opens the wizard; the dialog's positive button opens WiFi selection and the back key
 * closes the screen.
 */
package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.tasks.SetWifiItemTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.AppUtil;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogChangedWifi;

public class ChangeHomeWifiActivity extends Activity {
    public static final String INTENT_KEY_SSID = "ssid";
    public static final String INTENT_KEY_PASSWORD = "password";
    public static final String INTENT_KEY_OLD_SSID = "old_ssid";
    public static final String INTENT_KEY_OLD_PASSWORD = "old_password";
	public static final String INTENT_KEY_ID = "id";
	private static final String TAG = ChangeHomeWifiActivity.class.getName();
	
	private String mNewSsid;
	private String mNewPass; 
	private int mId; 
	private String mOldSsid; 
	private String mOldPass;
	private View mLoadingView;
    TsDialogChangedWifi mDialog;
	
	/**
	 * Carries the item's current SSID and password as well, so getHeader() can tell what changed.
	 */
	public static Intent createWithChange(Context context, WifiItem item, String newSSID, String newPassword) {
		Intent intent = new Intent(context, ChangeHomeWifiActivity.class);
		intent.putExtra(ChangeHomeWifiActivity.INTENT_KEY_SSID, newSSID);
		intent.putExtra(ChangeHomeWifiActivity.INTENT_KEY_PASSWORD, newPassword);
		intent.putExtra(ChangeHomeWifiActivity.INTENT_KEY_OLD_SSID, item.getSsid());
		intent.putExtra(ChangeHomeWifiActivity.INTENT_KEY_OLD_PASSWORD, item.getPassword());
		intent.putExtra(ChangeHomeWifiActivity.INTENT_KEY_ID, item.getId());
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_wifi);
        mLoadingView = findViewById(R.id.act_change_wifi_waiting_spinner);
		
		unpackValues();
		
		// Only a fresh start sends the request, so a recreated activity does not repeat the
		// change.
		if (savedInstanceState == null) {
			SetWifiItemTask setWiFiTask = new SetWifiItemTask(getApplicationContext(), mNewSsid, mNewPass, mId, new TaskListener<WifiItem>() {
				@Override
				public void beforeTask() {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onTaskSuccess(WifiItem obj) {
					mLoadingView.setVisibility(View.GONE);
					displayDialog(obj.getSsid(), obj.getPassword());
				}
				@Override
				public void onTaskError(Exception e, int msgId) {
					mLoadingView.setVisibility(View.GONE);
				}
			});
			setWiFiTask.execute();
		} else {
			Log.d(TAG, "savedInstanceState is not null ...");
			// FIXME this ($else_case) might be the case when device has been rotated ...
			mLoadingView.setVisibility(View.GONE);
			// Uses the requested values, since the router's reply is not kept across recreation.
			displayDialog(mNewSsid, mNewPass);
		}
	}
	
	private void unpackValues() {
		mNewSsid = getIntent().getStringExtra(ChangeHomeWifiActivity.INTENT_KEY_SSID);
		mNewPass = getIntent().getStringExtra(ChangeHomeWifiActivity.INTENT_KEY_PASSWORD);
		// Default id 0 when the extra is missing.
		mId = getIntent().getIntExtra(ChangeHomeWifiActivity.INTENT_KEY_ID, 0);
		mOldSsid = getIntent().getStringExtra(ChangeHomeWifiActivity.INTENT_KEY_OLD_SSID);
		mOldPass = getIntent().getStringExtra(ChangeHomeWifiActivity.INTENT_KEY_OLD_PASSWORD);
		
		Log.d(TAG, "unpacking, id: " + mId + ", mSsid: " + mNewSsid);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Sends an analytics screen view on every start, including returns from other screens.
		Tracker tracker = ((HomeNetwork) getApplication()).getDefaultTracker();
		tracker.setScreenName("wifiChangeNamePassConfirmed");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        HomeNetwork.activityResumed(HomeNetwork.CHANGE_WIFI);

        // Without a showing result dialog, such as while the request still runs, resume does
        // nothing.
        if (mDialog == null || !mDialog.isShowing()) {
            Log.d(TAG, "Dialog is not showing ...");
            return;    // Nothing to do
        }

        if (AppUtil.isWifiConnectedOrConnecting(this)) {
            Log.d(TAG, "Display Wizard since wifi is connected or connecting ...");
            Intent intent = AppUtil.getWizardIntent(this);
            startActivity(intent);
        }
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
        HomeNetwork.activityPaused(HomeNetwork.CHANGE_WIFI);
	}
	
	private void displayDialog(String newSsid, String newPassword) {
		// The dialog is stored so onResume() can check whether it is still showing.
		mDialog = new TsDialogChangedWifi(this, getHeader(newSsid, newPassword), null, getString(R.string.wifi_setting), newSsid, newPassword);
		mDialog.setCallback(new TsDialog.DialogCallBack() {
			
			@Override
			public void onNegativeBtnClick() {
				// NOT USED
			}
			
			@Override
			public void onPositiveBtnClick() {
				AppUtil.startPickWiFiActivity(ChangeHomeWifiActivity.this);
			}
		});
        // Returns true for every key, so the dialog consumes all key events; back additionally
        // finishes the activity.
        mDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d(TAG, "Dialog is dismissed using hardware back button ...");
                    finish();
                }
                return true;
            }
        });
		mDialog.show();
	}
	
	/**
	 * Example: old name "A" and password "x", new "B" and "x" gives the name title; if neither
	 * differs it still falls through to the password title.
	 */
	private String getHeader(String newSsid, String newPassword) {
		String header;
		if (hasSsidChanged(newSsid) && hasPassChanged(newPassword)) {
			header = getString(R.string.dialog_change_router_name_pass_title);
		} else if (hasSsidChanged(newSsid)) {
			header = getString(R.string.dialog_change_router_name_title);
		} else {
			header = getString(R.string.dialog_change_router_pass_title);
		}
		
		return header;
	}
	
	private boolean hasSsidChanged(String newSsid) {
		return !newSsid.equals(mOldSsid);
	}
	
	private boolean hasPassChanged(String newPassword) {
		return !newPassword.equals(mOldPass);
	}
}
