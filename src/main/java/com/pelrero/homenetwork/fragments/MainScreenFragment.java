package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.RestartActivity;
import com.pelrero.homenetwork.items.ServiceItem;
import com.pelrero.homenetwork.items.Services;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.GetServicesTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.AutoResizeTextView;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogSimple;

/**
 * Main screen: three service status tiles on top, a start menu below. While the fragment is
 * resumed, the status is fetched again 20 seconds after each successful fetch.
 */
public class MainScreenFragment extends AppFragment {

	private static final String TAG = MainScreenFragment.class.getName();

	/**
	 * Delay between two requests for service status
	 */
	private static final int UPDATE_SERVICES_DELAY = 20000;

	/**
	 * Index equals service id (0, 1, 2). The same ids must stay in step with getServiceNameFromId
	 * and getTrackNameFromId.
	 */
	private StatusView[] mStatusViews;
	private float mStatusViewSmallestText = 0;

	private Handler mHandler = new Handler();
	/**
	 * Posted only from onTaskSuccess, so polling is a chain of single posts. A failed fetch ends
	 * the chain until the next onResume.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Pending runs are removed in onStop, so this only runs while the fragment is started.
			new GetServicesTask(getActivity().getApplicationContext(), new GetServicesCallBack()).execute();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_main, container, false);
		setupStatusItems((LinearLayout) v.findViewById(R.id.frag_main_status_container));
		setupStartMenuItems((LinearLayout) v.findViewById(R.id.frag_main_start_menu_container));
		return v;
	}

	/**
	 * sets up the views that lets you navigate around in the app using regular
	 * navigation.
	 * 
	 * @param container
	 *            - layout to insert the views into.
	 */
	private void setupStartMenuItems(LinearLayout container) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		float margin = getResources().getDimension(R.dimen.margin_main_items);
		// One params object is shared by all five menu items, giving each the same top and bottom
		// margin.
		params.setMargins(0, (int) margin, 0, (int) margin);

		Context context = getActivity().getApplicationContext();

		// my wifi
		StartMenuView wifiItem = new StartMenuView(context, R.drawable.ic_startmenu_my_wifi,
				getString(R.string.title_wifi));
		View wifiView = wifiItem.inflate(new StartMenuCallback() {

			@Override
			public void onClick() {
				navigateToFragment(WifiFragment.createInstance(Wifis.NetworkKind.HOME));
			}
		});
		container.addView(wifiView, params);

		// guest wifi
		StartMenuView guestWifiItem = new StartMenuView(context, R.drawable.ic_startmenu_guest_wifi,
				getString(R.string.title_guest_wifi));
		View guestWifiView = guestWifiItem.inflate(new StartMenuCallback() {

			@Override
			public void onClick() {
				navigateToFragment(WifiFragment.createInstance(Wifis.NetworkKind.GUEST));
			}
		});
		container.addView(guestWifiView, params);

		// advanced menu
		StartMenuView advancedItem = new StartMenuView(context, R.drawable.ic_startmenu_advanced,
				getString(R.string.title_advanced));
		View advancedView = advancedItem.inflate(new StartMenuCallback() {

			@Override
			public void onClick() {
				navigateToFragment(new AdvancedFragment());
			}
		});
		container.addView(advancedView, params);

		// infomation
		StartMenuView infoItem = new StartMenuView(context, R.drawable.ic_startmenu_information,
				getString(R.string.title_information));
		View infoView = infoItem.inflate(new StartMenuCallback() {

			@Override
			public void onClick() {
				navigateToFragment(new RouterInformationFragment());
			}
		});
		container.addView(infoView, params);

