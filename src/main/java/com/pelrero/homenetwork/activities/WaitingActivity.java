/*
 * Keeps a waiting screen up while it asks the router, through an AppGetCoreTask subclass, whether
 * it is reachable again after a lost connection. onCreate reads the loss type from the launching
 * intent, and that type sets both the delay before the first attempt and how many attempts are
 * allowed. onResume posts the first attempt on mHandler through mRetry. Each "wizard" result posts
 * the next attempt RETRY_TIME later until mRetryCount reaches mMaxRetries, and then a dialog
 * offers Try again or Settings. A "success" result opens MainScreenActivity and finishes, and
 * onPause drops the queued attempt and cancels the running task.
 */
package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.utils.AppGetCoreTask;
import com.pelrero.homenetwork.utils.AppPreferences;
import com.pelrero.homenetwork.utils.AppUtil;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogSimple;

/**
 * 
 * @class WaitingActivity
 * 
 * 
 *        Screen displayed when the User needs to Wait for the Router to come
 *        online ( due to reboot/restart mainly ).
 * 
 */
public class WaitingActivity extends Activity {

	private static final String TAG = WaitingActivity.class.getSimpleName();

	/**
	 * Gap between attempts after a "wizard" result; the limits below are counts of these gaps.
	 */
	private static final long RETRY_TIME = 30 * 1000;

	// 60 seconds before the first run
	private static final long RESET_DELAY_TIME = 60 * 1000;

	// 30 sec * 26 nbr of retries = 13 min
	private static final int MAX_RETRIES_RESET = 26;

	// 30 sec * 12 nbr of retries = 6 min
	private static final int MAX_RETRIES_RESTART = 12;

	// 2 attempts including the first run
	private static final int MAX_RETRIES_DEFAULT = 2;

	// Variable used to set delay time before the first GetCoreApp call attempt
	private static final long CHANGE_SETTING_DELAY_TIME = 30 * 1000;
	
	/**
	 * Keys of the extras this activity reads from its launching intent.
	 */
	public static final String INTENT_DISPLAY_WAITING_ROUTER_INFO = "displayRouterInfo";
	public static final String INTENT_TITLE_TEXT = "actionTitleText";
	public static final String INTENT_MESSAGE_TEXT = "actionMessageText";
	public static final String INTENT_CONNECTION_LOST_TYPE = "connectionLostType";
	/**
	 * Loss-type codes; 2 has no case, so it gets the defaults of both switches: 2 attempts and a
	 * 60 s first delay.
	 */
	public static final int NOT_FOUND = 0;
	public static final int RESTART = 1;
	public static final int FACTORY = 3;
	public static final int WIFI_PARAMETER_CHANGED = 4;
	public static final int CHANNEL_CHANGED = 5;

	/**
	 * Extras put on the MainScreenActivity intent after a restart, so that screen can show a
	 * notice with only an OK button.
	 */
	public static final String INTENT_DIALOG = "dialog";
	public static final String INTENT_DIALOG_TITLE = "dialogTitle";
	public static final String INTENT_DIALOG_MESSAGE = "dialogMessage";
	public static final String INTENT_DIALOG_ONLY_OK_BTN = "dialogOnlyOkBtn";
	public static final String INTENT_FROM_MSG = "from";
	
	private AppPreferences mAppPrefs;

	private TextView mTitleView;
	private TextView mMessageView;
	private Handler mHandler = new Handler();
	private GetCoreAppTask mGetCoreAppTask;

	/**
	 * The same Runnable instance is posted every time, so removeCallbacks(mRetry) in onPause can
	 * drop whichever attempt is pending; each run builds a fresh task.
	 */
	private Runnable mRetry = new Runnable() {
		@Override
		public void run() {
			mGetCoreAppTask = new GetCoreAppTask();
			mGetCoreAppTask.execute();
		}
	};

	/**
	 * Counts attempts as they are scheduled, the first included. With MAX_RETRIES_DEFAULT = 2: the
	 * first attempt makes it 1, a "wizard" result posts attempt 2, and the next "wizard" result
	 * opens the dialog.
	 */
	private int mRetryCount = 0;
	private int mMaxRetries = MAX_RETRIES_DEFAULT;
	private int mLostConnectionType;
	/**
	 * Never reset, so the second Back press closes the app however long after the first it comes.
	 */
	private int mBackPressed = 0;
	private long mFirstDelayTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		mAppPrefs = new AppPreferences(getApplicationContext());
		setContentView(R.layout.act_waiting);
		// Falls back to NOT_FOUND when the extra is absent.
		mLostConnectionType = getIntent().getIntExtra(INTENT_CONNECTION_LOST_TYPE, NOT_FOUND); 
		setupMaxRetries(mLostConnectionType);
		setupFirstDelayTime(mLostConnectionType);
		// Stored in preferences because onResume reads the type back from there; success resets it
		// to NOT_FOUND.
		mAppPrefs.setWaitingType(mLostConnectionType);
		String fromMsg = getIntent().getStringExtra(INTENT_FROM_MSG);
		Log.d(TAG,"LostConnectionType: " + mLostConnectionType);
		Log.d(TAG,"FromMsg: " + (fromMsg == null ? "Msg was null" : fromMsg));
		Log.d(TAG,"startDelay: " + mFirstDelayTime + ", maxTries: " + mMaxRetries);

