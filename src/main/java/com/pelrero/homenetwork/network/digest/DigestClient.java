/*
 * Computes the hex Digest response for a request from the stored user name and password plus the
 * challenge and request fields. DigestUtilities performs the MD5 steps, while nc and cnonce come
 * from the inherited methods.
 */
package com.pelrero.homenetwork.network.digest;

import com.pelrero.homenetwork.network.AuthenticateClient;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DigestClient extends AuthenticateClient {

    private final DigestUtilities mDigest;

    public DigestClient(String username, String password) throws NoSuchAlgorithmException {
        super(username, password);
        mDigest = new DigestUtilities();
    }


    public String getAuthMD5(final String realm, final String requestMethodType, final String uri, final String nonce
            , final String nc, final String cn, final String qop) throws UnsupportedEncodingException {

        // A1 hashes "user:realm:password" and A2 hashes "method:uri". Both raw hashes go to
        // calculateAuthMD5, which hex-encodes them itself before the final hash.
        byte[] A1 = mDigest.calculateA1(mUsername, realm, mPassword);
        byte[] A2 = mDigest.calculateA2(requestMethodType, uri);
        byte[] authMD5 = mDigest.calculateAuthMD5(A1, nonce, nc, cn, qop, A2);

        return DigestUtilities.toHex(authMD5);
    }
}
