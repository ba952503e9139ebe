/*
 * Shows one existing port-forward rule, handed in through the arguments built by newInstance, as a
 * list of home-network hosts with an on/off switch in the header and a delete button in the
 * footer. onCreateView copies the arguments into fields and builds the adapter, and onResume loads
 * the hosts; the switch stays disabled until a load returns at least one host. Toggling the
 * switch, tapping a host row or pressing delete each starts a task whose callback shows a loading
 * dialog. On success the callback updates mEnabled, mDestination and the adapter and reloads the
 * hosts; on error it restores the earlier state and shows an error dialog. mUpdateUiInProgress
 * lets code move the switch without the listener sending a request.
 */
package com.pelrero.homenetwork.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ConnectorItem;
import com.pelrero.homenetwork.items.ConnectorItemsNoConnectedDevices;
import com.pelrero.homenetwork.items.PortForwardRule;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.DeletePortForwardRuleTask;
import com.pelrero.homenetwork.tasks.GetLanHostsOfTypeTask;
import com.pelrero.homenetwork.tasks.SetPortForwardRuleDestinationTask;
import com.pelrero.homenetwork.tasks.SetPortForwardRuleEnabledTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.PortForwardDeviceAdapter;
import com.pelrero.homenetwork.view.TsDialogLoading;
import com.pelrero.homenetwork.view.TsDialogSimple;

import java.util.ArrayList;
import java.util.List;

public class PortForwardModifyExistingRuleFragment extends AppFragment {
    private static final String TAG = PortForwardModifyExistingRuleFragment.class.getSimpleName();

    /**
     * Falls back to -1 when the arguments carry no "id".
     */
    private int mId;
    private boolean mEnabled;
    private String mName;
    private String mDestination;
    private PortForwardDeviceAdapter mAdapter;
    private SwitchCompat mEnabledSwitch;
    private Button mDeleteBtn;
    /**
     * Holds the dialog of the most recent host load so onDestroyView can close it; each new
     * GetAllConnectedDevicesCallback overwrites it.
     */
    private TsDialogLoading mHostsLoadingDialog;
    /**
     * True only inside updateEnableToggle, so the switch listener can tell a programmatic change
     * from a user tap.
     */
    private boolean mUpdateUiInProgress = false;

