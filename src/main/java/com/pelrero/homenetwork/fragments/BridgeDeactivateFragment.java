/*
 * Screen for turning the bridge router off with a single button. Legacy mode runs
 * SetBridgeEnabledTask with false behind a loading dialog, then shows a result dialog that pops
 * one back-stack entry. Other modes open BridgeHomewareActivity with enableBridge set to false. An
 * analytics event is sent on each press.
 */
package com.pelrero.homenetwork.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.tasks.SetBridgeEnabledTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.view.TsDialogLoading;

public class BridgeDeactivateFragment extends BridgeBaseFragment {

    private static final String TAG = BridgeDeactivateFragment.class.getSimpleName();

    /**
     * Kept as a field so the task callback can disable it once the request starts.
     */
    protected Button mDeactivateBtn;

    private TsDialogLoading mLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mLoader = new TsDialogLoading(getActivity(), getString(R.string.bridge_router_deactivate_action));
        final View v = inflater.inflate(R.layout.frag_bridge_deactivate, container, false);

        // Legacy mode hides the Homeware info text, which only concerns the other path.
        if (_appPrefs.isLegacy()) {
            v.findViewById(R.id.frag_bridge_deactivate_homeware_info).setVisibility(View.GONE);
        }

        setupDeactivateBtn(v);

        return v;
    }

    private void setupDeactivateBtn(View parent) {
        mDeactivateBtn = (Button) parent.findViewById(R.id.frag_bridge_deactivate_button);
        mDeactivateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (_appPrefs.isLegacy()) {
                     new SetBridgeEnabledTask(getActivity(), false, new TaskListener<Boolean>() {
                        @Override
                        public void beforeTask() {
                            // Stays disabled afterwards; no callback re-enables it, and the
                            // dialog's OK leaves this screen.
                            mDeactivateBtn.setEnabled(false);
                            mLoader.show();
                        }

                        @Override
                        public void onTaskSuccess(Boolean obj) {
                            mLoader.dismiss();
                            onTaskCompleteShowDialog(getString(R.string.bridge_router_deactivated_msg), DEACTVATE_FRAGMENTS);
                        }

                        @Override
                        public void onTaskError(Exception e, int errorCode) {
                            mLoader.dismiss();
                            // Errors show the same deactivated message as success and pop one
                            // entry, returning to the screen that opened this one.
                            onTaskCompleteShowDialog(getString(R.string.bridge_router_deactivated_msg), DEACTVATE_FRAGMENTS);
                        }
                    }).execute();
                } else {
                    Log.d(TAG, "Start bridge Activity for Homeware ...");
                    startBridgeActivity(false);
                }

                // Recorded at tap time, independent of the task outcome.
                sendFunctionEvent("bridgeRouter", "inactivate");
            }
        });
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_bridge_router);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        sendScreenView("bridgeRouterInactivate");
    }

}