		// restart router
		StartMenuView restartItem = new StartMenuView(context, R.drawable.ic_startmenu_restart,
				getString(R.string.title_restart_router));
		View restartView = restartItem.inflate(new StartMenuCallback() {

			@Override
			public void onClick() {
				showRestartDialog();
			}
		});
		container.addView(restartView, params);
	}

	/**
	 * sets up the views for the status of the services.
	 * 
	 * @param container
	 *            - layout to insert the views into.
	 */
	private void setupStatusItems(LinearLayout container) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		int margin = (int) getResources().getDimension(R.dimen.margin_small);
		int marginSides = (int) getResources().getDimension(R.dimen.margin_x_small);
		params.setMargins(marginSides, margin, marginSides, margin);
		// Size 3 covers service ids 0 to 2. A new service needs a larger array and new cases in
		// both id lookups.
		mStatusViews = new StatusView[3];

		Context context = getActivity().getApplicationContext();

		// A single callback instance serves all three tiles. It reads the service from the clicked
		// item, not from the tile.
		final ShowServiceStatusCallback callback = new ShowServiceStatusCallback();

		// internet connection
		StatusView internetItem = new StatusView(context, Services.SERVICE_INTERNET);
		mStatusViews[0] = internetItem;
		View internetView = internetItem.inflate(callback);
		container.addView(internetView, params);

		// TV connection
		StatusView tvItem = new StatusView(context, Services.SERVICE_TV);
		mStatusViews[1] = tvItem;
		View tvView = tvItem.inflate(callback);
		container.addView(tvView, params);

		// VOIP connection
		StatusView voipItem = new StatusView(context, Services.SERVICE_VOIP);
		mStatusViews[2] = voipItem;
		View voipView = voipItem.inflate(callback);
		container.addView(voipView, params);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_main);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendScreenView("mainScreen");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// Hiding the keyboard is best effort. getView() or the input manager can be null in an
		// unexpected lifecycle state, and that case is swallowed.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (NullPointerException e) {
			// can't find input manager incorrect state
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a fresh fetch, and its success starts the 20-second repeat.
		new GetServicesTask(getActivity(), new GetServicesCallBack()).execute();

	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
		// Only pending posts are cancelled. A fetch already running can still finish, which is why
		// the callbacks check the fragment state.
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * shows the restart dialog.
	 */
	private void showRestartDialog() {
		// The dialog gets the activity rather than the application context, since a dialog needs a
		// window.
		final Context context = getActivity();

		final TsDialogSimple dialog = new TsDialogSimple(context, getString(R.string.title_restart_router),
				getString(R.string.cancel), getString(R.string.restart_router), getString(R.string.restart_info));
		dialog.setCallback(new TsDialog.DialogCallBack() {

			@Override
			public void onPositiveBtnClick() {
				dialog.dismiss();
				// "fromMain" separates restarts started from the menu from those started in a
				// status dialog (see getTrackNameFromId).
				restartRouter(context, "fromMain");
			}

			@Override
			public void onNegativeBtnClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * start the {@link RestartActivity} to go through with the actual restart
	 * of the Router
	 * 
	 * @param context
	 *            - the context to run the activity
	 * @param trackLabel
	 *            - label for the tracking event
	 */
	private void restartRouter(Context context, String trackLabel) {
		Intent intent = new Intent(context, RestartActivity.class);
		startActivity(intent);
		sendFunctionEvent("restart", trackLabel);
	}

	/**
	 * Called only for a tile that currently holds a service item.
	 */
	private interface StatusCallback {
		public void onClick(ServiceItem item);
	}

	/**
	 * Callback interface for the start menu view onClicks
	 */
	private interface StartMenuCallback {
		public void onClick();
	}

	/**
	 * class for the status view of a service.
	 */
	private class StatusView {

		private Context mContext;
		private int mServiceId;
		private ServiceItem mItem;

		private ImageView mIcon;
		private AutoResizeTextView mStatusText;

		public StatusView(Context context, int serviceId) {
			mContext = context;
			mServiceId = serviceId;
		}

		/**
		 * the unique id for the service this view represents.
		 * 
		 */
		public int getId() {
			return mServiceId;
		}

		/**
		 * update the view with a service.
		 * 
		 * @param item
		 */
		public void setServiceItem(ServiceItem item) {
			// A null item (no data, or a failed fetch) shows the same warning as a service that is
			// not OK.
			mItem = item;
			if (item != null && item.getState() == ServiceItem.State.OK) {
				mIcon.setBackgroundResource(R.drawable.ic_status_ok);
				mStatusText.setText(getString(R.string.state_online));
				mStatusText.setTextColor(getResources().getColor(R.color.text_color_ok));
			} else {
				mIcon.setBackgroundResource(R.drawable.ic_status_warning);
				mStatusText.setText(getString(R.string.state_not_online));
				mStatusText.setTextColor(getResources().getColor(R.color.text_color_warning));
			}
		}

		/**
		 * inflate the view and insert the loading status and the service
		 * title.
		 * 
		 * @param callback
		 *            {@link MainScreenFragment.ShowServiceStatusCallback}
		 * @return the inflated and ready view.
		 */
		public LinearLayout inflate(final StatusCallback callback) {
			// Inflated without a parent, so the root's layout params are dropped. The caller
			// supplies them in addView.
			LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_status, null, false);

			// icon
			mIcon = (ImageView) v.findViewById(R.id.item_status_icon);
			// Neutral placeholder until the first result decides between ok and warning.
			mIcon.setBackgroundResource(R.color.white);

			// status text
			mStatusText = (AutoResizeTextView) v.findViewById(R.id.item_status_text_status);
			mStatusText.setOnResizeListener(new AutoResizeTextView.OnTextResizeListener() {

				@Override
				public void onTextResize(TextView textView, float oldSize, float newSize) {
					Log.v(TAG, "resizing status icon, text old size: " + oldSize + ", new size: " + newSize);
					// we want the status icon the same size as the font.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIcon.getLayoutParams();
					// The icon is kept square and as large as the text, truncated to int. For
					// example, 18.7 becomes 18 by 18.
					params.height = (int) newSize;
					params.width = (int) newSize;
					mIcon.setLayoutParams(params);
					mIcon.invalidate();
				}
			});
			mStatusText.setText(getString(R.string.loading_data));

			// title text
			TextView title = (TextView) v.findViewById(R.id.item_status_title);
			title.setText(getServiceNameFromId(mServiceId));

			// click code
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks do nothing before the first successful fetch and again after an
					// error, since mItem is null then.
					if (mItem != null) {
						callback.onClick(mItem);
					}
				}
			});
			return v;
		}
	}

	/**
	 * method for calling service interface: shows a dialog with servicestatus.
	 */
	private class ShowServiceStatusCallback implements StatusCallback {

		@Override
		public void onClick(final ServiceItem item) {
			// Ids outside 0 to 2 give an empty title.
			String title = getServiceNameFromId(item.getId());
			final Context context = MainScreenFragment.this.getActivity();

			if (item.getState() == ServiceItem.State.OK) {
				// An online service only gets an acknowledgement. Restart is offered only when the
				// service is not OK.
				TsDialogSimple dialog = new TsDialogSimple(context, title, null, getString(R.string.ok),
						getString(R.string.service_online_message));
				dialog.show();
			} else {
				final TsDialogSimple dialog = new TsDialogSimple(context, title, getString(R.string.cancel),
						getString(R.string.restart_router), getString(R.string.service_offline_message));
				dialog.setCallback(new TsDialog.DialogCallBack() {

					@Override
					public void onPositiveBtnClick() {
						dialog.dismiss();
						// The label names the service whose dialog led to the restart, e.g. id 1
						// gives "fromTVStatus".
						restartRouter(context, getTrackNameFromId(item.getId()));
					}

					@Override
					public void onNegativeBtnClick() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * class for the start menu view items.
	 */
	private class StartMenuView {

		private Context mContext;
		private int mIcon;
		private String mText;

		public StartMenuView(Context context, int icon, String text) {
			mContext = context;
			mIcon = icon;
			mText = text;
		}

		public LinearLayout inflate(final StartMenuCallback callback) {
			LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_start_menu, null, false);

			// icon
			ImageView icon = (ImageView) v.findViewById(R.id.item_start_menu_icon);
			icon.setBackgroundResource(mIcon);

			// menu text
			TextView text = (TextView) v.findViewById(R.id.item_start_menu_text);
			text.setText(mText);

			// click code
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.onClick();
				}
			});

			return v;
		}
	}

	/**
	 * Get the name of a service.
	 * 
	 * @param id
	 *            of the service
	 * @return the name of the service or an empty string.
	 */
	private String getServiceNameFromId(int id) {
		// Returns an empty string for any id other than 0, 1 or 2.
		String ret = "";

		switch (id) {
		case Services.SERVICE_INTERNET:
			ret = getString(R.string.service_internet);
			break;
		case Services.SERVICE_TV:
			ret = getString(R.string.service_tv);
			break;
		case Services.SERVICE_VOIP:
			ret = getString(R.string.service_voip);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Get the name used for tracking
	 * 
	 * @param id
	 *            - of the service
	 * @return the string to be used as tracking label
	 */
	private String getTrackNameFromId(int id) {
		String ret = "";

		switch (id) {
		case Services.SERVICE_INTERNET:
			ret = "fromInternetStatus";
			break;
		case Services.SERVICE_TV:
			ret = "fromTVStatus";
			break;
		case Services.SERVICE_VOIP:
			ret = "fromTelephoneStatus";
			break;
		default:
			break;
		}
		return ret;
	}

	private class GetServicesCallBack implements TaskListener<Services> {

		@Override
		public void beforeTask() {
			// do nothing
		}

		@Override
		public void onTaskSuccess(Services services) {
			// Results are dropped once the fragment is detached or its view is gone. Reposting
			// only here, while resumed and in place of any pending post, keeps one polling chain
			// tied to a live fragment; onResume starts it again.
			if (!FragmentUtil.isFragmentInIncorrectState(MainScreenFragment.this)) {
				for (StatusView view : mStatusViews) {
					// A service missing from the result gives null, shown as a warning.
					ServiceItem item = services.getItemWithId(view.getId());
					view.setServiceItem(item);
				}
				mHandler.removeCallbacks(mRunnable);
				if (isResumed()) {
					mHandler.postDelayed(mRunnable, UPDATE_SERVICES_DELAY);
				}
			}
		}

		@Override
		public void onTaskError(Exception errorMsg, int errorCode) {
			if (!FragmentUtil.isFragmentInIncorrectState(MainScreenFragment.this)) {
				for (StatusView view : mStatusViews) {
					view.setServiceItem(null);
				}
			}
		}

	}
}
