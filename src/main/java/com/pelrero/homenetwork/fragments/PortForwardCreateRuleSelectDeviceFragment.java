/*
 * Lets the user choose the target device for a port-forward rule, either by tapping a host in a
 * list or by typing an address into a footer field. The two sources exclude each other: typing
 * makes the typed value the choice and clears the list highlight, while tapping a host hides the
 * typed-value marker. Hosts on the home network are fetched on every resume. Select writes the
 * chosen value to the app's temporary preference store, where the rule form reads it, and pops
 * back.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ConnectorItem;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.GetLanHostsOfTypeTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.AllowedCharacters;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.PortForwardDeviceAdapter;
import com.pelrero.homenetwork.view.TsDialogLoading;

import java.util.ArrayList;
import java.util.List;

public class PortForwardCreateRuleSelectDeviceFragment extends AppFragment {
    private EditText mIpEdt;
    private Button mSelectBtn;
    private View mSelectedIpView;
    private PortForwardDeviceAdapter mAdapter;

    /**
     * True when the typed value, not a list entry, is the current choice; it decides what Select
     * saves and which check validateSaveButton runs.
     */
    private boolean mIpIsSelected;
    /**
     * Null until a host is tapped; validateSaveButton's list branch is only reached from that tap,
     * after this is set.
     */
    private String mSelectedDeviceFromList;
    private boolean mHasShownMessageOfCharacters = false;
    private TsDialogLoading mHostsLoadingDialog;

    @Override public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View header = View.inflate(getActivity(), R.layout.frag_port_forward_create_select_device_header, null);
        View footer = setupFooter();
        View v = View.inflate(getActivity(), R.layout.frag_port_forward_list, null);
        final ListView deviceList = (ListView) v.findViewById(R.id.frag_list);
        deviceList.addHeaderView(header);
        deviceList.addFooterView(footer);

        // The adapter starts empty with no highlighted destination; hosts arrive from the task
        // started in onResume, and setDestination is given a host name.
        mAdapter = new PortForwardDeviceAdapter(getActivity(), new ArrayList<ConnectorItem>(), true, "", new PortForwardDeviceAdapter.OnClickCallback() {
            @Override public void onClick(ConnectorItem item) {
                // Switching to a list entry highlights it, remembers its name and hides the
                // typed-value marker; the typed text stays in the field.
                mAdapter.setDestination(item.getName());
                mSelectedDeviceFromList = item.getName();
                mIpIsSelected = false;
                updateIpSelected();
                mAdapter.notifyDataSetChanged();
                mSelectBtn.setEnabled(validateSaveButton());
            }
        });

        deviceList.setAdapter(mAdapter);
        return v;
    }

    @NonNull private View setupFooter() {
        View footer = View.inflate(getActivity(), R.layout.frag_port_forward_create_select_device_footer, null);

        mIpEdt = (EditText) footer.findViewById(R.id.frag_port_forward_create_select_device_ip);
        mSelectedIpView = footer.findViewById(R.id.frag_port_forward_create_select_device_ip_selected);

        setupOnTextChangeListeners(mIpEdt);

        mSelectBtn = (Button) footer.findViewById(R.id.frag_port_forward_create_select_device);
        // Nothing is chosen yet, so Select starts disabled.
        mSelectBtn.setEnabled(false);
        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String device;
                // Saves whichever source was chosen last; for example, typing an address after
                // tapping a host saves the typed text.
                if (mIpIsSelected) {
                    device = mIpEdt.getText().toString();
                } else {
                    device = mSelectedDeviceFromList;
                }
                _appPrefs.saveTempStoreDevice(device);
                // getCurrentFocus() returns null when no view has focus, so hiding the keyboard is
                // wrapped to let the screen close anyway.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ignore) {
                }
                getActivity().getFragmentManager().popBackStack();

            }
        });

        footer.findViewById(R.id.frag_port_forward_create_select_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return footer;
    }

    private void updateIpSelected() {
        if (mIpIsSelected) {
            mSelectedIpView.setVisibility(View.VISIBLE);
        } else {
            mSelectedIpView.setVisibility(View.INVISIBLE);
        }
    }
    private void setupOnTextChangeListeners(final EditText text) {

        text.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AllowedCharacters.filterAndReplaceText(text, s)) {
                    if(!mHasShownMessageOfCharacters){
                        mHasShownMessageOfCharacters = true;
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.invalid_text), Toast.LENGTH_LONG).show();
                    }
                }
                // Any edit, including deleting all text, makes the typed value the choice, so an
                // emptied field disables Select even if a host was tapped earlier.
                mIpIsSelected = true;
                updateIpSelected();
                mSelectBtn.setEnabled(validateSaveButton());
                // Clears the list highlight so only one source appears selected.
                mAdapter.setDestination("");
                mAdapter.notifyDataSetChanged();
            }

            @Override public void afterTextChanged(Editable s) {
                // Not used
            }
        });

    }

    private boolean validateSaveButton() {
        if (mIpIsSelected) {
            // Checks the live field text, which is exactly what Select would save.
            return !mIpEdt.getText().toString().isEmpty();
        } else {
            return !mSelectedDeviceFromList.isEmpty();
        }
    }

    @Override protected String getActionBarTitle() {
        return getString(R.string.device);
    }

    @Override public void onStart() {
        super.onStart();

        sendScreenView("portForwardAddUnit");
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen refetches the hosts and shows a new
        // loading dialog.
        new GetLanHostsOfTypeTask(getActivity(), Wifis.NetworkKind.HOME, new GetAllConnectedDevicesCallback()).execute();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // A host list still loading when the screen goes finds the fragment gone, so its dialog
        // is closed here.
        if (mHostsLoadingDialog != null) {
            mHostsLoadingDialog.dismiss();
        }
    }

    private void updateAdapterWithItems(List<ConnectorItem> items) {
        mAdapter.clear();
        for (ConnectorItem item : items) {
            // Hosts with an empty name are dropped, since list choices are saved and highlighted
            // by name.
            if (!item.getName().isEmpty()) {
                mAdapter.add(item);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private class GetAllConnectedDevicesCallback implements TaskListener<List<ConnectorItem>> {

        /**
         * Each callback dismisses its own dialog, while mHostsLoadingDialog points only at the
         * latest one, for onDestroyView.
         */
        TsDialogLoading dialog;

        @Override public void beforeTask() {
            dialog = mHostsLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.loading_data));
            dialog.show();
        }

        @Override public void onTaskSuccess(List<ConnectorItem> obj) {
            if (FragmentUtil.isFragmentInIncorrectState(PortForwardCreateRuleSelectDeviceFragment.this)) {
                return;
            }
            updateAdapterWithItems(obj);
            dialog.dismiss();
        }

        @Override public void onTaskError(Exception e, int errorCode) {
            if (FragmentUtil.isFragmentInIncorrectState(PortForwardCreateRuleSelectDeviceFragment.this)) {
                return;
            }
            // On failure the list is emptied, leaving the typed address as the only way to choose
            // a device.
            updateAdapterWithItems(new ArrayList<ConnectorItem>());
            dialog.dismiss();
        }
    }
}
