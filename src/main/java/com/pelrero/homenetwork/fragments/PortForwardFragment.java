/*
 * Shows the port-forwarding rules in a list, with a UPnP switch in the header and a footer button
 * that opens rule creation. Each resume starts a chain of three tasks: read the UPnP state, then
 * load the home-network hosts, then load the manual rules. Each task is started from the previous
 * callback's success. The loading dialog shown at the start stays up until the last step succeeds
 * or any step fails, and a failure shows a dialog whose button leaves the screen. Every callback
 * checks FragmentUtil.isFragmentInIncorrectState before it touches views.
 */
package com.pelrero.homenetwork.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ConnectorItem;
import com.pelrero.homenetwork.items.ConnectorItemsNoConnectedDevices;
import com.pelrero.homenetwork.items.PortForwardRule;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.GetLanHostsOfTypeTask;
import com.pelrero.homenetwork.tasks.GetPortForwardManualsTask;
import com.pelrero.homenetwork.tasks.GetUPnPEnabledTask;
import com.pelrero.homenetwork.tasks.SetUPnPEnabledTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.PortForwardAdapter;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogLoading;
import com.pelrero.homenetwork.view.TsDialogSimple;

import java.util.ArrayList;
import java.util.List;

public class PortForwardFragment extends AppFragment {

    private static final String TAG = PortForwardFragment.class.getName();

