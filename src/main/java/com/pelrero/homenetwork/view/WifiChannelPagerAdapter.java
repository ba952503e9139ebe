package com.pelrero.homenetwork.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelrero.homenetwork.fragments.WifiChannelItemFragment;
import com.pelrero.homenetwork.items.WifiChannels;
import com.pelrero.homenetwork.utils.TrackerListener;

import java.util.List;

/**
 * Provides one page per channel entry, titled by its frequency.
 */
public class WifiChannelPagerAdapter extends FragmentStatePagerAdapter {

	private List<WifiChannels> mWifiChannelsItems;
	private TrackerListener mListener;
	private WifiChannelItemFragment.WifiChannelRefreshListener mRefreshListener;

	/**
	 * Constructor for WifiChannelPagerAdapter
	 * @param fm {@link android.support.v4.app.FragmentManager} fm for {@link com.pelrero.homenetwork.fragments.WifiChannelItemFragment} WifiChannelItemFragment.
	 * @param wifiItems {@link com.pelrero.homenetwork.items.WifiChannels} List of the wifi channels.
	 * @param listener {@link com.pelrero.homenetwork.utils.TrackerListener} Listener of the tracker.
	 * @param refreshListener {@link com.pelrero.homenetwork.fragments.WifiChannelItemFragment.WifiChannelRefreshListener} Refresh listener passed to the fragments.
	 */
	public WifiChannelPagerAdapter(FragmentManager fm,
			List<WifiChannels> wifiItems, TrackerListener listener,
			WifiChannelItemFragment.WifiChannelRefreshListener refreshListener) {
		super(fm);
		mWifiChannelsItems = wifiItems;
		mListener = listener;
		mRefreshListener = refreshListener;
	}

	/**
	 * Sets data of the List of the wifi channels.
	 * @param wifiItems {@link com.pelrero.homenetwork.items.WifiChannels} List of the wifi channels.
	 */
	public void setData(List<WifiChannels> wifiItems) {
		// Only the reference is swapped. The pager sees the new list after notifyDataSetChanged.
		mWifiChannelsItems = wifiItems;
	}

	@Override
	public Fragment getItem(int position) {
		return WifiChannelItemFragment.newInstance(mWifiChannelsItems.get(position), mListener, mRefreshListener);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
		// so fragments never show entries from a replaced list.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// An empty list gives no pages. A null list throws.
		return mWifiChannelsItems.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A frequency whose toString is "5" gives the title "5 GHz".
		return mWifiChannelsItems.get(position).getFrequency().toString()
				+ " GHz";
	}

}
