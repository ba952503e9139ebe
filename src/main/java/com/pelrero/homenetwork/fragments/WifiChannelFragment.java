/*
 * Shows the router's Wi-Fi channel lists as pages of a ViewPager, one page per WifiChannels entry.
 * The pager adapter is built once in onCreate and kept when the view is rebuilt; onCreateView
 * attaches it to a new pager and header. Each onResume calls refreshData, which runs
 * GetWifiChannelsTask and passes the returned list to populateAdapter. The fragment is passed to
 * the adapter as both its tracking listener and its refresh listener, so pages can log events
 * through it and ask it to reload.
 */
package com.pelrero.homenetwork.fragments;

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
import com.pelrero.homenetwork.items.WifiChannels;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.GetWifiChannelsTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;
import com.pelrero.homenetwork.utils.TrackerListener;
import com.pelrero.homenetwork.utils.WifiHelper;
import com.pelrero.homenetwork.view.TsDialogLoading;
import com.pelrero.homenetwork.view.ViewPagerHeader;
import com.pelrero.homenetwork.view.WifiChannelPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiChannelFragment extends AppFragment implements TrackerListener, WifiChannelItemFragment.WifiChannelRefreshListener {
    private static final String TAG = WifiChannelFragment.class.getSimpleName();

    private TsDialogLoading mLoadingDialog;

    private WifiHelper mWifiHelper;

    private ViewPager mViewPager;
    private WifiChannelPagerAdapter mAdapter;
    private ViewPagerHeader mViewPagerHeader;
    private LinearLayout mPagerHeader;

    private TextView mConnectedText;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        FragmentActivity activity = (FragmentActivity)getActivity();
        // Starts with an empty list that populateAdapter fills later; the first this is the
        // TrackerListener, the second the WifiChannelRefreshListener.
        mAdapter = new WifiChannelPagerAdapter(activity.getSupportFragmentManager(), new ArrayList<>(), this, this);

        mWifiHelper = new WifiHelper(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_viewpager, container, false);

        mViewPager = (ViewPager)v.findViewById(R.id.frag_pager_viewpager);
        mViewPager.setAdapter(mAdapter);

        mPagerHeader = (LinearLayout)v.findViewById(R.id.frag_pager_header);
        // The header is tied to this adapter and this pager, so it is created again with each new
        // view, after the pager has its adapter.
        mViewPagerHeader = new ViewPagerHeader(mAdapter, mViewPager, mPagerHeader);
        mConnectedText = (TextView)v.findViewById(R.id.frag_pager_connected_text);

        // Stays hidden unless populateAdapter finds more than one list and a connected frequency.
        mConnectedText.setVisibility(View.GONE);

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

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_wifi_channel);
    }
    
    @Override
    public void onStart(){
    	Log.d(TAG, "onStart()");
		super.onStart();
		sendScreenView("wifiChannel");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
		Log.d(TAG, "onResume()");
    	// Reloads on every resume, so coming back from ChangeWifiChannelActivity shows the current
    	// channels.
    	refreshData();
    }

	@Override
	public void refreshData() {
		// The callbacks use the dialog and the views, so no load starts when FragmentUtil reports
		// an incorrect state.
		if(!FragmentUtil.isFragmentInIncorrectState(this)){ 		
	        new GetWifiChannelsTask(getActivity().getApplicationContext(), new TaskListener<List<WifiChannels>>(){

	            @Override
	            public void beforeTask() {
	                mLoadingDialog.show();
	            }

	            @Override
	            public void onTaskSuccess(List<WifiChannels> obj) {
					// The result can arrive after the fragment has left the screen, so the views
					// are only touched if the check still passes.
					if(!FragmentUtil.isFragmentInIncorrectState(WifiChannelFragment.this)){
	                mLoadingDialog.dismiss();
	                populateAdapter(obj);
					}
	            }

	            @Override
	            public void onTaskError(Exception e, int errorCode) {
					if(!FragmentUtil.isFragmentInIncorrectState(WifiChannelFragment.this)){
	                // On failure only the dialog closes; the pages keep the data they last had.
	                mLoadingDialog.dismiss();
					}
	            }
	        }).execute();
		}
	}
	
    private void populateAdapter(List<WifiChannels> wifiItems) {
        Log.d(TAG, "populating adapter, size: " + wifiItems.size());
        mAdapter.setData(wifiItems);


        // With one list there is nothing to switch between, so the header is hidden. With two or
        // more the header shows, and the text names the connected frequency if WifiHelper reports
        // one.
        if(wifiItems.size() == 1){            
            mPagerHeader.setVisibility(View.GONE);
        }else{
            mPagerHeader.setVisibility(View.VISIBLE);

            Wifis.Frequency connected = mWifiHelper.getConnectedFrequency();
            if (connected != null) {
                mConnectedText.setVisibility(View.VISIBLE);
                mConnectedText.setText(String.format(getString(R.string.wifi_connected), connected.toString()));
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
        // Pages report their events here, and the inherited sendFunctionEvent sends them on.
        sendFunctionEvent(action, label);
    }
}
