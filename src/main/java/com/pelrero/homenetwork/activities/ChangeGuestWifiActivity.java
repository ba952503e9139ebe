/*
 * Waiting screen for the guest WiFi network: one of two factory methods builds an intent that
 * either toggles the network or sets a new SSID and password, and unpackValues() turns it into an
 * Action before the base class runs. The base then sends the matching router task once and polls
 * the router every ten seconds for up to thirty, reporting the CHANGE_WIFI screen to HomeNetwork
 * while resumed.
 */
package com.pelrero.homenetwork.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.tasks.SetWifiEnabledTask;
import com.pelrero.homenetwork.tasks.SetWifiItemTask;
import com.pelrero.homenetwork.tasks.TaskListener;

public class ChangeGuestWifiActivity extends BaseWaitingActivity {
	/*		Constants		*/
	private static final String TAG = ChangeGuestWifiActivity.class.getSimpleName();
	/**
	 * Chosen in unpackValues() from the intent's type extra; decides both the texts shown and the
	 * task sent.
	 */
	private static enum Action {
		ENABLE,
		CHANGE_WIFI
	}
	public static final String INTENT_TYPE_SSID_PASSWORD = "ssid_password";
	public static final String INTENT_TYPE_ENABLE = "enable";
	public static final String INTENT_KEY_ID = "id";
	/**
	 * Holds INTENT_TYPE_SSID_PASSWORD or INTENT_TYPE_ENABLE; the enable type and the enable key
	 * share one string but are used under different keys.
	 */
	public static final String INTENT_KEY_TYPE = "type";
	public static final String INTENT_KEY_SSID = "ssid";
    public static final String INTENT_KEY_PASSWORD = "password";
    public static final String INTENT_KEY_ENABLE = "enable";

	/*		Members		*/
	private Action mAction;
	/**
	 * Router id of the wifi item, taken from the item when the intent is built; 0 if the extra is
	 * absent.
	 */
	private int mId;
	private String mNewSsid;
	private String mNewPass;
	private boolean mEnable;
	
	/**
	 * Builds the intent for an SSID and password change of the given item.
	 */
	public static Intent createWithChange(Context context, WifiItem item, String newSSID, String newPassword) {
		Intent intent = new Intent(context, ChangeGuestWifiActivity.class);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_TYPE, ChangeGuestWifiActivity.INTENT_TYPE_SSID_PASSWORD);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_SSID, newSSID);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_PASSWORD, newPassword);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_ID, item.getId());
		
		return intent;
	}

	/**
	 * Builds the intent that switches the given item on or off.
	 */
	public static Intent createWithEnable(Context context, WifiItem item, boolean enable) {
		Intent intent = new Intent(context, ChangeGuestWifiActivity.class);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_TYPE, ChangeGuestWifiActivity.INTENT_TYPE_ENABLE);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_ENABLE, enable);
		intent.putExtra(ChangeGuestWifiActivity.INTENT_KEY_ID, item.getId());
		
		return intent;
	}
	
	private void unpackValues() {
		Log.d(TAG, "unpacking guest network changes");
		String intentType = getIntent().getStringExtra(ChangeGuestWifiActivity.INTENT_KEY_TYPE);
		mId = getIntent().getIntExtra(ChangeGuestWifiActivity.INTENT_KEY_ID, 0);
		
		if (intentType.equals(ChangeGuestWifiActivity.INTENT_TYPE_SSID_PASSWORD)) {
			mAction = Action.CHANGE_WIFI;
			mNewSsid = getIntent().getStringExtra(INTENT_KEY_SSID);
			mNewPass = getIntent().getStringExtra(INTENT_KEY_PASSWORD);
			Log.d(TAG, "action: change, id: " + mId + ", ssid: " + mNewSsid);
		} else if (intentType.equals(ChangeGuestWifiActivity.INTENT_TYPE_ENABLE)) {
			mAction = Action.ENABLE;
			// A missing enable extra means enable.
			mEnable = getIntent().getBooleanExtra(ChangeGuestWifiActivity.INTENT_KEY_ENABLE, true);
			Log.d(TAG, "action: enable, id: " + mId + ", enable: " + mEnable);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unpacked before super.onCreate(), which calls getWaitingTitle() and sendRequestToRouter().
		unpackValues();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Recorded before super.onResume(), which may schedule a poll or start the no-WiFi screen.
		HomeNetwork.activityResumed(HomeNetwork.CHANGE_WIFI);
		super.onResume();
	}

	@Override
	protected void onPause() {
        HomeNetwork.activityPaused(HomeNetwork.CHANGE_WIFI);
		super.onPause();
	}

	@Override
	protected int getWaitingType() {
		return WaitingActivity.WIFI_PARAMETER_CHANGED;
	}

	@Override
	protected String getWaitingTitle() {
		return getString(isEnableAction() ? R.string.wifi_guest_enabling : R.string.wifi_guest_changing);
	}

	@Override
	protected String getWaitingMessage() {
		return getString(isEnableAction() ? R.string.wifi_guest_enabling_message : R.string.wifi_guest_changing_message);
	}

	@Override
	protected long getMaxWaitingTime() {
		// Max 30 s, first 10 s, step 10 s: (30000 - 10000) / 10000 = 2 retries, so polls run at
		// about 10, 20 and 30 s and a third "wizard" result opens the wizard.
		return THIRTY_SEC_DELAY_TIME;
	}

	@Override
	protected long getDelayTime() {
		return TEN_SEC_DELAY_TIME;
	}

	@Override
	protected long getFirstDelayTime() {
		return TEN_SEC_DELAY_TIME;
	}

	@Override
	protected void sendRequestToRouter() {
		Context context = getApplicationContext();
		
		// Both tasks run with empty callbacks; success is detected only by the base class polling.
		if (isEnableAction()) {
			SetWifiEnabledTask changeEnabledTask = new SetWifiEnabledTask(context, mEnable, mId, new TaskListener<WifiItem>() {
				@Override
				public void beforeTask() {
					// NOT_USED
				}
				@Override
				public void onTaskSuccess(WifiItem obj) {
					// NOT_USED
				}
				@Override
				public void onTaskError(Exception e, int msgId) {
					// NOT_USED
				}
			});
			changeEnabledTask.execute();
		} else {
			SetWifiItemTask setWiFiTask = new SetWifiItemTask(context, mNewSsid, mNewPass, mId, new TaskListener<WifiItem>() {
				@Override
				public void beforeTask() {
					// NOT_USED
				}
				@Override
				public void onTaskSuccess(WifiItem obj) {
					// NOT_USED
				}
				@Override
				public void onTaskError(Exception e, int msgId) {
					// NOT_USED
				}
			});
			setWiFiTask.execute();
		}
	}
	
	private boolean isEnableAction() {
		return mAction == Action.ENABLE;
	}
}
