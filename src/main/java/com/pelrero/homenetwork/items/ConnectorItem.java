package com.pelrero.homenetwork.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains data about a connectable network unit.
 * 
 */
public class ConnectorItem {

	/** Id used for mocked connector item, we can never have such id in device */
	public static final int MOCKED_ITEM_ID = -200;

	/**
	 * Only two kinds exist; parseConnectionType maps any unrecognised string to WIRE.
	 */
	public enum ConnectionType {
		WIRE, WIRELESS;

		/**
		 * @return String representation of the object that can be directly sent to router.
		 */
		@Override
		public String toString() {
			String ret = null;
			switch (this) {
			case WIRE:
				ret = "wire";
				break;
			case WIRELESS:
				ret = "wireless";
				break;
			// No constant reaches this branch; it throws only if a constant is added without its
			// own case.
			default:
				throw new IllegalArgumentException();
			}
			return ret;
		}
	};

	/**
	 * An id equal to MOCKED_ITEM_ID marks a placeholder item rather than a real connector.
	 */
	private final int mId;
	private final ConnectionType mConnection;
	private final String mName;
	private final int mSignalStrength;
	// Distinguish between routers that check for old-wifi.
	private final boolean mOldWifiStandard;

	public ConnectorItem(int id, ConnectionType connection, String name, int signalStrength, boolean oldWifiStandard) {
		mId = id;
		mConnection = connection;
		mName = name;
		mSignalStrength = signalStrength;
		mOldWifiStandard = oldWifiStandard;
	}

	public int getId() {
		return mId;
	}

	public ConnectionType getConnection() {
		return mConnection;
	}

	public String getName() {
		return mName;
	}

	public int getSignalStrength() {
		return mSignalStrength;
	}

	public boolean isOldWifiStandard() {
		return mOldWifiStandard;
	}

	/**
	 * Parses {@link ConnectorItem} from a JSON response.
	 * 
	 * @param response JSONObject that contains information about {@link ConnectorItem}.
	 * @return {@link ConnectorItem} parsed from JSON.
	 * @throws JSONException If it was not possible to parse items from JSON.
	 */
	public static ConnectorItem parseConnectorItem(JSONObject response) throws JSONException {
		// {"id":0, "connection":"wire", "name":"Port1", "signalStrength":0, "oldWifiStandard":false}
		int id = response.getInt("id");
		// Read as raw text and mapped by parseConnectionType, so an unknown value never fails
		// parsing.
		String connection = response.getString("connection");
		String name = response.getString("name");
		int signalStrength = response.getInt("signalStrength");
		// Every key, including oldWifiStandard, is required; a missing key throws JSONException.
		boolean oldWifiStandard = response.getBoolean("oldWifiStandard");

		ConnectorItem connectorItem =
				new ConnectorItem(id, parseConnectionType(connection), name, signalStrength, oldWifiStandard);
		return connectorItem;
	}

	/**
	 * Matching ignores case, so "Wireless" gives WIRELESS; any other text, including "" or "wifi",
	 * gives WIRE.
	 */
	private static ConnectionType parseConnectionType(String connectionType) {
		ConnectionType ret = ConnectionType.WIRE;
		if (connectionType.equalsIgnoreCase("wireless")) {
			ret = ConnectionType.WIRELESS;
		}
		return ret;
	}
}
