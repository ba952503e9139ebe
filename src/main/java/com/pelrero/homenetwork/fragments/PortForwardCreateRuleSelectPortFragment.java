/*
 * Lets the user enter a WAN from port, a WAN to port and a LAN port, and pick one of three
 * protocols, then writes them to the temporary store and leaves the screen. When the view is
 * created, saved values are loaded back into the fields and the protocol rows. One text watcher
 * re-parses all three fields on every edit, and the protocol callback updates the selection. Both
 * then recompute the save button's state, so it is enabled only when a protocol is chosen and each
 * field parses to zero or more.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelrero.homenetwork.R;

public class PortForwardCreateRuleSelectPortFragment extends AppFragment {

    /**
     * Shared by all three ProtocolView rows, and also called directly from setDataFromSaved to
     * restore a selection.
     */
    private OnProtocolViewCallback mProtocolViewCallback;
    private Button mSaveBtn;
    private EditText mWanFromEdt;
    private EditText mWanToEdt;
    private EditText mLanEdt;

    private int mWanFrom;
    private int mWanTo;
    private int mLan;
    /**
     * Holds a value from mProcols, or is empty while no protocol is chosen.
     */
    private String mProtocol;

    /**
     * The order must match the indexes 0, 1 and 2 given to the ProtocolView rows, because a row's
     * index is used to look up its protocol here.
     */
    private String[] mProcols = new String[] { "any", "tcp", "udp" };

    /**
     * Sized from mProcols, which is why mProcols is declared first; the entries are filled in
     * onCreateView.
     */
    private ProtocolView[] mProcolViews = new ProtocolView[mProcols.length];

    private static final int INVALID_PORT = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.frag_port_forward_create_select_port, null);

        // One watcher can serve all three fields because it re-reads every field on each change
        // instead of using the edited text.
        TextWatcher watcher = new PortTextWatch();
        mWanFromEdt = (EditText) v.findViewById(R.id.frag_port_forward_create_select_port_wanfrom);
        mWanFromEdt.addTextChangedListener(watcher);
        mWanToEdt = (EditText) v.findViewById(R.id.frag_port_forward_create_select_port_wanto);
        mWanToEdt.addTextChangedListener(watcher);
        mLanEdt = (EditText) v.findViewById(R.id.frag_port_forward_create_select_port_lan);
        mLanEdt.addTextChangedListener(watcher);

        mSaveBtn =( Button ) v.findViewById(R.id.frag_port_forward_create_select_port_ok);
        mSaveBtn.setEnabled(false);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Values are stored as strings of the parsed numbers, so a field typed as "080" is
        		// saved as "80".
        		_appPrefs.saveTempStoreWanFrom(String.valueOf(mWanFrom));
        		_appPrefs.saveTempStoreWanTo(String.valueOf(mWanTo));
        		_appPrefs.saveTempStoreLan(String.valueOf(mLan));
                _appPrefs.saveTempStoreProtocol(mProtocol);
                // Any exception while hiding the keyboard is ignored, for example when nothing has
                // focus and getCurrentFocus returns null, so the save still leaves the screen.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    // Do nothing if problem
                }
        		getActivity().getFragmentManager().popBackStack();
            }
        });

        v.findViewById(R.id.frag_port_forward_create_select_port_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        
        // Created before the rows so that each row captures it, and before setDataFromSaved, which
        // calls it.
        mProtocolViewCallback = new OnProtocolViewCallback();
        View anyContainer = v.findViewById(R.id.frag_port_forward_create_select_port_any_container);
        View anyIcon = v.findViewById(R.id.frag_port_forward_create_select_port_any_selected);
        mProcolViews[0] = new ProtocolView(anyContainer, anyIcon, 0, mProtocolViewCallback);
        
        View tcpContainer = v.findViewById(R.id.frag_port_forward_create_select_port_tcp_container);
        View tcpIcon = v.findViewById(R.id.frag_port_forward_create_select_port_tcp_selected);
        mProcolViews[1] = new ProtocolView(tcpContainer, tcpIcon, 1, mProtocolViewCallback);
        
        View udpContainer = v.findViewById(R.id.frag_port_forward_create_select_port_udp_container);
        View udpIcon = v.findViewById(R.id.frag_port_forward_create_select_port_udp_selected);
        mProcolViews[2] = new ProtocolView(udpContainer, udpIcon, 2, mProtocolViewCallback);

        // Must run last, because it calls the protocol callback, which touches every entry of
        // mProcolViews and mSaveBtn.
        setDataFromSaved();
        return v;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.port);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenView("portForwardAddPort");
    }

    protected void setDataFromSaved() {
        // Read before the field texts are set, because each setText fires the watcher, and the
        // watcher's validateSaveBtn reads mProtocol.
        mProtocol = _appPrefs.getTempStoreProtocol();
        mWanFromEdt.setText(_appPrefs.getTempStoreWanFrom());
        mWanToEdt.setText(_appPrefs.getTempStoreWanTo());
        mLanEdt.setText(_appPrefs.getTempStoreLan());
        // An empty stored protocol leaves every row unselected. A non-empty value not found in
        // mProcols falls back to index 0, "any".
        if(!mProtocol.isEmpty()) {
            int selectedIndex = 0;
            for(int i = 0; i < mProcols.length; i++) {
                if(mProtocol.equals(mProcols[i])) {
                    selectedIndex = i;
                    break;
                }
            }
            mProtocolViewCallback.onClick(selectedIndex);
        }
    }

    private boolean validateSaveBtn() {
        // Zero passes because the check is greater than INVALID_PORT. For example, 80, 90 and 8080
        // with "tcp" pass, while an empty LAN field parses to -1 and fails.
        return !mProtocol.isEmpty() && mWanFrom > INVALID_PORT && mWanTo > INVALID_PORT && mLan > INVALID_PORT;
    }

    private class PortTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mWanFrom = getValueFromString(mWanFromEdt.getText().toString());
            mWanTo = getValueFromString(mWanToEdt.getText().toString());
            mLan = getValueFromString(mLanEdt.getText().toString());
            
            mSaveBtn.setEnabled(validateSaveBtn());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private int getValueFromString(String string) {
            // Stays INVALID_PORT when parseInt throws, as for an empty string or a number beyond
            // int range. "-5" parses to -5 and then fails validateSaveBtn.
            int value = INVALID_PORT;

            try {
                value = Integer.parseInt(string);
            } catch (Exception e) {
                //do nothing
            }
            return value;
        }
    }

    /**
     * A single protocol row: clicking its container reports the row's index to the callback, and
     * the icon shows whether the row is selected.
     */
    private class ProtocolView  {

        private int mIndex;
        private boolean mSelected;
        private View mIcon;

        public ProtocolView(View container, View icon, int index,  final OnClickCallback callback) {
            mIndex = index;
            mSelected = false;
            mIcon = icon;
            
            container.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    callback.onClick(mIndex);
				}
			});
            updateView();
        }
        public void updateView() {
            if(mSelected) {
                mIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the row layout does not shift.
                mIcon.setVisibility(View.INVISIBLE);
            }
        }
        public void setSelected(boolean selected) {
            // Does not refresh the icon; callers must call updateView afterwards.
            mSelected = selected;
        }
    }

    public static interface OnClickCallback {
        public void onClick(int index);
    }

    private class OnProtocolViewCallback implements OnClickCallback {
        @Override
        public void onClick(int index) {
            // Leaves exactly one row selected. Clicking index 2, for example, sets mProtocol to
            // "udp" and hides the other two icons.
            mProtocol = mProcols[index];
            for(int i = 0; i < mProcolViews.length; i++) {
                mProcolViews[i].setSelected(i == index);
                mProcolViews[i].updateView();
            }
            mSaveBtn.setEnabled(validateSaveBtn());
        }
    }
}
