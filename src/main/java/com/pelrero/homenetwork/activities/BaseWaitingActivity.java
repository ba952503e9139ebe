package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.utils.AppGetCoreTask;
import com.pelrero.homenetwork.utils.AppPreferences;
import com.pelrero.homenetwork.utils.AppUtil;

/**
 * Sends one request to the router on first creation, then polls with GetCoreAppTask. Polling ends
 * on "login", "success", or once "wizard" has come back more than mMaxRetries times.
 */
public abstract class BaseWaitingActivity extends Activity {
	/*		Constants		*/
	private static final String TAG = BaseWaitingActivity.class.getSimpleName();
	protected static final long THIRTY_SEC_DELAY_TIME = 30000L;
	protected static final long TEN_SEC_DELAY_TIME = 10000L;
	protected static final long FIVE_SEC_DELAY_TIME = 5000L;
	protected static final long ONE_MIN_DELAY_TIME = 60000L;
	private static final int NO_DELAY = 0;
	
	private Runnable mGetCoreAppRetry;
	protected long mMaxRetries;
	private int mGetCoreAppRetryCounter;
	private GetCoreAppTask mGetCoreAppTask;
	private Handler mHandler = new Handler();
	private AppPreferences mAppPrefs;
	private boolean isFirstResume;
	private long mStartTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		
		setContentView(R.layout.act_base_waiting);
		
		mAppPrefs = new AppPreferences(getApplicationContext());
		mAppPrefs.setWaitingType(getWaitingType());
		
		TextView title = (TextView)findViewById(R.id.waiting_title);
		TextView message = (TextView)findViewById(R.id.waiting_message);
		title.setText(getWaitingTitle());
		message.setText(getWaitingMessage());
		
		mHandler = new Handler();
		mGetCoreAppRetryCounter = 0;
		mGetCoreAppRetry = new Runnable() {
			@Override
			public void run() {
				mGetCoreAppTask = new GetCoreAppTask();
				mGetCoreAppTask.execute();
			}
		};
		
		// Skipped on recreation, so the request is not resent; mStartTime then stays 0 and
		// getResumeDelayTime() returns no delay.
		if (savedInstanceState == null) {
			sendRequestToRouter();
			isFirstResume = true;
			mStartTime = System.currentTimeMillis();
		}
		// Both operands are long, so the division already truncates before Math.round;
		// getDelayTime() must not be 0. Subclass getters must work here, during super.onCreate().
		mMaxRetries = Math.round((getMaxWaitingTime() - getFirstDelayTime()) / getDelayTime());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		int lostConnectionType = mAppPrefs.getWaitingType();
		// Polling goes on without WiFi when the stored waiting type says the loss came from the
		// user's own action.
		if (AppUtil.isWifiConnectedOrConnecting(this) || AppUtil.wifiLostBecauseOfUserInteraction(lostConnectionType) ){			
			Log.d(TAG, "First delayTime: " + getFirstDelayTime());
			mHandler.postDelayed(mGetCoreAppRetry, isFirstResume ? getFirstDelayTime() : getResumeDelayTime());
			isFirstResume = false;
		} else {
			Log.d(TAG, "WiFi neither connecting nor connected ...");
			AppUtil.startNoWiFiActivity(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		
		// Stops the next scheduled poll and drops the result of one still running; onResume polls
		// again.
		mHandler.removeCallbacks(mGetCoreAppRetry);
		if (mGetCoreAppTask != null) {
			mGetCoreAppTask.cancel(false);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "onBackPressed()");
		
		// Back closes the whole application, not just this screen.
		AppUtil.closeApplication(this);
	}
	
	/**
	 * <b>getWaitingType(): </b> specifies the waiting screen type an Activity would display.
	 * 
	 * The type is stored in the preferences and checked when the wifi connection is lost.
	 * 
	 * @return type of waiting implementer wants.
	 */
	protected abstract int getWaitingType();
	
	/**
	 * <b> getWaitingTitle(): </b> defines a title of the waiting screen.
	 * 
	 * @return title of waiting screen.
	 */
	protected abstract String getWaitingTitle();
	
	/**
	 * <b> getWaitingMessage(): </b> specifies a message displayed in the waiting activity.
	 * 
	 * @return message of the waiting activity.
	 */
	protected abstract String getWaitingMessage();
	
	/**
	 * <b> getMaxWaitingTime(): </b> defines a maximum time used for waiting.
	 * 
	 * @return a maximum waiting time.
	 */
	protected abstract long getMaxWaitingTime();
	
	/**
	 * <b> getDelayTime(): </b> defines a delay time between the two consecutive request attempts.
	 * 
	 * @return a delay time between every request attempt.
	 */
	protected abstract long getDelayTime();
	
	/**
	 * <b> getFirstDelayTime(): </b> defines a delay time before the first request attempt occurs.
	 * 
	 * @return a delay time before the first request attempt occurs.
	 */
	protected abstract long getFirstDelayTime();
	
	/**
	 * <b> sendRequestToRouter(): </b> specifies what are the actions that need to take
	 * to make a request send to the router.
	 */
	protected abstract void sendRequestToRouter();
	
	protected Intent getMainScreenIntent() {
		Intent intent = new Intent(this, MainScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	/**
	 * Returns the time left of the first delay since start, else 0. With a 60 s first delay and a
	 * resume after 20 s, the next poll waits 40 s.
	 */
	private long getResumeDelayTime() {
		long endTime = System.currentTimeMillis();
		long elapsedTime = (endTime - mStartTime);
		Log.d(TAG, "elapsedTime: " + elapsedTime);
		if (elapsedTime >= getFirstDelayTime()) {
			return NO_DELAY;
		}
		return getFirstDelayTime() - elapsedTime;
	}
	
	/**
	 * Implementation of a <b>$GetCoreAppTask</b>
	 */
	private class GetCoreAppTask extends AppGetCoreTask {
		public GetCoreAppTask() {
			super(getApplicationContext());
			Log.d(TAG, "initialized GetCoreAppTask ...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "GetCoreAppTask$onPostExecute()");
			super.onPostExecute(result);
			// Results arriving after the activity is finishing are dropped so no new screen is
			// started.
			if (isFinishing()) {
				Log.w(TAG, "Activity is finished ...");
				return;
			}
			
			// A null result throws here; any other unlisted value ends polling without leaving the
			// screen.
			switch (result) {
				case "wizard":
					// The counter is reset only in onCreate; with mMaxRetries 9 the wizard opens
					// on the tenth "wizard" result.
					if (++mGetCoreAppRetryCounter > mMaxRetries) {
						Log.d(TAG, "Start wizard Activity ...");
						Intent intent = AppUtil.getWizardIntent(mContext);
						startActivity(intent);
					} else {
						Log.d(TAG, "Retry: " + mGetCoreAppRetryCounter + "/" + mMaxRetries);
						mHandler.postDelayed(mGetCoreAppRetry, getDelayTime());
					}
					break;
				case "login":
					Log.d(TAG, "Display LoginScreen ...");
					
					AppUtil.startLoginActivity(mContext);
					break;
				case "success":
					Log.d(TAG, "Start MainScreen Activity ...");
					
					Intent intent = getMainScreenIntent();
					startActivity(intent);
					break;
			}
		}
	}
}
