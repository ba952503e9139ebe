package com.pelrero.homenetwork.items;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WiFi information, contains methods to parse JSON response.
 */
public class WifiItem {

	/**
	 * Lengths are String.length() values: SSID 1 to 32, password 8 to 64, both inclusive.
	 */
	private static final int SSID_HIGH_LIMIT = 32;
	private static final int PASSWORD_LOW_LIMIT = 8;
	private static final int PASSWORD_HIGH_LIMIT = 64;

	/**
	 * Id given to the single network of a legacy response, and to a bundle with no id.
	 */
	public static final int DEFAULT_MAIN_WIFI = 0;
	public static final String ID = "id";
	public static final String SSID = "ssid";
	public static final String ENABLED = "enabled";
	public static final String PASSWORD = "password";
	public static final String NETWORK_KIND = "networkKind";
	public static final String FREQUENCY = "frequency";
	
	/**
	 * Final, so copyValues cannot change kind, frequency or id.
	 */
	private final Wifis.NetworkKind mNetworkKind;
	private final Wifis.Frequency mFrequency;
	
	private final int mId;
	private String mSsid;
	private boolean mEnabled;
	private String mPassword;

	public WifiItem(int id, String ssid, boolean enabled, String password, Wifis.NetworkKind networkKind, Wifis.Frequency frequency) {
	  mId = id;
	  mSsid = ssid;
	  mEnabled = enabled;
	  mPassword = password;
	  mNetworkKind = networkKind;
	  mFrequency = frequency;
	}

	public int getId() {
		return mId;
	}