		setupLayout();
		setupMessage();
	}

	/* Set max retries for dialog depending on lostConnectionType */
	private void setupMaxRetries(int lostConnectionType) {
		// For example, FACTORY allows 26 attempts after a 60 s first delay, and
		// WIFI_PARAMETER_CHANGED allows 12 attempts after a 30 s first delay.
		switch (lostConnectionType) {
		case RESTART:
			// Fall through
		case WIFI_PARAMETER_CHANGED:
			// Fall through
		case CHANNEL_CHANGED:
			mMaxRetries = MAX_RETRIES_RESTART;
			break;
		case FACTORY:
			mMaxRetries = MAX_RETRIES_RESET;
			break;
		case NOT_FOUND:
			// Fall through
		default:
			mMaxRetries = MAX_RETRIES_DEFAULT;
			break;
		}
	}

	/* Set delay time before the first attempt depending on lostConnectionType */
	private void setupFirstDelayTime(int lostConnectionType) {
		switch (lostConnectionType) {
		case NOT_FOUND:
			mFirstDelayTime = 0;
			break;
		case WIFI_PARAMETER_CHANGED:
			mFirstDelayTime = CHANGE_SETTING_DELAY_TIME;
			break;
		default:
			mFirstDelayTime = RESET_DELAY_TIME;
			break;
		}
	}

	private void setupLayout() {

		mTitleView = (TextView) findViewById(R.id.waiting_title);
		mMessageView = (TextView) findViewById(R.id.waiting_message);

		// The router info panel is shown only when this extra is true; otherwise its visibility
		// stays as the layout sets it.
		if (getIntent()
				.getBooleanExtra(INTENT_DISPLAY_WAITING_ROUTER_INFO, false)) {
			findViewById(R.id.waiting_router_info).setVisibility(View.VISIBLE);
		}

		/* Force hide of message views so they are not visible before associated */
		mTitleView.setVisibility(View.GONE);
		mMessageView.setVisibility(View.GONE);
	}

	/**
	 * Each text is trimmed and parsed as HTML; a missing extra leaves its view hidden.
	 */
	private void setupMessage() {
		String title = getIntent().getStringExtra(INTENT_TITLE_TEXT);
		String msg = getIntent().getStringExtra(INTENT_MESSAGE_TEXT);

		if (title != null) {
			mTitleView.setText(Html.fromHtml(title.trim()));
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.GONE);
		}

		if (msg != null) {
			mMessageView.setText(Html.fromHtml(msg.trim()));
			mMessageView.setVisibility(View.VISIBLE);
		} else {
			mMessageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		// Reset on every resume, so coming back to the screen grants a full round of attempts, the
		// first after mFirstDelayTime.
		mRetryCount = 0;

		// First delay for retry
		retry(mFirstDelayTime);

		// Must stay paired with activityPaused(WAITING) in onPause.
		HomeNetwork.activityResumed(HomeNetwork.WAITING);
		
		// Only go to NoWiFiActivity if wifi is neither connected nor connecting
		// and was not lost because of user interaction
		int lostConnectionType = mAppPrefs.getWaitingType();
		// Uses the type stored in preferences rather than the field read in onCreate.
		if (!AppUtil.isWifiConnectedOrConnecting(this) && !AppUtil.wifiLostBecauseOfUserInteraction(lostConnectionType)) {
			Log.d(TAG, "WiFi neither connecting nor connected");
			AppUtil.startNoWiFiActivity(this);
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		HomeNetwork.activityPaused(HomeNetwork.WAITING);
		// Without this, a queued attempt would still fire, and a running one post the next, while
		// another activity is in front.
		mHandler.removeCallbacks(mRetry);
		if (mGetCoreAppTask != null) {
			// cancel(false) does not interrupt a request already under way; it only marks the task
			// cancelled.
			mGetCoreAppTask.cancel(false);
		}
		Log.d(TAG, "removing callbacks");
	}

	// Implement logic for double click to close app. 
	@Override
	public void onBackPressed() {
		mBackPressed++;
		if (mBackPressed == 1) {
			Toast.makeText(
							this, 
							getText(R.string.double_back_needed_to_close_app), 
							Toast.LENGTH_LONG)
							.show();
		}
		if (mBackPressed == 2) {
			AppUtil.closeApplication(this);
		}
	}
	
	/**
	 * The attempt is counted when it is scheduled, not when its result arrives.
	 */
	protected void retry(long delay) {
		mRetryCount++;
		Log.i(TAG, "Retry in: " + delay + " ms, retry: " + mRetryCount + "/" + mMaxRetries);
		mHandler.postDelayed(mRetry, delay);
	}
	
	private boolean shouldShowDialog() {
		// True once the count has reached the limit for this loss type.
		return mRetryCount >= mMaxRetries;
	}

	/**
	 * The negative button, labelled Try again, resets the count and tries at once, which starts a
	 * full new round of mMaxRetries attempts; the positive button opens the WiFi picker.
	 */
	public void openDialog(String title, String message) {
		final TsDialogSimple dialog = new TsDialogSimple(this, title,
				getString(R.string.try_again), getString(R.string.settings), message);

		dialog.setCallback(new TsDialog.DialogCallBack() {

			@Override
			public void onNegativeBtnClick() {
				dialog.dismiss();
				mRetryCount = 0;
				retry(0);
			}

			@Override
			public void onPositiveBtnClick() {
				dialog.dismiss();
				AppUtil.startPickWiFiActivity(WaitingActivity.this);
			}

		});

		// Back closes the app; onKey returns true for every key, so other keys are consumed as
		// well.
		dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Exit app if user presses back button
					Log.d(TAG, "Dialog is dismissed using hardware back button ...");
					AppUtil.closeApplication(WaitingActivity.this);
				}
				return true;
			}
		});
		dialog.show();
	}
	
	private class GetCoreAppTask extends AppGetCoreTask {

		public GetCoreAppTask() {
			super(WaitingActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {

			// success -> Start MainScreenActivity!
			// login -> Start LoginActivity
			// wizard -> Retry, or display dialog when max retries is reached

			if (isFinishing()) {
				// Activity is finishing, do nothing
				Log.d(TAG, "Activity is finished ...");
			} else {
				if (result.equals("wizard")) {
					if (shouldShowDialog()) {
						// NOT_FOUND gets the router-not-found text, and every other loss type gets
						// the lost-connection text.
						if (mLostConnectionType == NOT_FOUND) {
							openDialog(
									getResources()
											.getString(
													R.string.dialog_router_not_found_title),
									getResources()
											.getString(
													R.string.dialog_router_not_found_message));

						} else {
							openDialog(
									getResources()
											.getString(
													R.string.dialog_lost_connection_title),
									getResources()
											.getString(
													R.string.dialog_lost_connection_message));

						}
					} else {
						// Not yet at the limit, so the next attempt is queued 30 s out.
						retry(RETRY_TIME);
					}

				} else if (result.equals("success")) {
					// Clears everything pending on mHandler before leaving, so a queued attempt
					// cannot fire afterwards.
					mHandler.removeCallbacksAndMessages(null);
					mAppPrefs.setWaitingType(NOT_FOUND);
					
					try{
						Intent mMainScreenActivity = new Intent(WaitingActivity.this,
								MainScreenActivity.class);
						// Only a RESTART adds the notice extras, with an empty message and only an
						// OK button.
						if (mLostConnectionType == RESTART) {
							mMainScreenActivity.putExtra(INTENT_DIALOG, true);
							mMainScreenActivity.putExtra(INTENT_DIALOG_TITLE, 
									getResources().getString(
										R.string.router_was_restarted));
							mMainScreenActivity.putExtra(INTENT_DIALOG_MESSAGE, "");
							mMainScreenActivity.putExtra(INTENT_DIALOG_ONLY_OK_BTN, true);
						}
						// CLEAR_TOP removes the activities above an existing MainScreenActivity in
						// the task instead of stacking a second copy.
						mMainScreenActivity
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mMainScreenActivity);
						finish();
					} catch (Exception e){
						Log.e(TAG,"onPostExecute exception");
					}
				} else if (result.equals("login")) {
					// If user is not logged in display login activity
					Log.d(TAG, "Display LoginScreen ...");
					// This activity keeps running, and no retry is posted for a "login" result.
					AppUtil.startLoginActivity(mContext);
				}
			}
		}
	}
}
