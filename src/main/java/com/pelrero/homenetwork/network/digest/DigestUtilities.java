/*
 * MD5 steps of the Digest response. A1 and A2 hash the joined credential and request strings, and
 * calculateAuthMD5 hashes their hex forms together with nonce, nc, cnonce and qop. Each string is
 * UTF-8 encoded before hashing.
 */
package com.pelrero.homenetwork.network.digest;

import com.pelrero.homenetwork.network.AuthenticateUtilities;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DigestUtilities extends AuthenticateUtilities {

    private static final String MD5 = "MD5";

    public DigestUtilities() throws NoSuchAlgorithmException {
        super(MD5);
    }

    public byte[] calculateA1(final String i, final String realm, final String p) throws UnsupportedEncodingException {
        return hash(asBytes(i + ":" + realm + ":" + p));
    }

    public byte[] calculateA2(final String methodType, final String uri) throws UnsupportedEncodingException {
        return hash(asBytes(methodType + ":" + uri));
    }

    public byte[] calculateAuthMD5(final byte[] a1, final String nonce, final String nc, final String cn, final String qop, final byte[] a2) throws UnsupportedEncodingException {
        String HA1 = toHex(a1);
        String HA2 = toHex(a2);

        // The layout is "HA1:nonce:nc:cnonce:qop:HA2". A null nonce or qop is joined as the text
        // "null", since string concatenation does not reject it.
        String result = HA1 + ":" + nonce + ":" + nc + ":" + cn + ":" + qop + ":" + HA2;

        byte[] bytes = hash(asBytes(result));
        return bytes;
    }
}