	public String getSsid() {
		return mSsid;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Sets whether this WifiItem is active or not.
	 * 
	 * @param enabled
	 *          Sets if the wifi is enabled or not.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public String getPassword() {
		return mPassword;
	}
	
	public Wifis.NetworkKind getNetworkKind() {
    return mNetworkKind;
  }
	
  public Wifis.Frequency getFrequency() {
    return mFrequency;
  }

	/**
	 * Validates SSID provided is correct.
	 * 
	 * @param ssid SSID to be validated.
	 * @return {@code true} if provided SSID is valid. {@code false} otherwise.
	 */
	public boolean isSsidValid(String ssid) {

		boolean validateOk = true;

		// For example, a 32-character SSID passes and a 33-character one fails.
		if (ssid == null || ssid.isEmpty() || ssid.length() > SSID_HIGH_LIMIT) {
			// WiFi name can not be empty and has an upper limit of SSID_HIGH_LIMIT characters.
			validateOk = false;
		}

		return validateOk;
	}

	/**
	 * Validates password provided is correct.
	 * 
	 * @param pass Password to be validated.
	 * @return {@code true} if provided Password is valid. {@code false} otherwise.
	 */
	public boolean isPassValid(String pass) {

		boolean validateOk = true;

		// An empty or 7-character password fails; 8 and 64 characters pass, 65 fails.
		if (pass == null || pass.length() < PASSWORD_LOW_LIMIT || pass.length() > PASSWORD_HIGH_LIMIT) {
			// WiFi password has an upper limit of PASSWORD_HIGH_LIMIT and a lower limit of
			// PASSWORD_LOW_LIMIT.
			// We do not check for specific characters.
			validateOk = false;
		}

		return validateOk;
	}

	/**
	 * Validates SSID is different from original SSID.
	 * 
	 * @param ssid SSID to be validated.
	 * @return {@code true} if provided SSID is different from original SSID in WiFi item. {@code false}
	 *         otherwise.
	 */
	public boolean isSsidDifferent(String ssid) {
		// The argument must be non-null. Comparison is case-sensitive, so "Home" differs from
		// "home".
		return !ssid.equals(mSsid);
	}

	/**
	 * Validates password is different from original password.
	 * 
	 * @param pass Password to be validated.
	 * @return {@code true} if provided Password is different from original password in WiFi item.
	 *         {@code false} otherwise.
	 */
	public boolean isPassDifferent(String pass) {
		// The argument must be non-null; this item's own password may be null.
		return !pass.equals(mPassword);
	}

	/**
	 * Copies values of SSID, enabled and password from the specified WifiItem since the other fields
	 * in WiFi item are final.
	 * 
	 * @param wifiItem item to copy values from.
	 */
	public void copyValues(WifiItem wifiItem) {

	  // Only the mutable fields are taken; id, kind and frequency stay as they were.
	  mSsid = wifiItem.mSsid;
	  mEnabled = wifiItem.mEnabled;
	  mPassword = wifiItem.mPassword;

	}

	/**
	 * Parse WiFi info from JSON response.
	 * 
	 * Expected format of the JSON response is: { "id":int, "ssid":"string", "enabled":boolean,
	 * "password":"string", "networkKind":"string"}
	 * 
	 * @param response JSONObject that contains information about WiFi.
	 * @return {@link WifiItem} parsed from JSON.
	 * @throws JSONException if it was not possible to parse items from JSON.
	 */
	public static WifiItem parseWiFiItem(JSONObject response) throws JSONException {

		// {"id":int, "ssid":"string", "enabled":boolean, "password":"string", "networkKind":"string"}
		int id = response.getInt(ID);
		// ssid, enabled and password are required keys; a missing one throws JSONException.
		String ssid = response.getString(SSID);
		boolean enabled = response.getBoolean(ENABLED);
		String password = response.getString(PASSWORD);

		String networkKind = response.getString(NETWORK_KIND);
		// Any kind other than "guest", ignoring case, becomes HOME.
		Wifis.NetworkKind network = Wifis.NetworkKind.fromString(networkKind);
		
		Wifis.Frequency freq = Wifis.Frequency.TWO_POINT_FOUR;
		
		// Legacy responses have no frequency, so they default to 2.4 GHz.
		if(response.has(FREQUENCY)) {
		  String frequency = response.getString(FREQUENCY);
		  freq = Wifis.Frequency.fromString(frequency);
		}
		
		// Create WiFi item and fill it with data from JSON.
		WifiItem wifiItem = new WifiItem(id, ssid, enabled, password, network, freq);

		return wifiItem;
	}
	
	
	/**
	 * Creates a JSON representation of what a Wifi item would look like with the given ssid and password.
	 * 
	 * @param response Router response to put into a valid JSON Wifi item representation.
	 * @return Valid JSON Wifi item representation.
	 * @throws JSONException
	 */
	public static JSONObject fillLegacyResponse(JSONObject response) throws JSONException {

		// The given object is changed in place and returned. Only ssid and password must already
		// be present.
		if (!response.has(SSID)) {
			throw new JSONException("JSON is missing "+ SSID);
		}

		if (!response.has(PASSWORD)) {
			throw new JSONException("JSON is missing "+ PASSWORD);
		}

		// id, enabled and networkKind are overwritten even if the response already had them. No
		// frequency is added, so parsing gives 2.4 GHz.
		response.put(ID, DEFAULT_MAIN_WIFI);
		
		response.put(ENABLED, true);
		response.put(NETWORK_KIND, Wifis.NetworkKind.HOME);
		
		return response;
	}
	
  /**
   * The keys match the JSON keys, so fromBundle reads them back. The kind is stored by enum name,
   * e.g. "GUEST".
   */
  public void encodeToBundle(Bundle bundle) {
    bundle.putInt(ID, mId);
    bundle.putString(SSID, mSsid);
    bundle.putBoolean(ENABLED, mEnabled);
    bundle.putString(PASSWORD, mPassword);
    bundle.putString(NETWORK_KIND, mNetworkKind.toString());
    bundle.putString(FREQUENCY, mFrequency.toString());
  }
  
  public static WifiItem fromBundle(Bundle bundle) {
    
    // Defaults for missing keys: id 0, enabled true, SSID and password "", which fail the validity
    // checks.
    int id = bundle.getInt(ID, DEFAULT_MAIN_WIFI);
    String ssid = bundle.getString(SSID, "");
    boolean enabled = bundle.getBoolean(ENABLED, true);
    String pass = bundle.getString(PASSWORD, "");
    // An empty kind gives HOME and an empty frequency gives 2.4 GHz.
    Wifis.NetworkKind networkKind = Wifis.NetworkKind.fromString(bundle.getString(NETWORK_KIND, ""));
    Wifis.Frequency freq = Wifis.Frequency.fromString(bundle.getString(FREQUENCY, ""));
    
    WifiItem wifiItem = new WifiItem(id, ssid, enabled, pass, networkKind, freq);
    
    return wifiItem;
  }
}
