/*
 * Holds the credentials and per-request values used to answer an authentication challenge. It
 * keeps a username and a password, falling back to the stored access key when the password is
 * empty. It also keeps a nonce count that grows on each call and produces fresh random client
 * nonces.
 */
package com.pelrero.homenetwork.network;

import android.text.TextUtils;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.utils.AppPreferences;

public class AuthenticateClient {
    private final AuthenticateUtilities mUtilities;

    protected final String mUsername;
    protected final String mPassword;
    private int mNc;

    public AuthenticateClient(String username, String password) {
        mUsername = username;
        AppPreferences appPrefs = new AppPreferences(HomeNetwork.getContext());
        // A null or "" password is replaced by the access key from AppPreferences.
        mPassword = TextUtils.isEmpty(password) ? appPrefs.getAccessKey() : password;
        mUtilities = new AuthenticateUtilities();
    }

    public String getI() {
        return mUsername;
    }

    public String getNc() {
        // The count is incremented before formatting, so the first call gives "00000001" and the
        // 255th gives "000000ff"; every call advances it.
        mNc += 1;
        return String.format("%08x", mNc);
    }

    public String getCnonce() {
        return AuthenticateUtilities.toHex(mUtilities.cnonce());
    }
}
