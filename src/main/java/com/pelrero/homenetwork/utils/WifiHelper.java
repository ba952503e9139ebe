package com.pelrero.homenetwork.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.pelrero.homenetwork.items.Wifis;

import java.util.List;

/**
 * Reads the current connection's frequency from WifiManager and maps it to a band or a channel
 * number.
 */
public class WifiHelper {

    /**
     * Frequencies are in MHz, and the bounds are inclusive on both ends.
     */
    private static final int MIN_TWO_POINT_FOUR_FREQ = 2412;
    private static final int MAX_TWO_POINT_FOUR_FREQ = 2484;

    private static final int MIN_FIVE_FREQ           = 5170;
    private static final int MAX_FIVE_FREQ           = 5825;

    private Context mContext;

    public WifiHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null when the frequency is unknown (-1) or outside both ranges. The 5 GHz check runs
     * first, but the ranges do not overlap.
     */
    @Nullable
    public Wifis.Frequency getConnectedFrequency() {
        int frequency = getFrequency();
        if (isFrequencyFive(frequency)) {
            return Wifis.Frequency.FIVE;
        } else if (isFrequencyTwoPointFour(frequency)) {
            return Wifis.Frequency.TWO_POINT_FOUR;
        } else { // We got in a wrong frequency range or something
            return null;
        }
    }

    /**
     * Returns -1 when no frequency could be read or it is in neither range.
     */
    public int getConnectedChannel() {
        int frequency = getFrequency();
        return convertFrequencyToChannel(frequency);
    }

    /**
     * Get WifiManager.
     *
     * @return WifiManager
     */
    private WifiManager getWifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Convert frequency to a proper channel number.
     *
     * @param freq Wifi frequency
     * @return Channel number or if not within either 2.4G or 5G, return -1
     */
    private int convertFrequencyToChannel(int freq) {
        if (isFrequencyTwoPointFour(freq)) {
            // 5 MHz per channel from the lowest 2.4 GHz frequency, e.g. 2412 → 1 and 2437 → 25/5+1
            // = 6; channel 14 (2484) is off that grid.
            return freq == MAX_TWO_POINT_FOUR_FREQ ? 14 : (freq - MIN_TWO_POINT_FOUR_FREQ) / 5 + 1;
        } else if (isFrequencyFive(freq)) {
            // 5 MHz per channel, offset to 34, e.g. 5180 → 10/5+34 = 36 and 5825 → 655/5+34 = 165.
            return (freq - MIN_FIVE_FREQ) / 5 + 34;
        } else { // We got in a wrong frequency range or something
            return -1;
        }
    }

    /**
     * Get if the frequency value is within 2.4G frequency range.
     *
     * @param frequency Wifi frequency value to check against
     * @return True if frequency is within 2.4G frequency range, false if not
     */
    private boolean isFrequencyTwoPointFour(int frequency) {
        return frequency >= MIN_TWO_POINT_FOUR_FREQ && frequency <= MAX_TWO_POINT_FOUR_FREQ;
    }

    /**
     * Get if the frequency value is within 5G frequency range.
     *
     * @param frequency Wifi frequency value to check against
     * @return True if frequency is within 5G frequency range, false if not
     */
    private boolean isFrequencyFive(int frequency) {
        return frequency >= MIN_FIVE_FREQ && frequency <= MAX_FIVE_FREQ;
    }

    /**
     * Get the current connected wifi frequency.
     *
     * @return currently used wifi frequency, or -1 if it could not be found
     */
    private int getFrequency() {
        // Stays -1 if nothing matches. -1 lies in neither range, so callers map it to null or -1.
        int freq = -1;
        WifiManager wifi = getWifiManager();
        // Before API 21 the frequency is found by matching the connected BSSID against the last
        // scan results. An empty scan list or no match leaves -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String bssid = wifi.getConnectionInfo().getBSSID();
            List<ScanResult> scans = wifi.getScanResults();
            for (ScanResult scan : scans) {
                // Calling equals on the scan's BSSID means a null connected BSSID matches nothing.
                if (scan.BSSID.equals(bssid)) {
                    freq = scan.frequency;
                    break;
                }
            }
        } else {
            freq = wifi.getConnectionInfo().getFrequency();
        }
        return freq;
    }

    public boolean sameFrequency(Wifis.Frequency frequencyToCheckFor) {
        // Checking if it is the same frequency; if the current frequency is undefined, always return true
        Wifis.Frequency freq = getConnectedFrequency();

        // An unknown frequency is treated as a match. A null argument with a known frequency is
        // never a match.
        if(freq == null){ // Couldn't figure out what frequency currently is
            return true;  // Better to continue
        }else if(frequencyToCheckFor == freq){
            return true;
        }else { // Either frequencyToCheckFor == null or a different frequency
            return false;
        }
    }
}
