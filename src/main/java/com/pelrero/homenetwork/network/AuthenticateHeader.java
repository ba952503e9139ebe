/*
 * Parses a WWW-Authenticate challenge into a key/value map and lets callers read and overwrite
 * fields such as nc, cnonce and opaque. It then renders the map back as an Authorization header
 * value. Subclasses supply the scheme word that prefixes the header and the key under which the
 * user name is stored. Both parsing and toString depend on getAuthenticateType.
 */
package com.pelrero.homenetwork.network;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthenticateHeader {

    private static final String TAG = AuthenticateHeader.class.getSimpleName();
    public static final String RESPONSE_HEADER_KEY = "WWW-Authenticate";
    public static final String REQUEST_HEADER_KEY = "Authorization";
    private static final String NC = "nc";
    private static final String CNONCE = "cnonce";
    protected static final String DOMAIN = "domain";
    private static final String OPAQUE = "opaque";

    /**
     * Filled only by the String constructor, and only when its value is non-empty; otherwise it
     * stays null, so the getters, setters and toString assume a non-empty challenge was given.
     */
    protected Map<String, String> mValues;
    public static final String USER_NAME = "Administrator";

    public AuthenticateHeader() {
    }

    public AuthenticateHeader(String requestHeaderValue) {
        if (requestHeaderValue != null && !requestHeaderValue.isEmpty()) {
            Log.d(TAG, "Received WWW-Authenticate: " + requestHeaderValue);
            mValues = parseAuthenticateHeader(requestHeaderValue);
        }
    }

    protected abstract String getUserIdentifier();

    protected abstract String getAuthenticateType();

    public String getI() {
        return mValues.get(getUserIdentifier());
    }

    public void setI(final String i) {
        mValues.put(getUserIdentifier(), i);
    }

    public String getCnonce() {
        return mValues.get(CNONCE);
    }

    public void setCnonce(String cnonce) {
        mValues.put(CNONCE, cnonce);
    }

    public String getNc() {
        return mValues.get(NC);
    }

    public void setNc(String nc) {
        mValues.put(NC, nc);
    }

    public String getOpaque() {
        return mValues.get(OPAQUE);
    }

    public void setOpaque(String opaque) {
        mValues.put(OPAQUE, opaque);
    }

    public String getDomain() {
        return mValues.get(DOMAIN);
    }

    public Map<String, String> parseAuthenticateHeader(final String requestHeaderValue){
        Map<String, String> values = new HashMap<>();
        // Strips the scheme word by its length only, without checking the text matches, then
        // splits on commas. For example, 'Digest realm="x", nonce="abc"' yields realm -> x and
        // nonce -> abc.
        String[] keyValues = requestHeaderValue.substring(getAuthenticateType().length())
                .trim()
                .split(",");

        for (String keyval : keyValues) {
            int pos = keyval.indexOf("=");
            // Pieces with no '=' or starting with '=' are dropped. Only the first '=' splits, so a
            // value may itself contain '='. All quote characters are removed from the value, and a
            // repeated key keeps its last value.
            if (pos > 0) {
                String key = keyval.substring(0, pos);
                String value = keyval.substring(pos + 1);
                String unquotedValue = value.trim().replaceAll("\"", "");
                values.put(key.trim(), unquotedValue);
            }
        }
        return values;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(getAuthenticateType());
        boolean firstValue = true;
        // Entry order follows the HashMap, not the order of the challenge. Null values are
        // skipped, so setting a field to null leaves it out of the header. Output looks like
        // 'Digest realm="x", nonce="abc"'.
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            if (entry.getValue() != null) {
                if (!firstValue) {
                    result.append(',');
                }
                firstValue = false;
                result.append(' ')
                        .append(entry.getKey())
                        .append('=')
                        .append('"')
                        .append(entry.getValue())
                        .append('"');
            }
        }

        return result.toString();
    }

}
