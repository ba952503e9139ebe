/*
 * Confirmation screen for turning the bridge router on, where the user must type a confirm phrase
 * before the confirm button enables. In legacy mode the button runs SetBridgeEnabledTask with true
 * behind a loading dialog. Whatever the outcome, it then shows a result dialog that pops two
 * back-stack entries. In other modes it hands off to BridgeHomewareActivity with enableBridge set
 * to true. Either way an analytics event is sent when the button is pressed.
 */
package com.pelrero.homenetwork.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.tasks.SetBridgeEnabledTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.view.TsDialogLoading;

public class BridgeActivateEnableFragment extends BridgeBaseFragment {

    private static final String TAG = BridgeActivateEnableFragment.class.getSimpleName();

    private EditText mConfirmEdt;
    private String mConfirmPhrase;
    private Button mConfirmBtn;
    private TsDialogLoading mLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        mLoader = new TsDialogLoading(getActivity(), getString(R.string.bridge_router_activate_action));

        // Read before the setup calls below, since both the typed-text check and the bold message
        // use it.
        mConfirmPhrase = getString(R.string.bridge_confirm_phrase);
        final View v =  inflater.inflate(R.layout.frag_bridge_activate_enable, container, false);

        // The Homeware info text applies only to the non-legacy path, so legacy mode hides it.
        if (_appPrefs.isLegacy()) {
            v.findViewById(R.id.frag_bridge_activate_enable_homeware_info).setVisibility(View.GONE);
        }

        setupEditTextConfirm(v);
        setupConfirmBtn(v);
        setupCancelBtn(v);
        setupConfirmText(v);
        return v;
    }

    private void setupEditTextConfirm(View parent) {
        mConfirmEdt = (EditText) parent.findViewById(R.id.frag_bridge_activate_enable_edit);
        mConfirmEdt.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so deleting a character after a match disables the
                // button again.
                mConfirmBtn.setEnabled(validateWrittenString(s.toString()));
            }
        });
    }

    /**
     * Surrounding spaces and letter case are ignored: if the phrase were "ON", typing " on " would
     * match while "o n" would not.
     */
    private boolean validateWrittenString(String s) {
        String fixed = s.trim();
        return fixed.equalsIgnoreCase(mConfirmPhrase);
    }

    private void setupConfirmBtn(View parent) {
        mConfirmBtn = (Button) parent.findViewById(R.id.frag_bridge_activate_enable_confirm);
        // Starts disabled until the typed text matches the phrase.
        mConfirmBtn.setEnabled(false);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (_appPrefs.isLegacy()) {
                    new SetBridgeEnabledTask(getActivity(), true, new TaskListener<Boolean>() {
                        @Override
                        public void beforeTask() {
                            // Input and button are locked while the task runs, so the request
                            // cannot be sent twice from this screen.
                            mConfirmEdt.setEnabled(false);
                            mConfirmBtn.setEnabled(false);
                            mLoader.show();
                        }

                        @Override
                        public void onTaskSuccess(Boolean obj) {
                            mLoader.dismiss();
                            onTaskCompleteShowDialog(getString(R.string.bridge_router_activated_msg), ACTVATE_FRAGMENTS);
                        }

                        @Override
                        public void onTaskError(Exception e, int errorCode) {
                            mLoader.dismiss();
                            // The error path shows the same message and pops the same two entries
                            // as success.
                            onTaskCompleteShowDialog(getString(R.string.bridge_router_activated_msg), ACTVATE_FRAGMENTS);
                        }
                    }).execute();
                } else {
                    Log.d(TAG, "Start bridge Activity for Homeware ...");
                    startBridgeActivity(true);
                }

                // Sent as soon as the button is pressed, before any task result.
                sendFunctionEvent("bridgeRouter", "activate");

            }
        });
    }

    private void setupCancelBtn(View parent) {
        View btn = parent.findViewById(R.id.frag_bridge_activate_enable_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setupConfirmText(View parent) {
        TextView infoText = (TextView) parent.findViewById(R.id.frag_bridge_activate_enable_confirm_text);

        String fullText =  String.format(getString(R.string.bridge_router_turn_on_msg), mConfirmPhrase);
        SpannableStringBuilder str = new SpannableStringBuilder(fullText);
        // Bolds the first occurrence of the phrase in the formatted message; the format string
        // must contain the placeholder so that indexOf finds it.
        int start = fullText.indexOf(mConfirmPhrase);
        int end = start + mConfirmPhrase.length();
        str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoText.setText(str);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_bridge_router);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        sendScreenView("bridgeRouterActivate");
    }
}
