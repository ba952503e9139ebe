/*
 * Waiting screen for a WiFi channel change on one frequency band: with a channel extra it sets
 * that channel, without one it asks the router to search for a channel itself. The base class
 * sends the task once and polls every five seconds for up to a minute, while the
 * CHANGE_WIFI_CHANNEL screen is reported to HomeNetwork.
 */
package com.pelrero.homenetwork.activities;

import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.WifiChannel;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.SetWifiChannelAutomaticTask;
import com.pelrero.homenetwork.tasks.SetWifiChannelManualTask;
import com.pelrero.homenetwork.tasks.TaskListener;

public class ChangeWifiChannelActivity extends BaseWaitingActivity {
	/*		Constants		*/
	private static final String TAG = ChangeWifiChannelActivity.class.getSimpleName();
	public static final String INTENT_WIFI_CHANNEL = "wifi_channel";
	public static final String INTENT_WIFI_FREQUENCY = "frequency";
	
	@Override
	protected void onResume() {
		HomeNetwork.activityResumed(HomeNetwork.CHANGE_WIFI_CHANNEL);
		super.onResume();
		Log.d(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		HomeNetwork.activityPaused(HomeNetwork.CHANGE_WIFI_CHANNEL);
		super.onPause();
		Log.d(TAG, "onPause()");
	}

	@Override
	protected int getWaitingType() {
		return WaitingActivity.WIFI_PARAMETER_CHANGED;
	}

	@Override
	protected String getWaitingTitle() {
		// Title follows the same manual-or-search test as the request.
		return getString(isManualAction() ? R.string.wifi_channels_updating : R.string.wifi_channels_searching);
	}

	@Override
	protected String getWaitingMessage() {
		return getString(R.string.wifi_channels_updating_message);
	}

	@Override
	protected long getMaxWaitingTime() {
		// With the 5 s first delay and step: (60000 - 5000) / 5000 = 11 retries.
		return TEN_SEC_DELAY_TIME * 6;	// 60 seconds
	}

	@Override
	protected long getDelayTime() {
		return FIVE_SEC_DELAY_TIME;
	}

	@Override
	protected long getFirstDelayTime() {
		return FIVE_SEC_DELAY_TIME;
	}
	
	@Override
	protected void sendRequestToRouter() {
		// The frequency extra is needed on both paths and is parsed by
		// Wifis.Frequency.fromString().
		Wifis.Frequency frequency = Wifis.Frequency.fromString(getIntent().getExtras().getString(INTENT_WIFI_FREQUENCY));
		
		if (isManualAction()) {
			Log.d(TAG, "will do a manual change of channel");
			int channel = getIntent().getExtras().getInt(INTENT_WIFI_CHANNEL);
			// Callbacks are empty; only the base class polling judges the result.
			SetWifiChannelManualTask channelTask = new SetWifiChannelManualTask(this, frequency, channel, new TaskListener<WifiChannel>() {
				@Override
				public void beforeTask() {
					// NOT_USED
				}
				@Override
				public void onTaskSuccess(WifiChannel obj) {
					// NOT_USED
				}
				@Override
				public void onTaskError(Exception e, int msgId) {
					// NOT_USED
				}
			});
			channelTask.execute();
		} else {
			Log.d(TAG, "will do an automatic search for channel");
			SetWifiChannelAutomaticTask channelTask = new SetWifiChannelAutomaticTask(this, frequency, new TaskListener<Boolean>() {
				@Override
				public void beforeTask() {
					// NOT_USED
				}
				@Override
				public void onTaskSuccess(Boolean obj) {
					// NOT_USED
				}
				@Override
				public void onTaskError(Exception e, int msgId) {
					// NOT_USED
				}
			});
			channelTask.execute();
		}
	}
	
	private boolean isManualAction() {
		// Manual is decided by the key's presence, not its value, so any channel extra, even 0,
		// selects the manual path.
		return getIntent().hasExtra(INTENT_WIFI_CHANNEL);
	}
}
