/*
 * Shows one Wi-Fi network from a router as an editable page: a switch turns the network on or off,
 * two text fields change its name and password, and a list shows the devices connected to it. The
 * page is built from the arguments that newInstance packs into a bundle, and every later change
 * goes through updateUiToReflectWifiItem, which copies mWifiItem into the views. A switch flip or
 * a save either starts a background task whose callback copies the router's answer into mWifiItem
 * and refreshes the page, or hands the change to a separate activity when it would cut this
 * phone's Wi-Fi link. Device lists are fetched on resume and after a successful enable, and each
 * network-side result is handled only after the FragmentUtilv4 state check passes.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.ChangeGuestWifiActivity;
import com.pelrero.homenetwork.activities.ChangeHomeWifiActivity;
import com.pelrero.homenetwork.items.ConnectorItem;
import com.pelrero.homenetwork.items.ConnectorItemsNoConnectedDevices;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.GetLanHostsTask;
import com.pelrero.homenetwork.tasks.SetWifiEnabledTask;
import com.pelrero.homenetwork.tasks.SetWifiItemTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.AllowedCharacters;
import com.pelrero.homenetwork.utils.AppPreferences;
import com.pelrero.homenetwork.utils.FocusChangeListenerHelper;
import com.pelrero.homenetwork.utils.FragmentUtilv4;
import com.pelrero.homenetwork.utils.TrackerListener;
import com.pelrero.homenetwork.utils.WifiHelper;
import com.pelrero.homenetwork.view.ConnectorItemView;
import com.pelrero.homenetwork.view.TsDialogLoading;
import com.pelrero.homenetwork.view.TsDialogSimple;

import java.util.ArrayList;
import java.util.List;

public class WifiItemFragment extends Fragment {
    private static final String WIFI_AMOUNT= "wifi_amount";
    private static final String TAG = WifiItemFragment.class.getName();
    /**
     * The network shown on this page. Callbacks update it in place with copyValues, so it always
     * holds the router's last confirmed values rather than what the user has typed.
     */
    private WifiItem mWifiItem;
    /**
     * Number of networks the router reports, used only to decide whether a HOME page shows its
     * on/off status; read with a default of 1 when absent.
     */
    private int mWifiAmount;

    /* UI */
    private View mHostLoader;
    private LinearLayout mHostsLayout;
    private SwitchCompat mToggleWifiState;
    private EditText mWifiNameEditText;
    private EditText mWifiPassEditText;
    private Button mWifiSaveChangesBtn;
    private View mGuestDesc;
    private TextView mStatus;
    private View mStatusContainer;
    /**
     * Set only by newInstance and never written to the bundle, so it is null on a fragment the
     * system recreates; every use checks for null first.
     */
    private TrackerListener mTrackerListener;

    /* Other */
    private WifiHelper mWifiHelper;
    private AppPreferences mPreferences;
    /**
     * True from the start of a toggle until its task reports back, so a second flip while a
     * request runs starts no second task.
     */
    private boolean mToggleWifiInProgress = false;
    /**
     * Never reset, so the invalid-character toast appears at most once per fragment instance.
     */
    private boolean mHasShownMessageOfCharacters = false;
    /**
     * Raised while the code sets the switch itself, so the switch listener can tell programmatic
     * changes from user flips.
     */
    private boolean mUpdateUiInProgress = false;


    /**
     * Stores the item and network count in the arguments bundle; the listener goes straight into a
     * field because it cannot be put in a bundle.
     */
    public static WifiItemFragment newInstance(WifiItem item, TrackerListener listener, int wifiAmount){
        Bundle args = new Bundle();
        item.encodeToBundle(args);
        args.putInt(WIFI_AMOUNT, wifiAmount);
        WifiItemFragment fragment = new WifiItemFragment();
        fragment.mTrackerListener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments hold the router's latest answer: WifiFragment rebuilds every page on each
        // load, and the pager hands a rebuilt page the saved state of the page it replaces, which
        // is stale after a change made on another screen (its switch state then fired a new toggle).
        extractArguments(getArguments());
        mWifiHelper = new WifiHelper(getActivity().getApplicationContext());
        mPreferences = new AppPreferences(getActivity().getApplicationContext());


        /* UI */
        View v = inflater.inflate(R.layout.page_wifi, container, false);

        mHostsLayout = (LinearLayout) v.findViewById(R.id.page_wifi_connected_devices_layout);
        mHostLoader = v.findViewById(R.id.page_wifi_hosts_loader);
        mStatusContainer = v.findViewById(R.id.wifi_item_status_container);

        mToggleWifiState = (SwitchCompat) v.findViewById(R.id.wifi_item_toggle_switch);
        mToggleWifiState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without this guard, setChecked in updateToggleToCorrectWifiState would call
                // toggleWifiState and send a request the user never made.
                if(!mUpdateUiInProgress) {
                    toggleWifiState(isChecked);
                } else {
                    Log.v(TAG, "UI is updating, ignoring check change");
                }

            }
        });

        mStatus = (TextView) v.findViewById(R.id.wifi_item_status);

        mWifiSaveChangesBtn = (Button) v.findViewById(R.id.wifi_item_save);
        // Starts disabled; updateUiToReflectWifiItem at the end of this method works out the real
        // state once the fields are filled.
        mWifiSaveChangesBtn.setEnabled(false);
        mWifiSaveChangesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSaveWifi();
            }
        });
        mGuestDesc = v.findViewById(R.id.wifi_item_guest_wifi_desc);
        TextView ssidTitle = (TextView) v.findViewById(R.id.page_wifi_ssid_edttext_title);
        mWifiNameEditText = (EditText) v.findViewById(R.id.page_wifi_ssid_edttext);
        FocusChangeListenerHelper.connectTexts(ssidTitle, mWifiNameEditText, getResources().getColor(R.color.ts_purple));
        setupOnTextChangeListeners(mWifiNameEditText);


        TextView passTitle = (TextView) v.findViewById(R.id.page_wifi_pass_edttext_title);
        mWifiPassEditText = (EditText) v.findViewById(R.id.page_wifi_pass_edttext);
        FocusChangeListenerHelper.connectTexts(passTitle, mWifiPassEditText, getResources().getColor(R.color.ts_purple));
        setupOnTextChangeListeners(mWifiPassEditText);

        v.findViewById(R.id.page_wifi_clear_ssid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiNameEditText.setText("");
            }
        });

        v.findViewById(R.id.page_wifi_clear_pass_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiPassEditText.setText("");
            }
        });


        updateUiToReflectWifiItem();
        return v;
    }
    /**
     * mWifiAmount falls back to 1 when the key is missing, which hides the HOME status row.
     */
    private void extractArguments(Bundle args){
        mWifiItem = WifiItem.fromBundle(args);
        mWifiAmount = args.getInt(WIFI_AMOUNT, 1);
    }
    /**
     * Setting the two texts fires the text watchers, which already recompute the save button. The
     * closing call to updateSaveButtonState still runs so the button is right even if the texts
     * did not change.
     */
    private void updateUiToReflectWifiItem(){
        updateToggleToCorrectWifiState();

        mWifiNameEditText.setText(mWifiItem.getSsid());
        mWifiPassEditText.setText(mWifiItem.getPassword());

        // On a HOME page the switch is hidden. The status text appears only when the router has
        // more than one network, for example two networks with HOME disabled shows "off" in heavy
        // grey. Other kinds show the switch and a guest description instead.
        if(mWifiItem.getNetworkKind() == Wifis.NetworkKind.HOME) {
            mToggleWifiState.setVisibility(View.GONE);
            mGuestDesc.setVisibility(View.GONE);
            if(mWifiAmount == 1){
                mStatusContainer.setVisibility(View.GONE);
            } else {
                mStatusContainer.setVisibility(View.VISIBLE);
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(mWifiItem.isEnabled() ? getString(R.string.on) : getString(R.string.off));
                mStatus.setTextColor(mWifiItem.isEnabled() ?
                        getResources().getColor(R.color.text_color_ok) : getResources().getColor(R.color.text_color_grey_heavy));

            }
        } else {
            mToggleWifiState.setVisibility(View.VISIBLE);
            mStatus.setVisibility(View.GONE);
            mGuestDesc.setVisibility(View.VISIBLE);
        }
        updateSaveButtonState();
    }
    /**
     * Wraps the switch update in mUpdateUiInProgress so the change listener ignores it. A disabled
     * network also gets the "no connected devices" placeholder in place of any stale host list.
     */
    private void updateToggleToCorrectWifiState(){
        mUpdateUiInProgress = true;

        mToggleWifiState.setChecked(mWifiItem.isEnabled());
        if(!mWifiItem.isEnabled()){
            mToggleWifiState.setText(getString(R.string.off));
            addEmptyHost();
        } else {
            mToggleWifiState.setText(getString(R.string.on));
        }
        mUpdateUiInProgress = false;
    }
    /**
     * The button is enabled only if at least one field differs from mWifiItem and both pass
     * validation. For example, an unchanged name with a changed but invalid password leaves it
     * disabled.
     */
    private void updateSaveButtonState(){
        boolean isSaveable = false;
        if(mWifiItem.isSsidDifferent(mWifiNameEditText.getText().toString()) || mWifiItem.isPassDifferent(mWifiPassEditText.getText().toString())){
            String ssid = mWifiNameEditText.getText().toString();
            String pass = mWifiPassEditText.getText().toString();
            isSaveable = mWifiItem.isSsidValid(ssid) && mWifiItem.isPassValid(pass);
        }
        mWifiSaveChangesBtn.setEnabled(isSaveable);
    }
    private void setupOnTextChangeListeners(final EditText text){
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filterAndReplaceText gets the field itself along with the new text; when it
                // returns true the toast is shown, once per fragment.
                if(AllowedCharacters.filterAndReplaceText(text, s)){
                    if(!mHasShownMessageOfCharacters) {
                        mHasShownMessageOfCharacters = true;
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.invalid_text), Toast.LENGTH_LONG).show();
                    }
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including edits made by filtering or by the clear
                // buttons, so the save button follows the current field contents.
                updateSaveButtonState();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that newInstance puts in the arguments, so both bundles have one
        // layout.
        mWifiItem.encodeToBundle(outState);
        outState.putInt(WIFI_AMOUNT, mWifiAmount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the device list is fetched again each time the page comes back
        // into view; a disabled network shows only the placeholder and no loader.
        if(mWifiItem.isEnabled()){
            getLanHostsForId(mWifiItem.getId());
        } else {
            mHostLoader.setVisibility(View.GONE);
            addEmptyHost();
        }
    }
    private void getLanHostsForId (int id){
        new GetLanHostsTask(getActivity().getApplicationContext(), id, new GetLanHostsCallback()).execute();
    }
    /**
     * Flips that match the current state return at once, which also covers the switch being set
     * back to mWifiItem's state.
     */
    private void toggleWifiState(boolean enable){
        Log.d(TAG, "toggle wifi: " + enable);
        if(mWifiItem.isEnabled() == enable){
            Log.d(TAG, "same state as wifi-item, returning.");
            return;
        }
        if(!mToggleWifiInProgress){
            Log.d(TAG, "toggle wifi not in progress");
            // Cleared by SetWifiEnabledCallback on success or error, or below right after handing
            // off to another activity.
            mToggleWifiInProgress = true;
            if(mTrackerListener != null){
                // The event value is the new state: "on" when the network is currently off.
                mTrackerListener.trackFunctionEvent("switchGuestWifi", mWifiItem.isEnabled() ? "off" : "on");
            }

            boolean willLooseWifiAccess = false;
            // Only enabling can cut access here. Legacy guest networks never do. Otherwise the
            // helper compares the item's frequency with the phone's current connection, so turning
            // on a network in the same band counts as losing access.
            if(!mWifiItem.isEnabled()){
                willLooseWifiAccess = (mPreferences.isLegacy() && mWifiItem.getNetworkKind() == Wifis.NetworkKind.GUEST) ? false : mWifiHelper.sameFrequency(mWifiItem.getFrequency());
            } else {
                willLooseWifiAccess = false;
            }
            if(willLooseWifiAccess){
                Log.d(TAG, "wifi will be lost, starting new activity");
                // The switch is hidden on HOME pages, so this path runs for the other network
                // kinds, and the guest-change activity takes over the request.
                Intent intent = ChangeGuestWifiActivity.createWithEnable(getActivity().getApplicationContext(), mWifiItem, enable);
                startActivity(intent);
                mToggleWifiInProgress = false;
            } else {
                Log.d(TAG, "wifi will not be lost, updating here");
                // The requested state is the opposite of the current one. Because of the early
                // return above, this always equals enable.
                new SetWifiEnabledTask(getActivity().getApplicationContext(), !mWifiItem.isEnabled(), mWifiItem.getId(), new SetWifiEnabledCallback()).execute();
            }
        }
    }
    /**
     * Reads the fields again and re-checks them, because the button state reflects the last text
     * change, not the moment of the click.
     */
    private void onClickSaveWifi(){
        Log.d(TAG, "save wifi");
        final String ssid = mWifiNameEditText.getText().toString();
        final String pass = mWifiPassEditText.getText().toString();
        if(!mWifiItem.isSsidValid(ssid) || !mWifiItem.isPassValid(pass)){
            Log.d(TAG, "values not valid");
            return;
        }
        // Each changed field gets its own tracking event, so changing both name and password sends
        // two events.
        if(mTrackerListener != null){
            if(mWifiItem.isSsidDifferent(ssid)){
                trackChangeSsid();
            }
            if(mWifiItem.isPassDifferent(pass)){
                trackChangePassword();
            }
        }
        boolean willLooseWifiAccess = false;
        boolean isLegacy = mPreferences.isLegacy();

        // The same access-loss rule as the switch, but applied whatever the enabled state: legacy
        // guest networks never cut access; otherwise a frequency match with the current connection
        // does.
        if(isLegacy && mWifiItem.getNetworkKind() == Wifis.NetworkKind.GUEST){
            willLooseWifiAccess = false;
        } else {
            willLooseWifiAccess = mWifiHelper.sameFrequency(mWifiItem.getFrequency());
        }

        if(willLooseWifiAccess){
            Log.d(TAG, "wifi will be lost, starting another activity");

            // The hand-off activity is chosen by network kind, guest or home.
            if(mWifiItem.getNetworkKind() == Wifis.NetworkKind.GUEST) {
                Intent intent = ChangeGuestWifiActivity.createWithChange(getActivity().getApplicationContext(), mWifiItem, ssid, pass);
                startActivity(intent);
            } else {
                Intent intent = ChangeHomeWifiActivity.createWithChange(getActivity().getApplicationContext(), mWifiItem, ssid, pass);
                startActivity(intent);
            }
        } else {
            Log.d(TAG, "wifi will not be lost, solving in this fragment");
            // The callback copies the router's answer into mWifiItem. After that the fields match
            // the item again and the save button turns off.
            SetWifiItemTask setWifi = new SetWifiItemTask(getActivity().getApplicationContext(), ssid, pass, mWifiItem.getId(), new SetWifiItemCallback());
            setWifi.execute();
        }
    }
    private void trackChangeSsid(){
        String function = (mWifiItem.getNetworkKind() == Wifis.NetworkKind.GUEST) ? "changeGuestWifiName" : "changeWifiName";
        mTrackerListener.trackFunctionEvent(function, "ok");
    }
    private void trackChangePassword(){
        String function = (mWifiItem.getNetworkKind() == Wifis.NetworkKind.GUEST) ? "changeGuestWifiPass" : "changeWifiPass";
        mTrackerListener.trackFunctionEvent(function, "ok");
    }
    /**
     * Replaces whatever host list is shown with a single "no connected devices" entry, and skips
     * the work when the state check fails.
     */
    private void addEmptyHost(){
        if(!FragmentUtilv4.isFragmentInIncorrectState(this)){
            List<ConnectorItem> connectorItems = new ArrayList<>();
            ConnectorItem tmp = new ConnectorItemsNoConnectedDevices(getResources());
            connectorItems.add(tmp);
            addHosts(connectorItems);
        }
    }
    private void addHosts(List<ConnectorItem> connectorItems){
        // Clearing first makes each call replace the list instead of appending to it.
        mHostsLayout.removeAllViews();
        for(ConnectorItem connectorItem : connectorItems){
            ConnectorItemView connectorItemView = new ConnectorItemView(LayoutInflater.from(getActivity().getApplicationContext()), connectorItem, new ConnectorItemView.OnClickCallback() {
                @Override
                public void showMsg(String header, String msg) {
                    // Tapping a device row opens a simple dialog with the header and message the
                    // row supplies.
                    TsDialogSimple dialog = new TsDialogSimple(getActivity(), header, null, getString(R.string.ok), msg);
                    dialog.show();
                }
            });
            mHostsLayout.addView(connectorItemView.getView());
        }
    }
    private void showFailedSaveDialog(){
        TsDialogSimple dialog = new TsDialogSimple(getActivity(), getString(R.string.general_error_title), null, getString(R.string.ok), getString(R.string.wifi_save_failed_msg));
        dialog.show();
    }


    /* Callback classes */
    private class SetWifiItemCallback implements TaskListener<WifiItem>{
        private TsDialogLoading mLoadingDialog;
        @Override
        public void beforeTask() {
            mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.updating_data));
            mLoadingDialog.show();
        }
        @Override
        public void onTaskSuccess(WifiItem obj) {
            // Success copies the returned values into the shared mWifiItem rather than replacing
            // the reference, then redraws the whole page from it.
            if(!FragmentUtilv4.isFragmentInIncorrectState(WifiItemFragment.this)){
                mLoadingDialog.dismiss();
                mWifiItem.copyValues(obj);
                updateUiToReflectWifiItem();
            }
        }

        @Override
        public void onTaskError(Exception e, int statusCode) {
            if(!FragmentUtilv4.isFragmentInIncorrectState(WifiItemFragment.this)) {
                // mWifiItem is left unchanged on failure, so the typed values stay in the fields
                // and the save button stays as it was.
                mLoadingDialog.dismiss();
                showFailedSaveDialog();
            }
        }
    }
    private class SetWifiEnabledCallback implements TaskListener<WifiItem>{
        private TsDialogLoading mLoadingDialog;
        @Override
        public void beforeTask() {
            // The message is chosen before the change: a disabled network shows the activate text,
            // an enabled one the deactivate text.
            String msg = !mWifiItem.isEnabled() ? getString(R.string.activate_guest_wifi) : getString(R.string.inactivate_guest_wifi);
            mLoadingDialog = new TsDialogLoading(getActivity(), msg);
            mLoadingDialog.show();
        }

        @Override
        public void onTaskSuccess(WifiItem finished) {
            // Cleared before the state check so a later flip is not blocked even when the page can
            // no longer be updated.
            mToggleWifiInProgress = false;
            if(!FragmentUtilv4.isFragmentInIncorrectState(WifiItemFragment.this)){
                mLoadingDialog.dismiss();
                mWifiItem.copyValues(finished);
                updateUiToReflectWifiItem();
                // A newly enabled network gets its device list fetched at once; a disabled one
                // already got the placeholder from updateUiToReflectWifiItem.
                if(mWifiItem.isEnabled()){
                    getLanHostsForId(mWifiItem.getId());
                }
            }
        }

        @Override
        public void onTaskError(Exception e, int statusCode) {
            mToggleWifiInProgress = false;
            if(!FragmentUtilv4.isFragmentInIncorrectState(WifiItemFragment.this)) {
                mLoadingDialog.dismiss();
                // mWifiItem still holds the old state, so this moves the switch back to it; the
                // guard flag keeps that from starting another toggle.
                updateToggleToCorrectWifiState();
                showFailedSaveDialog();
            }
        }
    }
    private class GetLanHostsCallback implements TaskListener<List<ConnectorItem>>{
        @Override
        public void beforeTask() {
            mHostLoader.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTaskSuccess(List<ConnectorItem> obj) {
            if(!FragmentUtilv4.isFragmentInIncorrectState(WifiItemFragment.this)){
                mHostLoader.setVisibility(View.GONE);
                // An empty result shows the placeholder rather than an empty layout.
                if(obj.size() != 0){
                    addHosts(obj);
                } else {
                    addEmptyHost();
                }

            }
        }

        @Override
        public void onTaskError(Exception e, int statusCode) {
            if(!FragmentUtilv4.isFragmentInIncorrectState(WifiItemFragment.this)) {
                mHostLoader.setVisibility(View.GONE);
                // A failed fetch hides the loader and shows the placeholder, the same as a network
                // with no devices.
                addEmptyHost();
            }
        }
    }
}
