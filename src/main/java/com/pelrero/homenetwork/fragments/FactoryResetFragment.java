/*
 * Factory reset screen whose button opens a confirmation dialog. Cancel only closes the dialog,
 * while the confirm button closes it and launches FactoryResetActivity. Showing the dialog is
 * logged as its own screen view, separate from the screen view this fragment sends on start.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.FactoryResetActivity;
import com.pelrero.homenetwork.view.TsDialog;
import com.pelrero.homenetwork.view.TsDialogSimple;

public class FactoryResetFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.frag_factory_reset, container, false);

        setupResetBtn(v);

        return v;

    }

    private void setupResetBtn(View v) {
        View btn = v.findViewById(R.id.factory_reset_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged on every button press, just before the dialog is built and shown.
                sendScreenView("factoryResetDialog");
                final TsDialogSimple dialog = new TsDialogSimple(getActivity(), getString(R.string.factory_reset_dialog_title), getString(R.string.cancel), getString(R.string.factory_reset),
                        getString(R.string.factory_reset_dialog_message));
                dialog.setCallback(new TsDialog.DialogCallBack() {

                    @Override
                    public void onNegativeBtnClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClick() {
                        // Dismissed first, then the reset activity is started on top of this
                        // screen.
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), FactoryResetActivity.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected String getActionBarTitle() {
        // The title reuses the same string as the dialog's confirm button.
        return getString(R.string.factory_reset);
    }

    @Override
    public void onStart() {
        super.onStart();

        sendScreenView("factoryReset");
    }
}
