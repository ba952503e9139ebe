/*
 * Digest-scheme view of the challenge header. The parent parses the WWW-Authenticate value after
 * the "Digest" word, and this class adds accessors for realm, qop, nonce, uri and the computed
 * hash under their Digest parameter names.
 */
package com.pelrero.homenetwork.network.digest;

import com.pelrero.homenetwork.network.AuthenticateHeader;

public class AuthenticateHeaderDigest extends AuthenticateHeader {
    public static final String DIGEST = "Digest";
    private static final String USER_NAME = "username";
    private static final String REALM = "realm";
    private static final String QOP = "qop";
    private static final String NONCE = "nonce";
    private static final String URI = "uri";
    private static final String STALE = "stale";
    /**
     * The computed hash is stored and sent under the parameter name "response".
     */
    private static final String AUTH_MD5 = "response";
    private static final String OPAQUE = "opaque";

    public AuthenticateHeaderDigest(String requestHeaderValue, String path) {
        // Removes domain and stale taken from the challenge so they are not echoed into the
        // Authorization header, and stores the request path as uri. A null or empty header value
        // leaves mValues null, so these calls need a real challenge.
        super(requestHeaderValue);
        mValues.remove(DOMAIN);
        mValues.remove(STALE);
        setUri(path);
    }


    @Override
    protected String getUserIdentifier() {
        return USER_NAME;
    }

    @Override
    protected String getAuthenticateType() {
        return DIGEST;
    }

    public String getRealm() {
        return mValues.get(REALM);
    }

    public void setRealm(String realm) {
        mValues.put(REALM, realm);
    }

    public String getQop() {
        return mValues.get(QOP);
    }

    public void setQop(String qop) {
        mValues.put(QOP, qop);
    }


    public String getNonce() {
        return mValues.get(NONCE);
    }

    public void setNonce(String nonce) {
        mValues.put(NONCE, nonce);
    }

    @Override
    public String getOpaque() {
        return mValues.get(OPAQUE);
    }

    @Override
    public void setOpaque(String opaque) {
        mValues.put(OPAQUE, opaque);
    }

    public String getUri() {
        return mValues.get(URI);
    }

    public void setUri(String uri) {
        mValues.put(URI, uri);
    }

    public String getAuthMd5() {
        return mValues.get(AUTH_MD5);
    }

    public void setAuthMd5(String authMD5) {
        mValues.put(AUTH_MD5, authMD5);
    }
}
