package com.pelrero.homenetwork.items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that contains a specific type of {@link WifiItem}, also has a few methods used for parsing
 * JSON response that contains information about {@link Wifis}.
 */
public class Wifis {

	/**
	 * Keeps the JSON array order and may hold several networks of the same kind.
	 */
	private List<WifiItem> mWifis;
	
	/**
	 * Kind of network, HOME network provides full access to internal network, as well as to all other internet
	 * services. GUEST network shall only provide access to other guests and internet services.
	 */
	public enum NetworkKind {
		HOME, GUEST;
		
	    /**
	     * Interprets a string that corresponds to a wifi kind.
	     * 
	     * @param kind Network kind to interpret.
	     * @return Kind that matches string.
	     */
	    public static NetworkKind fromString(String kind) {
	      // Matching ignores case; any other value, e.g. "home" or "", gives HOME.
	      NetworkKind ret = HOME;
	      
	      if(kind.equalsIgnoreCase("guest")) {
	        ret = GUEST;
	      }
	      
	      return ret;
	    }		
	}
	
  /**
   * Frequency of the network, either 2.4 or 5 GHz.
   */
  public enum Frequency {
    TWO_POINT_FOUR, FIVE;
    
    /**
     * Interprets a string that corresponds to a wifi frequency.
     * 
     * @param freq Frequency to interpret.
     * @return Frequency that matches string.
     */
    public static Frequency fromString(String freq) {
      // Only the exact string "5" gives FIVE; "2.4", "5.0" and "" all give TWO_POINT_FOUR.
      Frequency ret = TWO_POINT_FOUR;
      
      if(freq.equals("5")) {
        ret = FIVE;
      }
      
      return ret;
    }
    
    /**
     * Returns a string representation of the current Frequency object. Used when 
     * communicating with the router.
     *
     * @return String representation of the current Frequency object.
     */
    @Override
    public String toString() {
      String ret = null;
      
      // The strings match what fromString reads back, so a round trip keeps the constant.
      switch (this) {
      case TWO_POINT_FOUR:
        ret = "2.4";
        break;
      case FIVE:
        ret = "5";
        break;
      // No constant reaches this branch; it throws only if a constant is added without a case.
      default:
        throw new IllegalArgumentException();
      }
      
      return ret;
    }
  }
	
	/**
	 * Parse JSONArray to a list of {@link WifiItem} objects.
	 * 
	 * @param array JSONArray that contains information about GUEST and HOME WiFis.
	 * @return {@link Wifis} parsed from JSON.
	 * @throws JSONException if it was not possible to parse items from JSON.
	 */
	public static Wifis fromJSON(JSONArray array) throws JSONException {

		Wifis wifis = new Wifis();

		for (int i = 0; i < array.length(); i++) {

			JSONObject restWifi = array.getJSONObject(i);

			// Creating new wifi item.
			WifiItem wifiItem = WifiItem.parseWiFiItem(restWifi);
			// One malformed item makes the whole call throw, so no partly filled Wifis is
			// returned.
			wifis.mWifis.add(wifiItem);
		}

		return wifis;
	}

	/**
	 * Gets Wi-Fi items of the specified kind.
	 * 
	 * @param networkKind Kind of Wi-Fi to return.
	 * @return All Wi-Fis of given kind contained in this Wifis object.
	 */
	public List<WifiItem> getWifisOfType(NetworkKind networkKind) {

		// Returns a new list in stored order, empty when no network of that kind exists.
		List<WifiItem> wifis = new ArrayList<WifiItem>();

		for (WifiItem wifiItem : mWifis) {
			if (wifiItem.getNetworkKind() == networkKind) {
				wifis.add(wifiItem);
			}
		}

		return wifis;
	}

  /**
   * Utility method to determine if there exist any Wifis.
   * 
   * @return True if there are no wifis, false otherwise.
   */
	public boolean isEmpty() {
	  // True for an object built with the constructor that has not been filled by fromJSON.
	  return mWifis.isEmpty();
	}

	/**
	 * Initializes an object of this class with an empty list of {@link WifiItem} objects.
	 */
	public Wifis() {
		mWifis = new ArrayList<WifiItem>();
	}

}
