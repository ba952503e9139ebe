package com.pelrero.homenetwork.items;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains all channels to be presented for one frequency.
 *
 */
public class WifiChannels {
  /**
   * Fixed at construction; parseJSONArray keeps only entries of this frequency.
   */
  private final Wifis.Frequency mFrequency;
  
  /**
   * Overwritten by each matching entry, so the last matching channel's automatic flag wins.
   */
  private boolean mAutomaticChoice;
  private int mSelectedChannel;
  /**
   * getChannels hands out this same list, and setChannels replaces it with the caller's list.
   */
  private ArrayList<Integer> mChannels;
  
  private static final String CHANNELS = "channels";
  private static final String AUTO = "auto";
  private static final String SELECTED = "selected";
  private static final String FREQUENCY = "frequency";
  
  /**
   * Constructor for {@link WifiChannels}, channels, auto choice etc 
   * are later parsed from JSON before stored in {@link WifiChannels}.
   *
   * @param frequency Frequency of the network corresponding to 
   * {@link WifiChannels}, either 2.4 or 5 GHz
   */
  public WifiChannels(Wifis.Frequency frequency) {
    mFrequency = frequency;
    mChannels = new ArrayList<Integer>();
  }
  
  /**
   * Parsing method to get data about the WiFi channels,
   * not all json items held in the array are relevant for this request.
   * 
   * @param json The JSONArray that contains information about all channels.
   * @throws JSONException If it was not possible to parse items from JSON.
   */
  public void parseJSONArray(JSONArray json) throws JSONException {
    
    // iterate all wifi channels in the JSON array
    for(int i=0;i < json.length();i++) {
      // Channels are appended and the list is never cleared here, so a second call adds to the
      // first call's channels.
      JSONObject current = json.getJSONObject(i);
      
      // skip if different frequency than wanted
      Wifis.Frequency freq = Wifis.Frequency.TWO_POINT_FOUR;
      // An absent frequency means 2.4 GHz, the same default as WifiChannel.parseJSON.
      if(current.has("frequency")) {
        freq = Wifis.Frequency.fromString(current.getString("frequency"));
      }

      if(freq != mFrequency) {
        continue;
      }
      
      int channelNumber = current.getInt("channel");
      boolean selected = current.getBoolean("selected");
      mAutomaticChoice = current.getBoolean("automatic");
      
      // Duplicates are kept. After the loop the list is sorted, e.g. [11, 1, 6] becomes [1, 6,
      // 11].
      mChannels.add(channelNumber);
      // If several entries are selected the last wins; if none is, the earlier value stays, 0 on a
      // new object.
      if(selected) {
        mSelectedChannel = channelNumber;
      }
    }   
    // sort channels in ascending order
    Collections.sort(mChannels);
  }

  /**
   * Utility method to determine if there are no channels to show.
   * 
   * @return True if there are no channels, false otherwise.
   */
  public boolean isEmpty() {
    return mChannels.isEmpty();
  }
  
  /**
   * Gets the frequency the channels are for.
   * 
   * @return Frequency instance variable.
   */
  public Wifis.Frequency getFrequency() {
    return mFrequency;
  }
  
  /**
   * All the channels to show as choices in GUI.
   * 
   * @return All channels to show.
   */
  public List<Integer> getChannels() {
    return mChannels;
  }
  
  /**
   * Sets all channels to show.
   * 
   * @param channels Channels to show.
   */
  public void setChannels(ArrayList<Integer> channels) {
    mChannels = channels;
  }
  
  /**
   * Tells which channel that is currently selected.
   * 
   * @param channel Channel to check if it is selected or not.
   */
  public boolean isChannelSelected(int channel) {
    // Before anything is parsed or set, the selected channel is 0.
    return mSelectedChannel == channel;
  }

  /**
   * Sets the currently selected channel.
   * 
   * @param selected The channel that has been selected.
   */
  public void setSelectedChannel(int selected) {
    mSelectedChannel = selected;
  }
  
  /**
   * Indicates if the current channel has been set automatically.
   * 
   * @return Set when parsing response from JSON.
   */
  public boolean isAutoChosen() {
    return mAutomaticChoice;
  }
  
  /**
   * Sets whether the channel is chosen automatically.
   * 
   * @param auto <b>True</b> if the channel is automatically chosen, <b>false</b> otherwise.
   */
  public void setAutomaticChoice(boolean auto) {
    mAutomaticChoice = auto;
  }

  /**
   * The currently selected channel, set either when parsing the JSON
   * or when a new channel is selected.
   * 
   * @return The currently selected channel.
   */
  public int getSelectedChannel() {
    return mSelectedChannel;
  }
  
  /** 
   * Put relevant data into a bundle as a state prior to orientation changing.
   * 
   * @param bundle Bundle to put current state into.
   */
  public void encodeToBundle(Bundle bundle) {
    // The key "frequency" is the same as WifiItem.FREQUENCY, so both objects cannot share one
    // bundle without overwriting.
    bundle.putIntegerArrayList(CHANNELS, mChannels);
    bundle.putInt(SELECTED, mSelectedChannel);
    bundle.putBoolean(AUTO, mAutomaticChoice);
    // Stored as "2.4" or "5", which Frequency.fromString maps back to the same constant.
    bundle.putString(FREQUENCY, mFrequency.toString());
  }
  
  /**
   * Retrieve state for the {@link WifiChannels} object as it was prior
   * to orientation changing.
   * 
   * @param bundle Bundle to retrieve state into and build up a
   * new {@link WifiChannels} object from.
   * 
   * @return {@link WifiChannels} built from a previous state.
   */
  public static WifiChannels fromBundle(Bundle bundle) {
    // A missing frequency reads as "", which fromString turns into 2.4 GHz.
    Wifis.Frequency freq = Wifis.Frequency.fromString(bundle.getString(FREQUENCY, ""));
    
    WifiChannels wifiChannels = new WifiChannels(freq);
    // Defaults for missing keys: automatic true, selected channel 0.
    wifiChannels.setAutomaticChoice(bundle.getBoolean(AUTO, true));
    // Channels get no default here; the bundle is expected to come from encodeToBundle.
    wifiChannels.setChannels(bundle.getIntegerArrayList(CHANNELS));
    wifiChannels.setSelectedChannel(bundle.getInt(SELECTED, 0));
    return wifiChannels;
  }
}
