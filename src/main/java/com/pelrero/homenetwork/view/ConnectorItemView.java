package com.pelrero.homenetwork.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ConnectorItem;

/**
 * Logic for managing a connector item.
 */
public class ConnectorItemView {

	private final LayoutInflater mLayoutInflater;
	private final ConnectorItem  mConnectorItem;
    private final OnClickCallback mOnClickCallback;

	/**
	 * Standard constructor.
	 * 
	 * @param layoutInflater - the layout inflater used for instantiating view.
	 * @param connectorItem - the data for populating the view.
	 * @param onClickCallback - receives the message shown when the warning icon is clicked.
	 */
    public ConnectorItemView(LayoutInflater layoutInflater, ConnectorItem connectorItem, OnClickCallback onClickCallback) {
        mLayoutInflater = layoutInflater;
        mConnectorItem  = connectorItem;
        mOnClickCallback = onClickCallback;
    }

	/**
	 * Constructs the view with the data injected during instantiation.
	 * 
	 * @return the view
	 */
	public View getView() {
		final View child = mLayoutInflater.inflate(R.layout.item_lans_host, null);
		
        ImageView wifiSignal = (ImageView) child.findViewById(R.id.item_lans_host_icon);
        TextView  wifiName   = (TextView)  child.findViewById(R.id.item_lans_host_text);
        ImageView wifiWarning = (ImageView) child.findViewById(R.id.item_lans_host_warning_icon);
        
        // Items with id MOCKED_ITEM_ID get no signal icon at all; GONE also removes the icon's space, so the
        // name shifts to the start of the row.
        if(mConnectorItem.getId() == ConnectorItem.MOCKED_ITEM_ID) {
            wifiSignal.setVisibility(View.GONE);
        } else {
            // The connected flag is always true here, so a wired item shows the cable icon and
            // never the no-cable one.
            wifiSignal.setImageResource(ConnectorItemView.getSignalDrawable(mConnectorItem.getSignalStrength(),
                    mConnectorItem.getConnection(), true));
        }
        wifiName.setText(mConnectorItem.getName());

        wifiWarning.setVisibility(mConnectorItem.isOldWifiStandard() ? View.VISIBLE : View.GONE);
        
        // The listener is attached even when the icon is hidden, but a GONE view receives no
        // clicks, so the message appears only for old-standard devices.
        wifiWarning.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The callback may be null; the click is then ignored.
                if(mOnClickCallback != null) {
                    mOnClickCallback.showMsg(child.getContext().getString(R.string.slow_device),
                            child.getContext().getString(R.string.slow_device_message));
                }
            }
        });

		return child;
	}

    /**
     * Get drawable for signal.
     * 
     * @param signal - the signal strength
     * @param connectionType
     * @param connected - if device is connected
     * @return the drawable resource id
     */
    public static int getSignalDrawable(int signal, ConnectorItem.ConnectionType connectionType, boolean connected) {
        // This default covers wireless signals of 67 and above. Examples: 0 gives strength 1, 20
        // gives 2, 50 gives 3, 67 or 100 gives 4. Negative values fall into strength 2 through the
        // "< 33" test. Any type other than WIRE, null included, takes the wireless branch.
        int signalImage = R.drawable.ic_wifi_strength_4;
        
        if(connectionType == ConnectorItem.ConnectionType.WIRE) {
            signalImage = connected ? R.drawable.ic_cable : R.drawable.ic_no_cable;
        } else {
            if(signal == 0) {
                signalImage = R.drawable.ic_wifi_strength_1;
            } else if(signal < 33) {
                signalImage = R.drawable.ic_wifi_strength_2;
            } else if(signal < 67) {
                signalImage = R.drawable.ic_wifi_strength_3;
            }
        }

        return signalImage;
    }
    
    public interface OnClickCallback {
        void showMsg(String title, String message);
    }
}
