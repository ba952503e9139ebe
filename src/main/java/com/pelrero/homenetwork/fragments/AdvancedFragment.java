/*
 * Builds the advanced-settings menu of four rows (Wi-Fi channel, port forwarding, bridge router,
 * factory reset), each opening another fragment when tapped, and keeps the status text of the
 * Wi-Fi channel and bridge rows current. On each resume it fetches the Wi-Fi channels once, then
 * chains into a services fetch. The services listener reposts itself through the handler every 20
 * seconds while isOpened is true. The bridge row's tap target depends on the last ServiceItem the
 * poll delivered, so taps do nothing until the first services result arrives. Pausing or stopping
 * clears isOpened and drops any pending poll.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ServiceItem;
import com.pelrero.homenetwork.items.ServiceItem.State;
import com.pelrero.homenetwork.items.Services;
import com.pelrero.homenetwork.items.WifiChannels;
import com.pelrero.homenetwork.tasks.GetServicesTask;
import com.pelrero.homenetwork.tasks.GetWifiChannelsTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;

import java.util.List;

public class AdvancedFragment extends AppFragment {

    public static final String TAG = AdvancedFragment.class.getSimpleName();

    /**
     * Kept as fields, unlike the other two rows, because task callbacks later rewrite their status
     * text.
     */
    private AdvancedMenuView mBridge;
    private AdvancedMenuView mWifiChannel;
    /**
     * Last bridge service from a successful poll; it stays null until then, and the bridge row
     * ignores taps while it is null.
     */
    private ServiceItem mBridgeService = null;
    /**
     * Set in beforeTask and cleared on a result, so the runnable never starts a second services
     * fetch while one is in flight.
     */
    private boolean mServiceTaskRunning = false;
    /**
     * True only between onResume and onPause or onStop; callbacks check it so a result arriving
     * after the screen is left schedules no further fetch.
     */
    private boolean isOpened = false;

    private Handler handler = new Handler();

    /**
     * Poll step that the services listener posts 20000 ms after each result; it skips the fetch if
     * one is still running.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (!mServiceTaskRunning) {
                new GetServicesTask(getActivity().getApplicationContext(), new ServiceTaskListener()).execute();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frag_with_scroll_container, container, false);

        final LinearLayout parent = (LinearLayout) v.findViewById(R.id.frag_scroll_container);

        mWifiChannel = new AdvancedMenuView(getActivity(), R.drawable.ic_advanced_wifichannel, getString(R.string.title_wifi_channel), "", getString(R.string.wifi_channel_info));
        LinearLayout wifiView = mWifiChannel.inflate(new AdvancedMenuClick() {
            @Override
            public void onClick() {
                navigateToFragment(new WifiChannelFragment());
            }
        });
        parent.addView(wifiView);

        AdvancedMenuView portForward = new AdvancedMenuView(getActivity(), R.drawable.ic_advanced_portforward, getString(R.string.title_port_forward), "", getString(R.string.port_forward_info));
        LinearLayout portForwardView = portForward.inflate(new AdvancedMenuClick() {
            @Override
            public void onClick() {
                navigateToFragment(new PortForwardFragment());
            }
        });
        parent.addView(portForwardView);


        mBridge = new AdvancedMenuView(getActivity(), R.drawable.ic_advanced_bridgerouter, getString(R.string.title_bridge_router), "", getString(R.string.bridge_router_info));
        LinearLayout bridgeView = mBridge.inflate(new AdvancedMenuClick() {
            @Override
            public void onClick() {
                // OK or ENABLING counts as on and opens the deactivate screen; NOT_OK, DISABLED,
                // DISABLING and any other state open the activation confirmation.
                if (mBridgeService != null) {
                    if (mBridgeService.getState() == ServiceItem.State.OK || mBridgeService.getState() == ServiceItem.State.ENABLING) {
                        navigateToFragment(new BridgeDeactivateFragment());
                    } else {
                        navigateToFragment(new BridgeActivateConfirmFragment());
                    }
                }
            }
        });
        parent.addView(bridgeView);

        AdvancedMenuView reset = new AdvancedMenuView(getActivity(), R.drawable.ic_advanced_reset, getString(R.string.title_factory_reset_action), "", getString(R.string.factory_reset_info));
        LinearLayout resetView = reset.inflate(new AdvancedMenuClick() {
            @Override
            public void onClick() {
                navigateToFragment(new FactoryResetFragment());
            }
        });
        parent.addView(resetView);

        return v;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_advanced);
    }


    @Override
    public void onStart() {
        super.onStart();

        sendScreenView("advanced");

    }


    @Override
    public void onResume() {
        super.onResume();
        isOpened = true;
        // Starts the refresh chain: the Wi-Fi listener launches the services fetch on success or
        // error, and that fetch then reschedules itself.
        new GetWifiChannelsTask(getActivity().getApplicationContext(), new WifiChannelTaskListener()).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        isOpened = false;
        // Removes any queued poll; a fetch already running still reaches its listener, where the
        // false isOpened stops the reschedule.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        isOpened = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps the state to a label: OK gives on, NOT_OK or DISABLED gives off, and DISABLING and
     * ENABLING get their own labels; any other state leaves the label empty. The item is also
     * stored for the row's tap handler.
     */
    private void updateBridgeData(ServiceItem bridge) {
        String status = "";
        if (bridge.getState() == State.OK) {
            status = getString(R.string.on);
        } else if (bridge.getState() == State.NOT_OK || bridge.getState() == State.DISABLED) {
            status = getString(R.string.off);
        } else if (bridge.getState() == State.DISABLING) {
            status = getString(R.string.state_disabling);
        } else if (bridge.getState() == State.ENABLING) {
            status = getString(R.string.state_enabling);
        }
        mBridgeService = bridge;
        mBridge.updateStatus(status);
    }


    private class ServiceTaskListener implements TaskListener<Services> {

        @Override
        public void beforeTask() {
            mServiceTaskRunning = true;
        }

        @Override
        public void onTaskSuccess(Services obj) {
            // Returns before clearing mServiceTaskRunning when FragmentUtil reports an incorrect
            // state, so polling on this instance stops there.
            if (FragmentUtil.isFragmentInIncorrectState(AdvancedFragment.this)) return;
            mServiceTaskRunning = false;
            if (isOpened) {
                handler.postDelayed(runnable, 20000);
            }
            updateBridgeData(obj.getBridgeService());

        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            // On failure the poll is still rescheduled, but the bridge row keeps its previous
            // status text.
            if (FragmentUtil.isFragmentInIncorrectState(AdvancedFragment.this)) return;
            mServiceTaskRunning = false;
            if (isOpened) {
                handler.postDelayed(runnable, 20000);
            }
        }

    }

    private class WifiChannelTaskListener implements TaskListener<List<WifiChannels>> {

        @Override
        public void beforeTask() {
        }

        @Override
        public void onTaskSuccess(List<WifiChannels> obj) {
            if (FragmentUtil.isFragmentInIncorrectState(AdvancedFragment.this)) return;
            // Joins each channel's selected value with " | ", so channels 6 and 36 show as "6 |
            // 36". An empty list gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < obj.size(); i++) {
                sb.append(String.valueOf(obj.get(i).getSelectedChannel()));
                if (i != obj.size() - 1) {
                    sb.append(" | ");
                }
            }
            mWifiChannel.updateStatus(sb.toString());
            // The services fetch runs after the Wi-Fi fetch rather than alongside it, whether or
            // not the Wi-Fi fetch succeeded.
            if (isOpened) {
                new GetServicesTask(getActivity().getApplicationContext(), new ServiceTaskListener()).execute();
            }
        }

        @Override
        public void onTaskError(Exception e, int errorCode) {
            if (FragmentUtil.isFragmentInIncorrectState(AdvancedFragment.this)) return;
            if (isOpened) {
                new GetServicesTask(getActivity().getApplicationContext(), new ServiceTaskListener()).execute();
            }
        }

    }

    /**
     * Builds one menu row from an icon, title, status and description, and keeps the status
     * TextView so updateStatus can change it later.
     */
    private class AdvancedMenuView {

        private Context mContext;
        private int mIcon;
        private String mTitle;
        private TextView mStatusText;
        private String mStatus;
        private String mDesc;

        public AdvancedMenuView(Context context, int icon, String text, String status, String desc) {
            mContext = context;
            mIcon = icon;
            mTitle = text;
            mStatus = status;
            mDesc = desc;
        }

        /**
         * Only valid after inflate, which sets mStatusText; the value is also kept in mStatus so a
         * later inflate shows it.
         */
        public void updateStatus(String status) {
            mStatus = status;
            mStatusText.setText(status);
        }

        public LinearLayout inflate(final AdvancedMenuClick callback) {
            // Inflated without a parent; the caller adds the returned view to the container.
            LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_advanced, null, false);

            ImageView icon = (ImageView) v.findViewById(R.id.item_adv_icon);
            icon.setBackgroundResource(mIcon);

            TextView title = (TextView) v.findViewById(R.id.item_adv_title);
            title.setText(mTitle);

            mStatusText = (TextView) v.findViewById(R.id.item_adv_status);
            mStatusText.setText(mStatus);

            TextView info = (TextView) v.findViewById(R.id.item_adv_info);
            info.setText(mDesc);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.onClick();
                }
            });
            return v;
        }
    }

    /**
     * Tap callback passed to inflate; each row supplies its own navigation.
     */
    private interface AdvancedMenuClick {
        void onClick();
    }


}
