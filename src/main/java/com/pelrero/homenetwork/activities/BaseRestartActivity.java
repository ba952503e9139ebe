/*
 * Base for restart waiting screens: reports the RESTART screen to HomeNetwork on each resume and
 * pause, stores the RESTART waiting type and polls every 30 seconds within five minutes;
 * subclasses set the first delay.
 */
package com.pelrero.homenetwork.activities;

import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;

public abstract class BaseRestartActivity extends BaseWaitingActivity {
	/*		Constants		*/
	private static final String TAG = BaseRestartActivity.class.getSimpleName();
	// max time 5 minutes
	private static final int FIVE_MIN_DELAY_TIME = 300000;
	
	@Override
	protected void onResume() {
		HomeNetwork.activityResumed(HomeNetwork.RESTART);
		super.onResume();
		Log.d(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		HomeNetwork.activityPaused(HomeNetwork.RESTART);
		super.onPause();
		Log.d(TAG, "onPause()");
	}
	
	@Override
	protected int getWaitingType() {
		return WaitingActivity.RESTART;
	}

	@Override
	protected long getMaxWaitingTime() {
		// A 5 s first delay gives 295000 / 30000 = 9 retries, as the integer division drops the
		// remainder.
		return FIVE_MIN_DELAY_TIME;
	}
	
	@Override
	protected long getDelayTime() {
		return THIRTY_SEC_DELAY_TIME;
	}
}