    private PortForwardAdapter mAdapter;
    private SwitchCompat mUpnpSwitch;
    private TsDialogLoading mLoadingDialog;
    /**
     * Set only while updateUpnpToggle changes the switch from code, so the change listener does
     * not start a SetUPnPEnabledTask.
     */
    private boolean mUpdateUiInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.loading_data));
        // Clears the temporary rule values each time the view is created, so the rule-creation
        // screens start empty.
        resetPreferences();
        // Starts with empty lists that the task callbacks fill later. Tapping a rule opens it in
        // the edit screen.
        mAdapter = new PortForwardAdapter(getActivity(), new ArrayList<PortForwardRule>(), new ArrayList<ConnectorItem>(), new PortForwardAdapter.OnClickCallback() {
            @Override
            public void onClick(PortForwardRule rule) {
                navigateToFragment(PortForwardModifyExistingRuleFragment.newInstance(rule));
            }
        });
        View v = inflater.inflate(R.layout.frag_port_forward_list, container, false);

        final ListView ruleList = (ListView) v.findViewById(R.id.frag_list);

        View header = setupHeader();
        View footer = setupFooter();

        // Header and footer are added before setAdapter, which older ListView versions require.
        ruleList.addHeaderView(header);
        ruleList.addFooterView(footer);
        ruleList.setAdapter(mAdapter);

        return v;
    }

    @NonNull
    private View setupHeader() {
        View header = View.inflate(getActivity(), R.layout.frag_port_forward_header, null);

        mUpnpSwitch = (SwitchCompat) header.findViewById(R.id.frag_port_forward_upnp_switch);
        // Stays disabled until the current UPnP state has been read, so the user cannot toggle a
        // state that is not yet known.
        mUpnpSwitch.setEnabled(false);
        mUpnpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //If UI update is in progress we must not try to change state - just update the UI instead.
                if (!mUpdateUiInProgress) {
                    sendFunctionEvent("switchUPnp", isChecked ? "on" : "off");
                    new SetUPnPEnabledTask(getActivity(), isChecked, new SetUPnPCallback()).execute();
                } else {
                    Log.v(TAG, "UI is updating, ignoring check change");
                }
            }
        });

        header.findViewById(R.id.frag_port_forward_opened_ports_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(new OpenendUpnpsPortsFragment());
            }
        });

        return header;
    }

    @NonNull
    private View setupFooter() {
        View footer = View.inflate(getActivity(), R.layout.frag_port_forward_footer, null);

        footer.findViewById(R.id.frag_bridge_activate_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(new PortForwardCreateRuleFragment());
            }
        });

        return footer;
    }

    private void resetPreferences() {
        _appPrefs.saveTempStoreProtocol("");
        _appPrefs.saveTempStoreLan("");
        _appPrefs.saveTempStoreWanTo("");
        _appPrefs.saveTempStoreWanFrom("");
        _appPrefs.saveTempStoreProtocol("");
        _appPrefs.saveTempStoreDevice("");
    }

    /**
     * setChecked calls the change listener synchronously when the state actually changes, so the
     * flag must be set around it. If the switch already shows the value, the listener is not
     * called.
     */
    private void updateUpnpToggle(boolean enabled) {
        mUpdateUiInProgress = true;
        mUpnpSwitch.setChecked(enabled);
        mUpdateUiInProgress = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the UPnP state, the hosts and
        // the rules.
        new GetUPnPEnabledTask(getActivity(), new GetUPnPEnabledCallback()).execute();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_port_forward);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenView("portForward");
    }

    private void showErrorDialog() {
        final TsDialogSimple dialog = new TsDialogSimple(getActivity(), getString(R.string.general_error_title), null, getString(R.string.ok), "");
        dialog.setCallback(new TsDialog.DialogCallBack() {
            @Override
            public void onPositiveBtnClick() {
                dialog.dismiss();
                // Leaves this screen, so any load failure ends the visit instead of showing a
                // partial list.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegativeBtnClick() {
            }
        });
        dialog.show();
    }

    private class SetUPnPCallback implements TaskListener<Boolean> {
        @Override
        public void beforeTask() {
            // Blocks further toggles while the change is being applied.
            mUpnpSwitch.setEnabled(false);
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(Boolean enabled) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)){
                mLoadingDialog.dismiss();
                // The switch shows the state the task returned. On error it goes back to the
                // state before the toggle.
                updateUpnpToggle(enabled);
                mUpnpSwitch.setEnabled(true);
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)){
                mLoadingDialog.dismiss();
                // For example, a tap from off to on that fails leaves the switch showing on.
                // Negating it sets the switch back to off, and the flag stops this from starting
                // another task.
                updateUpnpToggle(!mUpnpSwitch.isChecked());
                mUpnpSwitch.setEnabled(true);
            }
        }
    }

    private class GetPortForwardCallback implements TaskListener<List<PortForwardRule>> {

        @Override
        public void beforeTask() { }

        @Override
        public void onTaskSuccess(List<PortForwardRule> rules) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)) {
                // This is the last step of the load chain, so the loading dialog is dismissed
                // here.
                mLoadingDialog.dismiss();
                // Replaces the rules instead of appending them, so the reload on each resume does
                // not duplicate them.
                mAdapter.clear();
                mAdapter.addAll(rules);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)) {
                mLoadingDialog.dismiss();
                showErrorDialog();
            }
        }
    }

    private class GetAllConnectedDevicesCallback implements TaskListener<List<ConnectorItem>> {
        @Override
        public void beforeTask() { }

        @Override
        public void onTaskSuccess(List<ConnectorItem> items) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)){
                // An empty host list gets one ConnectorItemsNoConnectedDevices entry before it
                // reaches the adapter. The list returned by the task is changed in place.
                if(items.isEmpty()) {
                    ConnectorItem tmp = new ConnectorItemsNoConnectedDevices(getResources());
                    items.add(tmp);
                }
                mAdapter.setConnectorItems(items);

                // Devices are set before the rules are requested, so the adapter already has them
                // when the rules arrive.
                new GetPortForwardManualsTask(getActivity(), new GetPortForwardCallback()).execute();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)) {
                mLoadingDialog.dismiss();
                showErrorDialog();
            }
        }
    }

    private class GetUPnPEnabledCallback implements TaskListener<Boolean> {

        @Override
        public void beforeTask() {
            mUpnpSwitch.setEnabled(false);
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(Boolean enabled) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)) {
                // The loading dialog is left showing here because the next two tasks continue the
                // same load.
                mUpnpSwitch.setEnabled(true);
                updateUpnpToggle(enabled);
                // Only hosts of the HOME network kind are requested.
                new GetLanHostsOfTypeTask(getActivity(), Wifis.NetworkKind.HOME, new GetAllConnectedDevicesCallback()).execute();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if(!FragmentUtil.isFragmentInIncorrectState(PortForwardFragment.this)) {
                mLoadingDialog.dismiss();
                showErrorDialog();
            }
        }
    }
}
