/*
 * Shared helpers for the bridge activation and deactivation screens: a result dialog whose OK
 * button pops a given number of back-stack entries, and a launcher for BridgeHomewareActivity.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.content.Intent;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.BridgeHomewareActivity;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogSimple;

public abstract class BridgeBaseFragment extends AppFragment {

    /**
     * Pop counts for the result dialog: deactivation pops one entry and activation pops two.
     */
    protected static final int DEACTVATE_FRAGMENTS = 1;
    protected static final int ACTVATE_FRAGMENTS = 2;

    protected void onTaskCompleteShowDialog(final String msg, final int popAmount) {
        // Skips the dialog entirely when FragmentUtil reports the fragment is in an incorrect
        // state.
        if (FragmentUtil.isFragmentInIncorrectState(this)) return;
        final TsDialogSimple dialog = new TsDialogSimple(getActivity(), msg, null, getString(R.string.ok), "");
        dialog.setCallback(new TsDialog.DialogCallBack() {

            @Override
            public void onNegativeBtnClick() {

            }

            @Override
            public void onPositiveBtnClick() {
                dialog.dismiss();
                // Pops popAmount entries one at a time; with ACTVATE_FRAGMENTS the loop runs
                // twice.
                for (int i = 0; i < popAmount; i++) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        dialog.show();

    }

    protected void startBridgeActivity(boolean enabled) {
        Context context = getActivity();
        Intent intent = new Intent(context, BridgeHomewareActivity.class);
        // The requested state travels as the boolean extra "enableBridge".
        intent.putExtra("enableBridge", enabled);
        context.startActivity(intent);
    }

}
