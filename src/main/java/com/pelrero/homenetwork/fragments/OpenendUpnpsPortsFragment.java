/*
 * Lists the port forwarding rules fetched by GetPortForwardUpnps, loading them again on every
 * resume. onCreateView builds the loading dialog, an adapter over an empty list and the list view;
 * onResume then starts the fetch, whose listener shows the dialog first. On success or error, and
 * only while the fragment is in a valid state, the listener dismisses the dialog and hands a list
 * to populateAdapter. An empty result becomes a single placeholder row, while an error leaves the
 * list empty. Each row shows only the fields its rule reports as valid.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.PortForwardRule;
import com.pelrero.homenetwork.items.PortForwardRuleNoRules;
import com.pelrero.homenetwork.tasks.GetPortForwardUpnps;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.TsDialogLoading;

import java.util.ArrayList;
import java.util.List;

public class OpenendUpnpsPortsFragment extends AppFragment {

	private static final String TAG = OpenendUpnpsPortsFragment.class.getSimpleName();
	private TsDialogLoading mLoadingDialog;
	private UpnpsPortForwardAdapter mAdapter = null;
	private ListView mRulesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must exist before onResume runs, since the fetch listener shows and dismisses this
		// dialog, and onDestroyView dismisses it too.
		mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.loading_data));
		// Starts empty so the list can be attached at once; populateAdapter later replaces its
		// whole contents.
		mAdapter = new UpnpsPortForwardAdapter(getActivity().getApplicationContext(), new ArrayList<PortForwardRule>());
		View v = View.inflate(getActivity(), R.layout.frag_upnps_opened, null);
		mRulesList = (ListView) v.findViewById(R.id.frag_upnps_opened_list);
		mRulesList.setAdapter(mAdapter);
		return v;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.already_opened_ports_title);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendScreenView("portForwardOverview");
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new request on each resume, so coming back to this screen always reloads the rules and
		// shows the loading dialog again.
		GetPortForwardUpnps task = new GetPortForwardUpnps(getActivity().getApplicationContext(),
				new TaskListener<List<PortForwardRule>>() {

					@Override
					public void beforeTask() {
						// Shown before the request. It is dismissed in callbacks that find the
						// fragment still in a valid state, or else with the view.
						mLoadingDialog.show();
					}

					@Override
					public void onTaskSuccess(List<PortForwardRule> result) {
						if (!FragmentUtil.isFragmentInIncorrectState(OpenendUpnpsPortsFragment.this)) {
							// A placeholder rule keeps the list from being blank when no ports are
							// open. It is added to the result list itself, so that list must
							// accept additions.
							if (result.isEmpty()) {
								result.add(new PortForwardRuleNoRules(getActivity()));
							}
							mLoadingDialog.dismiss();
							populateAdapter(result);
						}

					}

					@Override
					public void onTaskError(Exception e, int errorCode) {
						if (!FragmentUtil.isFragmentInIncorrectState(OpenendUpnpsPortsFragment.this)) {
							mLoadingDialog.dismiss();
							// An error clears the previous rows and adds no placeholder.
							populateAdapter(new ArrayList<PortForwardRule>());
						}
					}
				});
		task.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A fetch still running when the screen goes skips the dismiss, so it is done here.
		mLoadingDialog.dismiss();
	}

	/**
	 * Clears before adding, so rows from an earlier fetch never remain beside the new ones; notify
	 * then makes the list rebuild its rows.
	 */
	private void populateAdapter(List<PortForwardRule> items) {
		mAdapter.clear();
		mAdapter.addAll(items);
		mAdapter.notifyDataSetChanged();
		mRulesList.destroyDrawingCache();
		mRulesList.invalidate();
	}

	public class UpnpsPortForwardAdapter extends ArrayAdapter<PortForwardRule> {
		Context mContext;

		public UpnpsPortForwardAdapter(Context context, List<PortForwardRule> data) {
			super(context, R.layout.item_upnp_port, data);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			PortHolder holder;

			// Holder pattern: a row is inflated and its views are looked up only once, then kept
			// in the row's tag for reuse when the row is recycled.
			if (row == null) {
				row = LayoutInflater.from(mContext).inflate(R.layout.item_upnp_port, parent, false);
				holder = new PortHolder(row);
				row.setTag(holder);
			} else {
				holder = (PortHolder) row.getTag();
			}
			PortForwardRule item = getItem(position);
			holder.populateData(item);

			return row;
		}

		class PortHolder {
			View nameContainer, portContainer, deviceContainer, protocolContainer;
			TextView name, port, device, protocol;

			public PortHolder(View parent) {
				nameContainer = parent.findViewById(R.id.already_opened_port_name_container);
				name = (TextView) parent.findViewById(R.id.already_opened_port_name);
				portContainer = parent.findViewById(R.id.already_opened_port_container);
				port = (TextView) parent.findViewById(R.id.already_opened_port_port);
				deviceContainer = parent.findViewById(R.id.already_opened_device_container);
				device = (TextView) parent.findViewById(R.id.already_opened_port_device);
				protocolContainer = parent.findViewById(R.id.already_opened_protocol_container);
				protocol = (TextView) parent.findViewById(R.id.already_opened_port_protocol);
			}

			/**
			 * A null item leaves the row unchanged. Each field sets its visibility in both
			 * branches, because a recycled row may still show or hide fields from another rule.
			 */
			public void populateData(PortForwardRule item) {
				if (item != null) {
					if (item.isNameValid()) {
						nameContainer.setVisibility(View.VISIBLE);
						name.setText(item.getName());
					} else {
						nameContainer.setVisibility(View.GONE);
					}
					if (item.isWanPortValid()) {
						portContainer.setVisibility(View.VISIBLE);
						// Shown as a range of the two WAN ports, for example from 8080 and to 8090
						// gives "8080 - 8090".
						port.setText(item.getWanPortFrom() + " - " + item.getWanPortTo());
					} else {
						portContainer.setVisibility(View.GONE);
					}
					if (item.isDestinationValid()) {
						deviceContainer.setVisibility(View.VISIBLE);
						device.setText(item.getDestination());
					} else {
						deviceContainer.setVisibility(View.GONE);
					}
					if (item.isProtocolValid()) {
						protocolContainer.setVisibility(View.VISIBLE);
						protocol.setText(item.getProtocol());
					} else {
						protocolContainer.setVisibility(View.GONE);
					}
				}
			}
		}
	}

}
