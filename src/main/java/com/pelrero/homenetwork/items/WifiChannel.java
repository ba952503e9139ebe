package com.pelrero.homenetwork.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of wifi channels as described by the 
 * wifiChannel JSON model in the API specification.
 *
 */
public class WifiChannel {
  private final int mChannel;
  private final boolean mAutomatic;
  private final boolean mSelected;
  private final Wifis.Frequency mFrequency;
  
  /**
   * Constructor for {@link WifiChannel} where data about channel is sent.
   * 
   * @param channel The channel number.
   * @param auto Indicates if the channel was chosen automatically.
   * @param selected Indicates if the channel is currently chosen.
   * @param frequency Frequency of the network, either 2.4 or 5 GHz
   */
  public WifiChannel(int channel, boolean auto, boolean selected, Wifis.Frequency frequency) {
    mChannel = channel;
    mAutomatic = auto;
    mSelected = selected;
    mFrequency = frequency;
  }
  
  /**
   * Parses a {@link WifiChannel} from a JSON response.
   * 
   * @param json The JSONObject that contains information about {@link WifiChannel}.
   * @return {@link WifiChannel} parsed from JSON.
   * @throws JSONException If it was not possible to parse items from JSON.
   */
  public static WifiChannel parseJSON(JSONObject json) throws JSONException {
    // channel, automatic and selected are required; a missing key throws JSONException.
    int channel = json.getInt("channel");
    boolean auto = json.getBoolean("automatic");
    boolean selected = json.getBoolean("selected");
    
    // frequency parameter is optional
    Wifis.Frequency freq = Wifis.Frequency.TWO_POINT_FOUR;
    // Without a frequency key the channel is taken as 2.4 GHz. Any value other than exactly "5",
    // e.g. "5.0", also gives 2.4.
    if(json.has("frequency")) {
      freq = Wifis.Frequency.fromString(json.getString("frequency"));
    }
    
    return new WifiChannel(channel, auto, selected, freq);
  }
}
