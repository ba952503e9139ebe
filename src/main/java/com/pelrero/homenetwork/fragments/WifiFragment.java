/*
 * Shows the home or guest Wi-Fi networks as pages of a ViewPager, taking the kind from the
 * fragment arguments. createInstance stores the kind as a string, and onCreateView parses it back
 * before building the view. onStart, getActionBarTitle and populateAdapter then read the kind to
 * choose the screen name, the title, and whether the connected frequency is shown. Each onResume
 * runs GetWifisTask and then either reports an error or filters the result to this kind. The
 * filtered list fills the pager adapter, which is kept when the view is rebuilt.
 */
package com.pelrero.homenetwork.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.BaseTask;
import com.pelrero.homenetwork.tasks.GetWifisTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.AppUtil;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.utils.TrackerListener;
import com.pelrero.homenetwork.utils.WifiHelper;
import com.pelrero.homenetwork.view.TsDialogLoading;
import com.pelrero.homenetwork.view.TsDialogSimple;
import com.pelrero.homenetwork.view.ViewPagerHeader;
import com.pelrero.homenetwork.view.WifiPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiFragment extends AppFragment implements TrackerListener {
    private static final String TAG = WifiFragment.class.getSimpleName();
    /**
     * Bundle key under which createInstance stores the network kind.
     */
    private static final String NETWORK_KIND = "NetworkKind";
    private Wifis.NetworkKind mNetworkKind;
    private ViewPager mViewPager;
    private WifiPagerAdapter mAdapter;
    private ViewPagerHeader mViewPagerHeader;
    private TsDialogLoading mLoadingDialog;
    private WifiHelper mWifiHelper;
    
    private TextView mConnectedText;
    private LinearLayout mPagerHeader;


    public static WifiFragment createInstance(Wifis.NetworkKind networkKind) {
        Bundle bundle = new Bundle();
        // Stored as a string; extractArguments turns it back into a kind with
        // Wifis.NetworkKind.fromString.
        bundle.putString(NETWORK_KIND, networkKind.toString());
        WifiFragment wifi = new WifiFragment();
        wifi.setArguments(bundle);
        return wifi;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        
        FragmentActivity activity = (FragmentActivity)getActivity();
        // Built once per fragment instance with an empty list and this as its TrackerListener;
        // each new view attaches this same adapter.
        mAdapter = new WifiPagerAdapter(activity.getSupportFragmentManager(), new ArrayList<>(), this);

        mWifiHelper = new WifiHelper(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs before the view is built, since later lifecycle calls read mNetworkKind.
        extractArguments();

        View v = inflater.inflate(R.layout.frag_viewpager, container, false);

        mViewPager = (ViewPager)v.findViewById(R.id.frag_pager_viewpager);
        mViewPager.setAdapter(mAdapter);
        mConnectedText = (TextView)v.findViewById(R.id.frag_pager_connected_text);
        mConnectedText.setVisibility(View.GONE);
        mPagerHeader = (LinearLayout)v.findViewById(R.id.frag_pager_header);
        mViewPagerHeader = new ViewPagerHeader(mAdapter, mViewPager, mPagerHeader);


        mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.loading_data));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pages live in the activity's support fragment manager, not in this fragment, so
        // they are removed with the pager; it builds them again with the next view.
        mViewPager.setAdapter(null);
    }

    private void extractArguments() {
        mNetworkKind = Wifis.NetworkKind.fromString(getArguments().getString(NETWORK_KIND, ""));
        Log.d(TAG, "networkKind: " + mNetworkKind);
    }
    
	@Override
	public void onStart(){
		super.onStart();
		
        String screen = "guestWifi";
        // Every kind other than HOME is reported as guestWifi.
        if (mNetworkKind == Wifis.NetworkKind.HOME) {
        	screen = "wifi";
        }
		
		sendScreenView(screen);
	}

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so the pages reload each time the fragment comes back to the
        // foreground.
        new GetWifisTask(getActivity().getApplicationContext(), new TaskListener<Wifis>() {
            @Override
            public void beforeTask() {
                mLoadingDialog.show();
            }

            @Override
            public void onTaskSuccess(Wifis wifis) {
                // The task can finish after the fragment has left the screen, so the dialog and
                // views are only touched if FragmentUtil's check passes.
                if(!FragmentUtil.isFragmentInIncorrectState(WifiFragment.this)){
                    mLoadingDialog.dismiss();
                    // An empty result is shown as a load-failure dialog instead of as empty pages.
                    if (wifis.isEmpty()) {
                        TsDialogSimple dialog = new TsDialogSimple(getActivity(), getString(R.string.general_error_title),
                                null, getString(R.string.ok), getString(R.string.wifi_load_failed_msg));
                        dialog.show();
                    } else {
                        // Only networks of this fragment's kind reach the adapter.
                        populateAdapter(wifis.getWifisOfType(mNetworkKind));
                    }

                }
            }

            @Override
            public void onTaskError(Exception e, int errorCode) {
                if(!FragmentUtil.isFragmentInIncorrectState(WifiFragment.this)){
                    mLoadingDialog.dismiss();
                    Activity activity = getActivity();

                    // ERROR_NEGATIVE shows the router error dialog and ERROR_WIZARD opens the
                    // wizard; any other code only closes the loading dialog.
                    switch(errorCode){
                    case BaseTask.ERROR_NEGATIVE:
						AppUtil.displayRouterExceptionDialog(activity);
                    	break;
					case BaseTask.ERROR_WIZARD:
						Intent intent = AppUtil.getWizardIntent(activity);
						startActivity(intent);
						break;
                    }
                }
            }
        }).execute();
    }

    @Override
    protected String getActionBarTitle() {
        // mNetworkKind is set in onCreateView, so the title depends on the arguments having been
        // read by then.
        return mNetworkKind == Wifis.NetworkKind.HOME ? getString(R.string.title_wifi) : getString(R.string.title_guest_wifi);
    }

    private void populateAdapter(List<WifiItem> wifiItems) {
        Log.d(TAG, "populating mAdapter, size: " + wifiItems.size());
        mAdapter.setData(wifiItems);


        // Reset on each load, so text left from an earlier load does not stay when this load
        // should hide it.
        mConnectedText.setVisibility(View.GONE);

        // A single network hides the header. With more than one, a HOME fragment also shows the
        // connected frequency if WifiHelper reports one; guest pages never show it.
        if(wifiItems.size() == 1){            
            mPagerHeader.setVisibility(View.GONE);
        }else{
            mPagerHeader.setVisibility(View.VISIBLE);

            if(mNetworkKind == Wifis.NetworkKind.HOME){
                Wifis.Frequency connected = mWifiHelper.getConnectedFrequency();
                if (connected != null) {
                    mConnectedText.setVisibility(View.VISIBLE);
                    mConnectedText.setText(String.format(getString(R.string.wifi_connected), connected.toString()));
                }
            }
        }


        // The adapter and the header both learn of the new data before the pager and header are
        // redrawn.
        mAdapter.notifyDataSetChanged();
        mViewPagerHeader.notifyDataSetHasChanged();
        mViewPager.destroyDrawingCache();
        mViewPager.invalidate();
        mPagerHeader.invalidate();
    }

    @Override
    public void trackFunctionEvent(String action, String label) {
        // Events from the pages arrive here and are sent on through the inherited
        // sendFunctionEvent.
        sendFunctionEvent(action, label);
    }
}
