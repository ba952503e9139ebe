package com.pelrero.homenetwork.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelrero.homenetwork.fragments.WifiItemFragment;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.utils.TrackerListener;

import java.util.List;

public class WifiPagerAdapter extends FragmentStatePagerAdapter {

	private List<WifiItem> mWifiItems;
	private TrackerListener mListener;

	/**
	 * Constructor for WifiPagerAdapter
	 * @param fm {@link android.support.v4.app.FragmentManager} fm for {@link com.pelrero.homenetwork.fragments.WifiItemFragment} WifiItemFragment.
	 * @param wifiItems {@link com.pelrero.homenetwork.items.WifiItem} List of the wifi items.
	 * @param listener {@link com.pelrero.homenetwork.utils.TrackerListener} Listener of the tracker.
	 */
	public WifiPagerAdapter(FragmentManager fm, List<WifiItem> wifiItems, TrackerListener listener) {
		super(fm);
		mWifiItems = wifiItems;
		mListener = listener;
	}
	
	/**
	 * Sets data of the List of the wifi items.
	 * @param wifiItems {@link com.pelrero.homenetwork.items.WifiItem} List of the wifi items.
	 */
	public void setData(List<WifiItem> wifiItems){
		mWifiItems = wifiItems;
	}

	@Override
	public Fragment getItem(int position) {
		// The item count is passed in when the fragment is created. Because every page is
		// recreated after a data change, each fragment gets the new count.
		return WifiItemFragment.newInstance(mWifiItems.get(position), mListener, mWifiItems.size());
	}

	@Override
	public int getItemPosition(Object object) {
		// This forces every page to be rebuilt when notifyDataSetChanged runs after setData.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mWifiItems.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A frequency whose toString is "2.4" gives the title "2.4 GHz".
		return mWifiItems.get(position).getFrequency().toString() + " GHz";
	}

}
