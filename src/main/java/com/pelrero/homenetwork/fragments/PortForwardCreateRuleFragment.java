/*
 * Builds the form for a new port-forward rule and submits it. Device and port values are not typed
 * here: tapping their rows opens picker screens, and each time the view is built the form reads
 * what those screens left in the app's temporary preference store. The rule name is edited in
 * place. Create is enabled only when the device, the name and all four port values (WAN from, WAN
 * to, LAN, protocol) are non-empty. Pressing it runs an asynchronous create task whose callback
 * shows a loading dialog, then pops back on success, or re-enables the button and shows an error
 * dialog on failure.
 */
package com.pelrero.homenetwork.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.tasks.CreatePortForwardRuleTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.AllowedCharacters;
import com.pelrero.homenetwork.utils.FocusChangeListenerHelper;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.TsDialogLoading;
import com.pelrero.homenetwork.view.TsDialogSimple;

public class PortForwardCreateRuleFragment extends AppFragment {
    private Button mCreateBtn;
    private String mName;
    private String mDeviceName;
    private String mWanFrom;
    private String mWanTo;
    private String mLan;
    private String mProtocol;
    /**
     * Limits the invalid-character toast to one showing per fragment instance, however many edits
     * get filtered.
     */
    private boolean mHasShownMessageOfCharacters = false;
    /**
     * Kept in a field so onDestroyView can close it; it stays null until a create task starts.
     */
    private TsDialogLoading mLoadingDialog;

    @Override public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.frag_port_forward_create_rule, null);

        // setupButtons runs first so that mCreateBtn is assigned before the name watcher that
        // calls it is registered.
        setupButtons(v);
        setupDevice(v);
        setupPort(v);
        setupName(v);

        return v;
    }

    private void setupName(View parent) {
        TextView nameTitle = (TextView) parent.findViewById(R.id.frag_port_forward_create_name_title);
        final EditText nameEdt = (EditText) parent.findViewById(R.id.frag_port_forward_create_name_edt);
        FocusChangeListenerHelper.connectTexts(nameTitle, nameEdt, getResources().getColor(R.color.ts_purple));

        parent.findViewById(R.id.frag_port_forward_create_name_clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                nameEdt.setText("");
            }
        });

        nameEdt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the raw text before filtering, so the name check below reads what this
                // edit produced.
                mName = s.toString();

                // filterAndReplaceText returns true when it found characters it rejects; only the
                // first such case per fragment shows a toast.
                if (AllowedCharacters.filterAndReplaceText(nameEdt, s)) {
                    if(!mHasShownMessageOfCharacters){
                        mHasShownMessageOfCharacters = true;
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.invalid_text), Toast.LENGTH_LONG).show();
                    }
                }

                // Re-checked on every edit, so clearing the name, including through the clear
                // button's setText(""), disables Create again.
                mCreateBtn.setEnabled(validateSaveButton());
            }

            @Override public void afterTextChanged(Editable s) {
                // Not used
            }
        });
    }

    private void setupDevice(View parent) {
        // Empty until the device picker has saved a choice; the label then keeps its layout
        // default.
        mDeviceName = _appPrefs.getTempStoreDevice();

        if (isDeviceValid()) {
            ((TextView) parent.findViewById(R.id.frag_port_forward_create_device)).setText(mDeviceName);
        }

        parent.findViewById(R.id.frag_port_forward_create_device_container).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                navigateToFragment(new PortForwardCreateRuleSelectDeviceFragment());
            }
        });
    }

    private void setupPort(View parent) {
        mWanFrom = _appPrefs.getTempStoreWanFrom();
        mWanTo = _appPrefs.getTempStoreWanTo();
        mLan = _appPrefs.getTempStoreLan();
        mProtocol = _appPrefs.getTempStoreProtocol();

        // The range label needs all four stored port values, not just the two it shows; for
        // example WAN values 8080 and 8090 display as "8080 - 8090".
        if (isPortItemsValid()) {
            String value = mWanFrom + " - " + mWanTo;
            ((TextView) parent.findViewById(R.id.frag_port_forward_create_port)).setText(value);
        }

        parent.findViewById(R.id.frag_port_forward_create_port_container).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                navigateToFragment(new PortForwardCreateRuleSelectPortFragment());
            }
        });
    }

    private void setupButtons(View parent) {
        mCreateBtn = (Button) parent.findViewById(R.id.frag_port_forward_create_create);
        // mName is still null here, so the button always starts disabled and is re-evaluated only
        // by the name watcher.
        mCreateBtn.setEnabled(validateSaveButton());
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sendFunctionEvent("portForwardRule", "create");
                // The fields are passed as they are at click time; the button can only be enabled
                // when all of them were non-empty at the last check.
                new CreatePortForwardRuleTask(getActivity(), mName, mWanFrom, mWanTo, mDeviceName, mLan, mProtocol, new CreatePortForwardRuleCallback()).execute();
            }
        });

        parent.findViewById(R.id.frag_port_forward_create_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private boolean validateSaveButton() {
        return isDeviceValid() && isPortItemsValid() && isNameValid();
    }

    private boolean isDeviceValid() {
        return !TextUtils.isEmpty(mDeviceName);
    }

    private boolean isPortItemsValid() {
        return isWanFromValid() && isWanToValid() && isLanValid() && isProtocolValid();
    }

    private boolean isWanFromValid() {
        return !TextUtils.isEmpty(mWanFrom);
    }

    private boolean isWanToValid() {
        return !TextUtils.isEmpty(mWanTo);
    }

    private boolean isLanValid() {
        return !TextUtils.isEmpty(mLan);
    }

    private boolean isProtocolValid() {
        return !TextUtils.isEmpty(mProtocol);
    }

    private boolean isNameValid() {
        return !TextUtils.isEmpty(mName);
    }

    @Override protected String getActionBarTitle() {
        return getString(R.string.new_port_tittle);
    }

    @Override public void onStart() {
        super.onStart();

        sendScreenView("portForwardCreate");
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // A rule still being created when the screen goes finds the fragment gone, so its dialog
        // is closed here.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private class CreatePortForwardRuleCallback implements TaskListener<Boolean> {

        @Override public void beforeTask() {
            mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.creating_rule));
            mLoadingDialog.show();
            // Disabling Create while the task runs keeps a second tap from submitting the same
            // rule twice.
            mCreateBtn.setEnabled(false);
        }

        @Override public void onTaskSuccess(Boolean obj) {
            // When FragmentUtil reports the fragment in an unusable state the callback stops here,
            // leaving the dialog to onDestroyView.
            if (FragmentUtil.isFragmentInIncorrectState(PortForwardCreateRuleFragment.this)) {
                return;
            }
            mLoadingDialog.dismiss();
            getFragmentManager().popBackStack();
        }

        @Override public void onTaskError(Exception e, int errorCode) {
            if (FragmentUtil.isFragmentInIncorrectState(PortForwardCreateRuleFragment.this)) {
                return;
            }
            mLoadingDialog.dismiss();
            // Unlike success, failure keeps the form open and re-enables Create so the same values
            // can be retried.
            mCreateBtn.setEnabled(true);
            TsDialogSimple dialog = new TsDialogSimple(getActivity(), getString(R.string.general_error_title), null, getString(R.string.ok), "");
            dialog.show();
        }
    }
}
