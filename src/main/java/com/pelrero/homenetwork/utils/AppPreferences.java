/*
 * Keeps the app's settings in one private SharedPreferences file: the access key and failed-try
 * count, the router model, the API and base URLs, the legacy flag, the versions and serial number
 * read from the router, the waiting type, and five port-forward fields. Each getter reads straight
 * from the file with a default ("" for strings, 0 for ints, false for legacy). Each saver writes
 * with apply(). Android hands out one SharedPreferences object per file name in a process, so
 * instances built from different Contexts see the same values.
 */
package com.pelrero.homenetwork.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. SharedPreferences is thread safe, so this is also used from
 * background tasks. Saving null removes a value, and the string getters then return "".
 */
public class AppPreferences {
    /**
     * Changing this name would leave every value stored under the old file unread.
     */
    private static final String PREFS_NAME = "HomeNetworkPrefs";

    /**
     * These strings are the stored key names; renaming one loses the value saved under the old
     * name.
     */
    private static final String KEY_ACCESS_KEY = "accessKey";
    private static final String KEY_ACCESS_FAILED = "accessFailed";
    private static final String KEY_RGW_MODEL = "rgwModel";
    private static final String KEY_WAITING_TYPE = "waitingType";
    private static final String KEY_LEGACY = "legacy";
    private static final String KEY_API_URL = "apiUrl";
    private static final String KEY_BASE_URL = "baseUrl";
    private static final String KEY_SERIAL_NUMBER = "serialNumber";
    private static final String KEY_BACKEND_VERSION = "backendVersion";
    private static final String KEY_SOFTWARE_VERSION = "softwareVersion";
    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_TEMP_DEVICE = "tempStoreDevice";
    private static final String KEY_TEMP_WAN_FROM = "tempStoreWanFrom";
    private static final String KEY_TEMP_WAN_TO = "tempStoreWanTo";
    private static final String KEY_TEMP_LAN = "tempStoreLan";
    private static final String KEY_TEMP_PROTOCOL = "tempStoreProtocol";

    private final SharedPreferences mPrefs;

    public AppPreferences(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // The "" default lets callers test with TextUtils.isEmpty, as AppGetCoreTask does for the
        // access key.
        return mPrefs.getString(key, "");
    }

    private void saveString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a save sees the new value, but the disk write can be lost if the process
        // dies first.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getAccessKey() {
        return getString(KEY_ACCESS_KEY);
    }

    public void saveAccessKey(String accessKey) {
        saveString(KEY_ACCESS_KEY, accessKey);
    }

    public int getAccessFailed() {
        // 0 until a count has been saved.
        return mPrefs.getInt(KEY_ACCESS_FAILED, 0);
    }

    public void saveAccessFailed(int failedTries) {
        mPrefs.edit().putInt(KEY_ACCESS_FAILED, failedTries).apply();
    }

    public String getRGWModel() {
        return getString(KEY_RGW_MODEL);
    }

    public void saveRGWModel(String model) {
        saveString(KEY_RGW_MODEL, model);
    }

    public int getWaitingType() {
        // 0 until a type is set; AppUtil.wifiLostBecauseOfUserInteraction compares this value
        // against WaitingActivity constants.
        return mPrefs.getInt(KEY_WAITING_TYPE, 0);
    }

    public void setWaitingType(int waitingType) {
        mPrefs.edit().putInt(KEY_WAITING_TYPE, waitingType).apply();
    }

    public boolean isLegacy() {
        // AppGetCoreTask saves true only when the router answered at the second (legacy) URL;
        // false before any router is found.
        return mPrefs.getBoolean(KEY_LEGACY, false);
    }

    public void saveLegacy(boolean legacy) {
        mPrefs.edit().putBoolean(KEY_LEGACY, legacy).apply();
    }

    public String getApiUrl() {
        // Empty until AppGetCoreTask finds a router and saves the URL that answered.
        return getString(KEY_API_URL);
    }

    public void saveApiUrl(String apiUrl) {
        saveString(KEY_API_URL, apiUrl);
    }

    public String getBaseUrl() {
        // AppGetRouterInfo passes this to getRouterInfo, so it must be saved before the router
        // info is read.
        return getString(KEY_BASE_URL);
    }

    public void saveBaseUrl(String baseUrl) {
        saveString(KEY_BASE_URL, baseUrl);
    }

    public String getSerialNumber() {
        return getString(KEY_SERIAL_NUMBER);
    }

    public void saveSerialNumber(String serialNumber) {
        saveString(KEY_SERIAL_NUMBER, serialNumber);
    }

    public String getBackendVersion() {
        return getString(KEY_BACKEND_VERSION);
    }

    public void saveBackendVersion(String backendVersion) {
        saveString(KEY_BACKEND_VERSION, backendVersion);
    }

    public String getSoftwareVersion() {
        return getString(KEY_SOFTWARE_VERSION);
    }

    public void saveSoftwareVersion(String softwareVersion) {
        saveString(KEY_SOFTWARE_VERSION, softwareVersion);
    }

    public String getProductName() {
        return getString(KEY_PRODUCT_NAME);
    }

    public void saveProductName(String productName) {
        saveString(KEY_PRODUCT_NAME, productName);
    }

    /* Port-forward temp store, filled by the create-rule screens. */

    public String getTempStoreDevice() {
        // These five values hold a rule that is being built across several screens; they are saved
        // in the same file, so they survive the app closing until they are overwritten or saved as
        // null.
        return getString(KEY_TEMP_DEVICE);
    }

    public void saveTempStoreDevice(String device) {
        saveString(KEY_TEMP_DEVICE, device);
    }

    public String getTempStoreWanFrom() {
        return getString(KEY_TEMP_WAN_FROM);
    }

    public void saveTempStoreWanFrom(String wanFrom) {
        saveString(KEY_TEMP_WAN_FROM, wanFrom);
    }

    public String getTempStoreWanTo() {
        return getString(KEY_TEMP_WAN_TO);
    }

    public void saveTempStoreWanTo(String wanTo) {
        saveString(KEY_TEMP_WAN_TO, wanTo);
    }

    public String getTempStoreLan() {
        return getString(KEY_TEMP_LAN);
    }

    public void saveTempStoreLan(String lan) {
        saveString(KEY_TEMP_LAN, lan);
    }

    public String getTempStoreProtocol() {
        return getString(KEY_TEMP_PROTOCOL);
    }

    public void saveTempStoreProtocol(String protocol) {
        saveString(KEY_TEMP_PROTOCOL, protocol);
    }
}
