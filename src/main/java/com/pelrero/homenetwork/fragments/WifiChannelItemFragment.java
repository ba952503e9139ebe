/*
 * Shows the Wi-Fi channels for one frequency and lets the user pick a channel or ask for automatic
 * selection. newInstance puts the channel data in the arguments and keeps the two listeners in
 * fields; onCreateView reads the data back and binds it to a list. A tap goes to changeChannel,
 * which either opens ChangeWifiChannelActivity or runs a set task here. Both task outcomes wait on
 * a background thread, then clear the loading state and ask the refresh listener to reload. While
 * a change runs, requestInProgress and the disabled auto button keep a second change from
 * starting.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.activities.ChangeWifiChannelActivity;
import com.pelrero.homenetwork.items.WifiChannel;
import com.pelrero.homenetwork.items.WifiChannels;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.SetWifiChannelAutomaticTask;
import com.pelrero.homenetwork.tasks.SetWifiChannelManualTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtilv4;
import com.pelrero.homenetwork.utils.TrackerListener;
import com.pelrero.homenetwork.utils.WifiHelper;
import com.pelrero.homenetwork.view.TsDialogLoading;

public class WifiChannelItemFragment extends Fragment {
    private static final String TAG = WifiChannelItemFragment.class.getSimpleName();
    /**
     * Stands for automatic selection in changeChannel and setWifiInOtherActivity, in place of a
     * real channel number.
     */
    private static final int NO_CHANNEL = -1;
    /**
     * Milliseconds to wait after a set task ends before reloading: 7500 is 7.5 seconds.
     */
    private static final long SLEEP_TIME = 7500;
    private WifiChannels mChannels;
    private WifiHelper mWifiHelper;

    private TsDialogLoading mLoadingDialog;

    /**
     * Created with the fragment, so it posts to the Looper of the thread that built it;
     * updateDataOnCallbackComplete uses it to leave its worker thread.
     */
    private Handler mHandler = new Handler();

    protected WifiChannelAdapter mAdapter;
    protected ListView mChannelsList;
    protected Button mAutoBtn;

    private TrackerListener mTrackerListener;
    private WifiChannelRefreshListener mChannelRefreshListener;

    /**
     * Set from a task's beforeTask until the delayed reload ends; row taps are ignored while it is
     * true.
     */
    private boolean requestInProgress = false;

    public static WifiChannelItemFragment newInstance(WifiChannels channels, TrackerListener trackerListener, WifiChannelRefreshListener channelListener) {
        Bundle bundle = new Bundle();
        // Only the channel data goes into the arguments bundle; the two listeners are kept as
        // plain fields.
        channels.encodeToBundle(bundle);

        WifiChannelItemFragment frag = new WifiChannelItemFragment();
        frag.setArguments(bundle);

        frag.mTrackerListener = trackerListener;
        frag.mChannelRefreshListener = channelListener;


        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Has to run first, because the adapter and the auto button listener both read mChannels.
        extractArguments();

        mWifiHelper = new WifiHelper(getActivity().getApplicationContext());

        mAdapter = new WifiChannelAdapter(getActivity().getApplicationContext(), mChannels);

        View v = inflater.inflate(R.layout.page_wifi_channels, container, false);
        mChannelsList = (ListView)v.findViewById(R.id.page_wifichannels_list);
        mChannelsList.setAdapter(mAdapter);
        mAutoBtn = (Button)v.findViewById(R.id.page_wifichannels_auto);
        mAutoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The auto button asks for NO_CHANNEL on this page's frequency, which selects the
                // automatic path.
                changeChannel(mChannels.getFrequency(), NO_CHANNEL);
            }
        });
        
        mLoadingDialog = new TsDialogLoading(getActivity(), getString(R.string.wifi_channels_updating));
        // Puts the page in its idle state: requestInProgress is false and the auto button is
        // enabled.
        setLoadingState(false);

        return v;
    }

    private void extractArguments() {
        Bundle arg = this.getArguments();
        mChannels = WifiChannels.fromBundle(arg);
    }

    /**
     * Lists the channel numbers from WifiChannels and marks the selected channel as chosen either
     * automatically or by hand.
     */
    public class WifiChannelAdapter extends ArrayAdapter<Integer> {
        Context mContext;
        WifiChannels mChannelsData;

        public WifiChannelAdapter(Context context, WifiChannels data) {
            super(context, R.layout.item_wifi_channel, data.getChannels());
            this.mContext = context;
            this.mChannelsData = data;

            Log.d(TAG, "populating adapter with "+mChannelsData.getChannels().size() + " channels");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            Holder holder;

            // Rows are recycled. A new row looks up its views once and stores them in a Holder
            // tag; a reused row takes them from that tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(R.layout.item_wifi_channel, parent, false);

                holder = new Holder();
                holder.mContainer = (RelativeLayout)row.findViewById(R.id.item_wifi_channel_container);
                holder.mName = (TextView)row.findViewById(R.id.item_channel_wifi_name);
                holder.mIcon = (ImageView)row.findViewById(R.id.item_channel_wifi_icon);
                holder.mInfo = (TextView)row.findViewById(R.id.item_channel_wifi_info);

                row.setTag(holder);
            } else {
                holder = (Holder)row.getTag();
            }

            final int channel = getItem(position);
            holder.mName.setText(String.valueOf(channel));

            // Both branches set visibility, because a recycled row may still show the icon from a
            // channel that was selected before.
            if (mChannelsData.isChannelSelected(channel)) {
                holder.mInfo.setVisibility(View.VISIBLE);
                holder.mIcon.setVisibility(View.VISIBLE);
                if (mChannelsData.isAutoChosen()) {
                    holder.mIcon.setImageResource(R.drawable.ic_check_green);
                    holder.mInfo.setText(R.string.wifi_channel_auto_select);
                } else {
                    holder.mIcon.setImageResource(R.drawable.ic_status_ok);
                    holder.mInfo.setText(R.string.wifi_channel_manual_select);
                }
            } else {
                holder.mIcon.setVisibility(View.GONE);
                holder.mInfo.setVisibility(View.GONE);
            }

            // The listener is set again on each bind, so it holds this row's channel. For example,
            // a row showing 6 calls changeChannel with 6.
            holder.mContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!requestInProgress){
                        changeChannel(mChannels.getFrequency(), channel);
                    }
                }
            });
            return row;
        }

        private class Holder {
            RelativeLayout mContainer;
            TextView mName;
            ImageView mIcon;
            TextView mInfo;
        }
    }

    private void changeChannel(Wifis.Frequency frequency, int channel) {
        // When WifiHelper reports a match for this page's frequency, the change goes to
        // ChangeWifiChannelActivity. Otherwise a task runs here, and NO_CHANNEL picks the
        // automatic task.
        if (mWifiHelper.sameFrequency(mChannels.getFrequency())) {
            setWifiInOtherActivity(frequency, channel);
        } else {
            if (channel == NO_CHANNEL) {
                setWifiAutomaticInFragment();
            } else {
                setWifiManualInFragment(frequency, channel);
            }
        }
    }

    private void setWifiInOtherActivity(Wifis.Frequency frequency, int channel) {
        Intent intent = new Intent(getActivity().getApplicationContext(), ChangeWifiChannelActivity.class);
        // The frequency is sent as its string form. wifi_channel is added only for a specific
        // channel, so an intent without it means automatic. Picking 11 is logged with the label
        // specificChannel11.
        intent.putExtra("frequency", frequency.toString());
        if (channel != NO_CHANNEL) {
            intent.putExtra("wifi_channel", channel);
        }
        if (mTrackerListener != null) {
            if (channel == NO_CHANNEL) {
                mTrackerListener.trackFunctionEvent("setWifiChannel", "searchForChannel");
            } else {
                mTrackerListener.trackFunctionEvent("setWifiChannel", "specificChannel" + channel);
            }
        }
        startActivity(intent);
    }

    private void setWifiAutomaticInFragment() {
        new SetWifiChannelAutomaticTask(getActivity().getApplicationContext(), mChannels.getFrequency(), new TaskListener<Boolean>() {

            @Override
            public void beforeTask() {
                setLoadingState(true);
            }

            @Override
            public void onTaskSuccess(Boolean obj) {
                // Success and error both lead to the same delayed reload, so the list shows the
                // router's state either way.
                updateDataOnCallbackComplete();
            }

            @Override
            public void onTaskError(Exception e, int errorCode) {
                updateDataOnCallbackComplete();
            }
        }).execute();
    }

    private void setWifiManualInFragment(Wifis.Frequency frequency, int channel) {
        new SetWifiChannelManualTask(getActivity().getApplicationContext(), frequency, channel, new TaskListener<WifiChannel>() {

            @Override
            public void beforeTask() {
                setLoadingState(true);
            }

            @Override
            public void onTaskSuccess(WifiChannel obj) {
                updateDataOnCallbackComplete();
            }

            @Override
            public void onTaskError(Exception e, int errorCode) {
                updateDataOnCallbackComplete();
            }
        }).execute();
    }

    private void updateDataOnCallbackComplete() {
        // The wait runs on a new thread so the UI thread is not held for SLEEP_TIME.
        new Thread(){
            @Override
            public void run(){
                try {
                    Log.d(TAG, "sleeping to allow the router to run channel processes");
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the reload is still posted.
                    e.printStackTrace();
                }

                mHandler.post(new Runnable(){

                    @Override
                    public void run() {
                        // The fragment may be gone when the wait ends, so the views and the
                        // listener are only touched if the state check passes.
                        if(!FragmentUtilv4.isFragmentInIncorrectState(WifiChannelItemFragment.this)){
                            setLoadingState(false);
                            if (mChannelRefreshListener != null) {
                                // The listener, such as WifiChannelFragment, reloads the channel
                                // data for all pages.
                                mChannelRefreshListener.refreshData();
                            }
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Keeps requestInProgress, the dialog and the auto button in step. Row taps check the flag,
     * while the button is disabled instead.
     */
    private void setLoadingState(boolean loading){
    	requestInProgress = loading;
    	
    	if(loading){
    		mLoadingDialog.show();
    		mAutoBtn.setEnabled(false);
    	}else{
    		mLoadingDialog.dismiss();
    		mAutoBtn.setEnabled(true);
    	}
    }

    /**
     * Implemented by the host, which reloads the channel data after a change.
     */
    public interface WifiChannelRefreshListener {
        void refreshData();
    }
}
