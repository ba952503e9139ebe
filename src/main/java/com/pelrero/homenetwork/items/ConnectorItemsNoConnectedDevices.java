package com.pelrero.homenetwork.items;

import android.content.res.Resources;

import com.pelrero.homenetwork.R;

/**
 * Its id is MOCKED_ITEM_ID, which tells this placeholder apart from real connectors.
 */
public class ConnectorItemsNoConnectedDevices extends ConnectorItem {

	public ConnectorItemsNoConnectedDevices(Resources res) {
		// Placeholder item shown when no devices are connected, with no signal strength.
		super(MOCKED_ITEM_ID, ConnectionType.WIRELESS, res.getString(R.string.no_connected_devices), 0, false);

	}

}
