/*
 * Shows the explanation of bridge mode with two buttons. Confirm moves on to
 * BridgeActivateEnableFragment through the base class's navigateToFragment, and cancel pops the
 * top back-stack entry. The action-bar title and the screen-view report come from methods this
 * class overrides.
 */
package com.pelrero.homenetwork.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrero.homenetwork.R;

/**
 * First activation step: tells what bridge mode does before BridgeActivateEnableFragment asks for
 * the confirm phrase. That screen's success pops both entries (ACTVATE_FRAGMENTS).
 */
public class BridgeActivateConfirmFragment extends BridgeBaseFragment {

    private static final String TAG = BridgeActivateConfirmFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the root's layout params apply.
        final View v = inflater.inflate(R.layout.frag_bridge_activate_confirm, container, false);

        v.findViewById(R.id.frag_bridge_activate_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToFragment(new BridgeActivateEnableFragment());
            }
        });
        v.findViewById(R.id.frag_bridge_activate_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is asynchronous: the top entry is popped when the manager next runs
                // its pending transactions.
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_bridge_router);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Sent on each onStart, so coming back to this screen counts as a new view.
        sendScreenView("bridgeRouter");
    }
}
