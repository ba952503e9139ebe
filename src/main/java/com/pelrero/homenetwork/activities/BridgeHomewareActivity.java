/*
 * Waiting screen that turns the router bridge on or off, as the intent's enableBridge flag says,
 * then relies on the base class polling to find the router again, first after five seconds.
 */
package com.pelrero.homenetwork.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.tasks.SetBridgeEnabledTask;
import com.pelrero.homenetwork.tasks.TaskListener;

public class BridgeHomewareActivity extends BaseRestartActivity {
	/*		Constants		*/
	private static final String TAG = BridgeHomewareActivity.class.getSimpleName();
	public static final String INTENT_ENABLE_BRIDGE = "enableBridge";
	private boolean mEnabled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Read before super.onCreate(), which calls getWaitingTitle() and sendRequestToRouter();
		// the intent must carry extras.
		mEnabled = intent.getExtras().getBoolean(INTENT_ENABLE_BRIDGE);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
	}

	@Override
	protected String getWaitingTitle() {
		return getString(mEnabled ? R.string.bridge_router_title_homeware_activating : R.string.bridge_router_title_homeware_deactivating);
	}

	@Override
	protected String getWaitingMessage() {
		return getString(R.string.bridge_router_restart_msg);
	}

	@Override
	protected long getFirstDelayTime() {
		return FIVE_SEC_DELAY_TIME;
	}

	@Override
	protected void sendRequestToRouter() {
		// The task's callbacks are empty; the outcome is judged only by the base class polling the
		// router afterwards.
		SetBridgeEnabledTask bridgeTask = new SetBridgeEnabledTask(BridgeHomewareActivity.this, mEnabled, new TaskListener<Boolean>() {
			@Override
			public void beforeTask() {
				// NOT_USED
			}
			
			@Override
			public void onTaskSuccess(Boolean obj) {
				// NOT_USED
			}
			
			@Override
			public void onTaskError(Exception exception, int msgId) {
				// NOT_USED
			}
		});
		
		bridgeTask.execute();
	}
	
	@Override
	protected Intent getMainScreenIntent() {
		Intent intent = super.getMainScreenIntent();
		// Opens the main screen on its advance fragment once polling reports success.
		intent.putExtra(MainScreenActivity.FRAGMENT_NAME, MainScreenActivity.ADVANCE_FRAGMENT);
		return intent;
	}
}
