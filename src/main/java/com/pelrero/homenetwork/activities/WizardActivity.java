package com.pelrero.homenetwork.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.DialogInfo;
import com.pelrero.homenetwork.items.WizardInfo;
import com.pelrero.homenetwork.utils.AppGetCoreTask;
import com.pelrero.homenetwork.utils.AppGetRouterInfoJobs;
import com.pelrero.homenetwork.utils.AppGetWebUiJob;
import com.pelrero.homenetwork.utils.AppUtil;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogSimpleHtml;

/**
 * Display wizard screen and implement necessary logic to display what's wrong
 * and/or restart stopped service.
 * 
 * Runs the GetCoreApp job and, depending on its result, gets the router info,
 * displays the login screen or loads the wizard.
 * 
 */
public class WizardActivity extends Activity implements
		AppGetWebUiJob.OnWizardErrorListener {

	private static final String TAG = "WizardActivity";

	public static final String INTENT_STILL_SEARCHING_TITLE = "waitingTitle";
	/** Retry CoreApp Delayed */
	public static final String INTENT_RETRY_DELAY_TIME = "retry";
	/**
	 * Other components broadcast this action locally to make this screen rerun the core app job.
	 */
	public static final String ACTION_RESTART_CORE_APP_JOB = WizardActivity.class
			.getSimpleName() + ".restartCoreAppJob";

	/** We need to delay the First attempt due to the RGW is starting up */
	private static final long RETRY_DELAY_TIME = 30 * 1000;

	/** Layout related objects */
	private View mWaitingView;
	private View mErrorView;
	private TextView mErrorTitleTv;
	private TextView mErrorMessageTv;
	private TextView mWaitingTitleTv;

	/** Background Jobs */
	private GetCoreAppTask mGetCoreAppJob;
	private AppGetWebUiJob mAppGetWebUiJob;

	/** Handle delayed core app request */
	private Handler mHandler;
	/**
	 * True only from posting the delayed runnable until it runs or removeDelayedJob clears it.
	 * onResume checks it so it does not start a second job while the delayed one is pending.
	 */
	private boolean mDelayedCoreAppJobInProgress = false;
	private Runnable mGetCoreAppRunnable;

	/** Used to show the dialog if we get an error message from the RGW */
	private TsDialog mDialog;

	/** Listens for restart requests, starts the {@link GetCoreAppTask} */
	private BroadcastReceiver mWifiStateListener;

	/** Used to track events at Google Analytics */
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wizard);

		// Get the default Tracker already created in the Application.
		mTracker = ((HomeNetwork) getApplication()).getDefaultTracker();

		mWaitingView = findViewById(R.id.wating_info);
		mErrorView = findViewById(R.id.act_wizard_error_info);

		// Hide message TextView
		findViewById(R.id.waiting_message).setVisibility(View.GONE);
		// Display Waiting Router Info
		findViewById(R.id.waiting_router_info).setVisibility(View.VISIBLE);

		mWaitingTitleTv = (TextView) findViewById(R.id.waiting_title);
		mErrorTitleTv = (TextView) findViewById(R.id.act_wizard_error_title);
		mErrorMessageTv = (TextView) findViewById(R.id.act_wizard_error_message);

		// An AsyncTask instance can run only once, so executeCoreAppJob replaces this field before
		// every new run.
		mGetCoreAppJob = new GetCoreAppTask();
		mAppGetWebUiJob = new AppGetWebUiJob(this, this, mTracker);

		mHandler = new Handler();
		mGetCoreAppRunnable = new Runnable() {
			@Override
			public void run() {
				// Reset flag that indicates that delayed job is about to start
				mDelayedCoreAppJobInProgress = false;
				// Runs whatever instance the field holds when the delay expires, so that instance
				// must not have been executed yet.
				mGetCoreAppJob.execute();
			}
		};

		if (getIntent().getBooleanExtra(INTENT_RETRY_DELAY_TIME, false)) {
			// Postpone core app job RETRY_DELAY_TIME milliseconds
			Log.d(TAG, "Delay to make sure RGW is started ...");
			mWaitingTitleTv.setText(R.string.waiting_search_for_router);
			// Indicate that delayed job is about to start
			mDelayedCoreAppJobInProgress = true;
			// The delayed runnable is removed in onPause and the flag cleared. The next onResume
			// then starts the job immediately if WiFi is up.
			mHandler.postDelayed(mGetCoreAppRunnable, RETRY_DELAY_TIME);

		} else {
			// Start get core job
			Log.d(TAG, "Execute GetCoreApp task without delay ...");
			mWaitingTitleTv
					.setText(getIntent().getBooleanExtra(
							INTENT_STILL_SEARCHING_TITLE, false) ? 
									R.string.waiting_still_search_for_router
									: R.string.waiting_search_for_router);
			// Execute the Server request
			mGetCoreAppJob.execute();
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();

		HomeNetwork.activityResumed(HomeNetwork.WIZARD);

		// Create intent filter handling request to restart
		// core job
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onPause, so restart requests are only handled while
		// this screen is in the foreground.
		filter.addAction(ACTION_RESTART_CORE_APP_JOB);

		// Create receiver listening to the received intent filter
		mWifiStateListener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "onReceive()");
				restartCoreAppJob();
			}
		};

		// Register receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mWifiStateListener, filter);

		// Restart core job if wifi is connecting or connected, unless a delayed job is about to start
		// or one is still running (started in onCreate, or before a pause)
		if (AppUtil.isWifiConnectedOrConnecting(this)) {
			// Starts a fresh task through restartCoreAppJob rather than reusing the one created in
			// onCreate.
			if (!mDelayedCoreAppJobInProgress && (mGetCoreAppJob.getStatus() != AsyncTask.Status.RUNNING
					|| mGetCoreAppJob.isCancelled())) {
				// Start Core App job when wifi is connected
				restartCoreAppJob();
			} else {
				Log.d(TAG,
						"Did not start job in onResume(), reason: delayed or running job");
			}
		} else {
			// Start NO-WIFI activity if wifi is not connected.
			Log.d(TAG,  "WiFi neither connecting nor connected");
			AppUtil.startNoWiFiActivity(this);
		}
	}

	private void restartCoreAppJob() {
		// An open error dialog is dismissed first, so it does not stay on top of the new search.
		if (mDialog != null && mDialog.isShowing()) {
			Log.d(TAG, "Dialog is showing ...");
			// Hide dialog displaying error message if displayed
			mDialog.dismiss();
		}

		// Start core job
		executeCoreAppJob();
	}

	private void removeDelayedJob() {
		Log.d(TAG, "Removing delayed job.");
		mDelayedCoreAppJobInProgress = false;
		mHandler.removeCallbacks(mGetCoreAppRunnable);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();

		HomeNetwork.activityPaused(HomeNetwork.WIZARD);

		// Remove receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mWifiStateListener);

		// Cancel delayed job if running
		removeDelayedJob();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
		// Only a running task is cancelled. A cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so no result handling follows.
		if (mGetCoreAppJob.getStatus() == AsyncTask.Status.RUNNING) {
			if (mGetCoreAppJob.cancel(true)) {
				Log.d(TAG, "GetCoreAppJob cancelled ...");
			} else {
				Log.w(TAG, "GetCoreAppJob could not be cancelled ...");
			}
		}
	}

	/**
	 * Callback Method from AppGetWebUiJob
	 * 
	 * @param wizardInfo
	 *            - The Server response info given when wizard failed
	 */
	@Override
	public void onUpdateUi(final WizardInfo wizardInfo) {
		Log.d(TAG, "onUpdateUi()");
		// If the dialog info is not null then something failed
		// trying to view the wizard!
		if (isFinishing()) {
			// Activity is finishing, do nothing
			Log.w(TAG, "Activity is finished ...");
		} else if (wizardInfo.getDialogInfo() == null) {
			// Display no valid wizard status info
			mWaitingView.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
			mErrorTitleTv.setText(wizardInfo.getTitle());
			mErrorMessageTv.setText(Html.fromHtml(wizardInfo.getMessage()));

		} else {
			// Don't need to delay job anymore, ensure that all jobs are stopped
			removeDelayedJob();

			// Display dialog telling user that something failed
			displayDialog(wizardInfo);
		}
	}

	/**
	 * Used to generate the display dialog based on the status string received
	 * from the Server. The dialog button behavior will change depending on what
	 * type of dialog ( title, message ) that is visible, thus allowing the User
	 * to Connect WiFi / Call Support / Try Again.
	 * 
	 */
	private void displayDialog(final WizardInfo info) {
		// Button labels come from the server info, so what each button does depends on the dialog
		// type, not on its label.
		mDialog = new TsDialogSimpleHtml(this, info.getTitle(), info
				.getDialogInfo().getNegativeButtonText(), info.getDialogInfo()
				.getPositiveButtonText(), info.getMessage());

		mDialog.setCallback(new TsDialog.DialogCallBack() {
			@Override
			public void onNegativeBtnClick() {
				mDialog.dismiss();
				int dialogType = info.getDialogInfo().getType();
				// Type 1 means no connection: the negative button retries and the positive one
				// opens WiFi selection. Type 2 means support: negative closes the app and positive
				// dials. For any other type the negative button only dismisses and the positive
				// one does nothing.
				if (dialogType == DialogInfo.DIALOG_TYPE_TRY_AGAIN) {
					executeCoreAppJob();
				} else if (dialogType == DialogInfo.DIALOG_TYPE_CALL_SUPPORT) {
					AppUtil.closeApplication(WizardActivity.this);
				}
			}

			@Override
			public void onPositiveBtnClick() {
				// The positive button does not dismiss the dialog, so it is still open when the
				// user returns.
				int dialogType = info.getDialogInfo().getType();
				if (dialogType == DialogInfo.DIALOG_TYPE_TRY_AGAIN) {
					AppUtil.startPickWiFiActivity(WizardActivity.this);
				} else if (dialogType == DialogInfo.DIALOG_TYPE_CALL_SUPPORT) {
					// Launch dialler
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					intent.setData(Uri.parse(getString(R.string.call_support_number_in_dialar)));
					startActivity(intent);
				}
			}
		});

		mDialog.show();
	}

	/** Used to execute core job. Assumes wifi is connected. */
	private void executeCoreAppJob() {
		Log.d(TAG, "executeCoreAppJob()");
		// Show waiting view
		mWaitingView.setVisibility(View.VISIBLE);
		mWaitingTitleTv.setText(R.string.waiting_search_for_router);

		// Get ready to display errors if appear
		mErrorView.setVisibility(View.GONE);

		// Start core job now, in place of a delayed one
		removeDelayedJob();
		mGetCoreAppJob = new GetCoreAppTask();
		mGetCoreAppJob.execute();
	}

	/**
	 * 
	 * @class GetCoreAppTask
	 */
	private class GetCoreAppTask extends AppGetCoreTask {

		private static final String TAG = "GetCoreAppTask";

		public GetCoreAppTask() {
			super(WizardActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {

			// success -> Start Get Router Info!
			// login -> Start LoginActivity
			// wizard -> Display wizard, i.e. the home page after AnyWiFi
			// (AppGetWebUis)

			switch (result) {
			case "success":
				Log.d(TAG, "Start to Get router info ...");
				AppGetRouterInfoJobs appGetRouterInfoJobs = new AppGetRouterInfoJobs(
						WizardActivity.this);
				appGetRouterInfoJobs.start();
				break;
			case "login":
				Log.d(TAG, "Display LoginScreen ...");
				AppUtil.startLoginActivity(mContext);
				break;
			case "wizard":
				Log.d(TAG,
						"Connect to Default gateway to display wizard ...");
				// A new web UI job is created for each "wizard" result instead of reusing the one
				// built in onCreate.
				mAppGetWebUiJob = new AppGetWebUiJob(WizardActivity.this,
						WizardActivity.this, mTracker);
				mAppGetWebUiJob.execute();
				break;
			}
		}
	}
}
