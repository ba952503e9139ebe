/*
 * Base for reset waiting screens: reports the RESET screen to HomeNetwork on each resume and
 * pause, and polls the router first after one minute, then every 30 seconds.
 */
package com.pelrero.homenetwork.activities;

import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;

// TODO can $THIS be incorporated into $BASE_WAITING_ACTIVITY ??
public abstract class BaseResetActivity extends BaseWaitingActivity {
	/*		Constants		*/
	private static final String TAG = BaseResetActivity.class.getSimpleName();
	// max time 30 minutes
	private static final int THIRTY_MIN_DELAY_TIME = 1800000;
	
	@Override
	protected void onResume() {
		HomeNetwork.activityResumed(HomeNetwork.RESET);
		super.onResume();
		Log.d(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		HomeNetwork.activityPaused(HomeNetwork.RESET);
		super.onPause();
		Log.d(TAG, "onPause()");
	}
	
	@Override
	protected long getMaxWaitingTime() {
		// With the one-minute first delay this yields (1800000 - 60000) / 30000 = 58 retries.
		return THIRTY_MIN_DELAY_TIME;
	}
	
	@Override
	protected long getDelayTime() {
		return THIRTY_SEC_DELAY_TIME;
	}
	
	@Override
	protected long getFirstDelayTime() {
		return ONE_MIN_DELAY_TIME;
	}
}