    /**
     * Copies the four rule values into the arguments, and extractArguments reads them back under
     * the same keys when the view is created.
     */
    public static PortForwardModifyExistingRuleFragment newInstance(PortForwardRule rule) {
        Bundle args = new Bundle();
        args.putInt("id", rule.getId());
        args.putString("name", rule.getName());
        args.putBoolean("enabled", rule.getEnabled());
        args.putString("destination", rule.getDestination());

        PortForwardModifyExistingRuleFragment fragment = new PortForwardModifyExistingRuleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before setupHeader and the adapter are built, since both read mEnabled and
        // mDestination.
        extractArguments();

        View v = inflater.inflate(R.layout.frag_port_forward_list, container, false);
        final ListView list = (ListView) v.findViewById(R.id.frag_list);
        View header = setupHeader();
        View footer = setupFooter();

        // Header and footer are added before setAdapter; on older platform versions ListView
        // rejects a header added after an adapter is set.
        list.addHeaderView(header);
        list.addFooterView(footer);

        this.mAdapter = new PortForwardDeviceAdapter(getActivity(), new ArrayList<ConnectorItem>(), this.mEnabled, this.mDestination, new PortForwardDeviceAdapter.OnClickCallback() {
            @Override
            public void onClick(ConnectorItem item) {
                // Destination clicks are ignored while the rule is disabled. They only take effect
                // once the rule is on. The offline row stands for the current destination.
                if (mEnabled && !item.getName().equals(getOfflineDestinationName())) {
                    // The adapter shows the new destination right away, before the task confirms
                    // it; an error puts the previous one back.
                    String previousDestination = mDestination;
                    mAdapter.setDestination(item.getName());
                    mDestination = item.getName();
                    new SetPortForwardRuleDestinationTask(getActivity(), mId, item.getName(), new SetPortForwardDestinationCallback(previousDestination)).execute();
                }
            }
        });
        list.setAdapter(this.mAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen rebuilds the host list from a fresh
        // load.
        new GetLanHostsOfTypeTask(getActivity(), Wifis.NetworkKind.HOME, new GetAllConnectedDevicesCallback()).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A host list still loading when the screen goes finds the fragment gone, so its dialog
        // is closed here.
        if (mHostsLoadingDialog != null) {
            mHostsLoadingDialog.dismiss();
        }
    }

    @NonNull
    private View setupHeader() {
        View header = View.inflate(getActivity(), R.layout.frag_port_forward_modify_header, null);

        this.mEnabledSwitch = (SwitchCompat) header.findViewById(R.id.frag_port_forward_modify_switch);

        this.mEnabledSwitch.setChecked(this.mEnabled);
        // Kept disabled until a host load returns a non-empty list, so the rule cannot be toggled
        // before any hosts are known.
        this.mEnabledSwitch.setEnabled(false);

        this.mEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // User taps reach the request branch, while setChecked calls made by
                // updateEnableToggle land in the else branch and send nothing.
                if (!mUpdateUiInProgress) {
                    // The request carries the rule's current destination, which a row click
                    // changes while the rule is on.
                    new SetPortForwardRuleEnabledTask(getActivity(), mId, isChecked, mDestination,
                            new SetPortForwardEnabledCallback(isChecked)).execute();

                    sendFunctionEvent("portForwardRule", isChecked ? "on" : "off");
                } else {
                    Log.v(TAG, "UI is updating, ignoring check change");
                }
            }
        });

        return header;
    }

    @NonNull
    private View setupFooter() {
        View footer = View.inflate(getActivity(), R.layout.frag_port_forward_modify_footer, null);

        this.mDeleteBtn = (Button) footer.findViewById(R.id.frag_port_forward_modify_delete);
        this.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No confirmation is asked; the callback disables the button in beforeTask so
                // repeated taps cannot start a second delete.
                new DeletePortForwardRuleTask(getActivity(), mId, new DeletePortForwardCallback()).execute();
                sendFunctionEvent("portForwardRule", "delete");
            }
        });

        return footer;
    }

    private void extractArguments() {
        // Missing name and destination become empty strings, so later equalsIgnoreCase and
        // concatenation calls do not meet null.
        this.mId = getArguments().getInt("id", -1);
        this.mEnabled = getArguments().getBoolean("enabled", false);
        this.mName = getArguments().getString("name", "");
        this.mDestination = getArguments().getString("destination", "");
        Log.d(TAG, "id: " + mId + ", enabled: " + mEnabled + ", name: " + mName + ", destination: " + mDestination);
    }

    // Sets the switch without triggering the check change listener
    private void updateEnableToggle(boolean enabled) {
        // setChecked calls the change listener synchronously, so the flag is already true when the
        // listener runs and the reverted or confirmed state is not sent back to the router.
        mUpdateUiInProgress = true;
        this.mEnabledSwitch.setChecked(enabled);
        mUpdateUiInProgress = false;
    }

    @Override
    protected String getActionBarTitle() {
        return this.mName;
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenView("portForwardRule");
    }

    private class GetAllConnectedDevicesCallback implements TaskListener<List<ConnectorItem>> {
        private TsDialogLoading mLoadingDialog;

        @Override
        public void beforeTask() {
            // Stored both locally, for this callback's own dismiss, and in the fragment field, for
            // onDestroyView.
            mLoadingDialog = mHostsLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.loading_data));
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(List<ConnectorItem> items) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                // An empty result leaves the switch as it was, so on the first load it stays
                // disabled.
                if (items.size() > 0) {
                    mEnabledSwitch.setEnabled(true);
                }
                updateAdapterWithItems(items);
                mLoadingDialog.dismiss();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                // On error the list is rebuilt from nothing, so it shows only the offline
                // destination row when the rule is on, or else the no-devices placeholder.
                updateAdapterWithItems(new ArrayList<ConnectorItem>());
                mLoadingDialog.dismiss();
            }
        }
    }

    private class SetPortForwardEnabledCallback implements TaskListener<Boolean> {
        private TsDialogLoading mLoadingDialog;
        private boolean mEnable;

        public SetPortForwardEnabledCallback(boolean enable) {
            this.mEnable = enable;
        }

        @Override
        public void beforeTask() {
            // Blocks further toggles while the request is running.
            mEnabledSwitch.setEnabled(false);
            mLoadingDialog = new TsDialogLoading(getActivity(), getString(mEnable ? R.string.state_enabling : R.string.state_disabling));
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(Boolean enabled) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                mEnabledSwitch.setEnabled(true);
                mLoadingDialog.dismiss();
                // The switch is set before mEnabled changes, and the flag keeps this from firing a
                // second request.
                updateEnableToggle(enabled);
                mEnabled = enabled;
                mAdapter.setRuleIsEnabled(enabled);

                // Reloads the hosts because whether the offline destination row appears depends on
                // mEnabled.
                new GetLanHostsOfTypeTask(getActivity(), Wifis.NetworkKind.HOME, new GetAllConnectedDevicesCallback()).execute();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                mLoadingDialog.dismiss();
                // mEnabled still holds the state before the tap, since only the success path
                // assigns it, so the switch snaps back.
                updateEnableToggle(mEnabled);
                mEnabledSwitch.setEnabled(true);
                new TsDialogSimple(getActivity(), getString(R.string.general_error_title), null, getString(R.string.ok), "").show();
            }
        }
    }

    private class DeletePortForwardCallback implements TaskListener<Boolean> {
        private TsDialogLoading mLoadingDialog;

        @Override
        public void beforeTask() {
            mDeleteBtn.setEnabled(false);
            mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.port_forward_deleting_message));
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(Boolean obj) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                mLoadingDialog.dismiss();
                // Closes this screen once the rule is gone.
                getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                mDeleteBtn.setEnabled(true);
                mLoadingDialog.dismiss();
                new TsDialogSimple(getContext(), getString(R.string.general_error_title), null, getString(R.string.ok), "").show();
            }
        }
    }

    private class SetPortForwardDestinationCallback implements TaskListener<Boolean> {
        private TsDialogLoading mLoadingDialog;
        private String mPreviousDestination;

        public SetPortForwardDestinationCallback(String previousDestination) {
            this.mPreviousDestination = previousDestination;
        }

        @Override
        public void beforeTask() {
            mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.port_forward_updating_destination_message));
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(Boolean obj) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                mEnabledSwitch.setEnabled(true);
                mLoadingDialog.dismiss();
                // Reloads the hosts so the offline row is worked out again against the new
                // destination.
                new GetLanHostsOfTypeTask(getActivity(), Wifis.NetworkKind.HOME, new GetAllConnectedDevicesCallback()).execute();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if (!FragmentUtil.isFragmentInIncorrectState(PortForwardModifyExistingRuleFragment.this)) {
                mEnabledSwitch.setEnabled(true);
                // Puts back the destination recorded in onClick before the optimistic change, in
                // both the field and the adapter.
                mDestination = mPreviousDestination;
                mAdapter.setDestination(mPreviousDestination);
                mAdapter.notifyDataSetChanged();
                mLoadingDialog.dismiss();
                new TsDialogSimple(getActivity(), getString(R.string.general_error_title), null, getString(R.string.ok), "").show();
            }
        }
    }


    /** The row that stands for the rule's destination when no connected device matches it. */
    private String getOfflineDestinationName() {
        // For a destination "nas" this gives "nas (" plus the offline_state text plus ")". onClick
        // compares names with this string, so tapping the offline row does nothing.
        return mDestination + " (" + getResources().getString(R.string.offline_state) + ")";
    }

    private void updateAdapterWithItems(List<ConnectorItem> items) {
        boolean destinationAdded = false;

        // The list is rebuilt from scratch on every load, so rows from an earlier load do not
        // linger.
        mAdapter.clear();

        for(ConnectorItem item : items) {
            // Hosts with an empty name are left out and cannot count as the destination.
            if (!item.getName().isEmpty()) {
                // Matching here ignores case, while onClick and the adapter receive the name
                // exactly as the host reports it.
                if (item.getName().equalsIgnoreCase(this.mDestination)) {
                    destinationAdded = true;
                }
                mAdapter.add(item);
            }
        }

        // Show the rule's destination as offline when no connected device matches it
        if (!destinationAdded && mEnabled && !mDestination.equalsIgnoreCase("0.0.0.0")) {
            ConnectorItem connectorItem = new ConnectorItem(0, ConnectorItem.ConnectionType.WIRE, getOfflineDestinationName(), -1, false);
            mAdapter.add(connectorItem);
        }

        // Only when no host and no offline row were added does the placeholder row appear, so the
        // list is never empty.
        if (mAdapter.isEmpty()) {
            ConnectorItem tmp = new ConnectorItemsNoConnectedDevices(getResources());
            mAdapter.add(tmp);
        }
        mAdapter.notifyDataSetChanged();

    }
}
