/*
 * Shows router and app details as a column of title/value rows. Five rows are filled once in
 * onCreateView from _appPrefs and a fixed app version string. The home and guest Wi-Fi rows start
 * blank, and each onResume fills them from GetWifisTask: the home SSID, the guest SSID or the
 * "off" text, or a load-failed message on error. RouterInfoDetail holds each row's title and value
 * and builds its view.
 */
package com.pelrero.homenetwork.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.WifiItem;
import com.pelrero.homenetwork.items.Wifis;
import com.pelrero.homenetwork.tasks.GetWifisTask;
import com.pelrero.homenetwork.tasks.TaskListener;
import com.pelrero.homenetwork.utils.FragmentUtil;

public class RouterInformationFragment extends AppFragment {
    /**
     * Only these two rows change after creation, so they are the only ones kept as fields.
     */
    private RouterInfoDetail mWifiDetail;
    private RouterInfoDetail mGuestWifiDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_with_scroll_container, container, false);

        LinearLayout parent = (LinearLayout) v.findViewById(R.id.frag_scroll_container);

        // temp is reused for the rows that never change, so no reference to them is kept.
        RouterInfoDetail temp = new RouterInfoDetail(getActivity(), getString(R.string.software), _appPrefs.getSoftwareVersion());
        parent.addView(temp.inflate());

        temp = new RouterInfoDetail(getActivity(), getString(R.string.backend_version), _appPrefs.getBackendVersion());
        parent.addView(temp.inflate());

        temp = new RouterInfoDetail(getActivity(), getString(R.string.app_version), getAppVersion());
        parent.addView(temp.inflate());

        temp = new RouterInfoDetail(getActivity(), getString(R.string.serial_number), _appPrefs.getSerialNumber());
        parent.addView(temp.inflate());

        temp = new RouterInfoDetail(getActivity(), getString(R.string.product_name), _appPrefs.getProductName());
        parent.addView(temp.inflate());

        // Starts blank; the Wi-Fi load in onResume fills it in.
        mWifiDetail = new RouterInfoDetail(getActivity(), getString(R.string.wifi_name), "");
        parent.addView(mWifiDetail.inflate());

        mGuestWifiDetail = new RouterInfoDetail(getActivity(), getString(R.string.guest_wifi_name), "");
        parent.addView(mGuestWifiDetail.inflate());

        return v;
    }

    @NonNull
    private String getAppVersion() {
        return "1.0.13(45)";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_information);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendScreenView("routerInfo");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application context is passed, so the task does not hold a reference to the
        // activity.
        new GetWifisTask(getActivity().getApplicationContext(), new TaskListener<Wifis>() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void onTaskSuccess(Wifis wifis) {
                if (!FragmentUtil.isFragmentInIncorrectState(RouterInformationFragment.this)) {
                    // An empty Wifis result leaves both rows unchanged, which on the first load
                    // means blank.
                    if (!wifis.isEmpty()) {
                        mWifiDetail.updateInfo(wifis.getWifisOfType(Wifis.NetworkKind.HOME).get(0).getSsid());

                        WifiItem guestWifi = wifis.getWifisOfType(Wifis.NetworkKind.GUEST).get(0);
                        // The guest row shows the "off" text when the guest item is null or not
                        // enabled.
                        if (null != guestWifi && guestWifi.isEnabled()) {
                            mGuestWifiDetail.updateInfo(guestWifi.getSsid());
                        } else {
                            mGuestWifiDetail.updateInfo(getString(R.string.off));
                        }
                    }
                }
            }

            @Override
            public void onTaskError(Exception e, int errorCode) {
                if (!FragmentUtil.isFragmentInIncorrectState(RouterInformationFragment.this)) {
                    // On error both Wi-Fi rows show the same failure message.
                    mWifiDetail.updateInfo(getString(R.string.wifi_load_failed_msg));
                    mGuestWifiDetail.updateInfo(getString(R.string.wifi_load_failed_msg));
                }
            }
        }).execute();

    }

    /**
     * Pairs a title with a value and builds one row view; the value can be replaced later through
     * updateInfo.
     */
    private class RouterInfoDetail {
        private TextView mInfoText;
        private Context mContext;
        private String mTitle;
        private String mInfo;

        public RouterInfoDetail(Context con, String title, String info) {
            mContext = con;
            mTitle = title;
            mInfo = info;
        }

        /**
         * inflate must have run first, since mInfoText is only assigned there.
         */
        public void updateInfo(String info) {
            mInfo = info;
            mInfoText.setText(mInfo);
        }

        /**
         * Each call builds a new row and rebinds mInfoText to it, so updateInfo writes only to the
         * most recently built row.
         */
        public LinearLayout inflate() {
            LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_router_info, null, false);
            ((TextView) v.findViewById(R.id.item_router_info_title)).setText(mTitle);
            mInfoText = (TextView) v.findViewById(R.id.item_router_info_info);
            mInfoText.setText(mInfo);
            return v;
        }
    }
}
