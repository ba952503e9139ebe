/*
 * Factory for Digest requests. It creates a DigestClient from the stored credentials and parses
 * each challenge into an AuthenticateHeaderDigest using the uri given at construction. The
 * no-argument getAuthenticateHeader returns null, so only the challenge-based variant yields a
 * header.
 */
package com.pelrero.homenetwork.network.digest;

import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.network.AuthenticateClient;
import com.pelrero.homenetwork.network.AuthenticateFactory;
import com.pelrero.homenetwork.network.AuthenticateHeader;

import java.security.NoSuchAlgorithmException;

public class DigestAuthenticateFactory extends AuthenticateFactory {

    private final String mUri;

    public DigestAuthenticateFactory(final String username, final String password, final String url, final WebServices.RequestMethod requestMethod, final String data, final String mUri) {
        super(username, password, url, requestMethod, data);
        this.mUri = mUri;
    }

    @Override
    public AuthenticateClient getClient() throws NoSuchAlgorithmException {
        // Each call builds a new client whose nonce count starts at zero.
        return new DigestClient(username, password);
    }

    @Override
    public AuthenticateHeader getAuthenticateHeader(String requestHeaderValue) {
        return new AuthenticateHeaderDigest(requestHeaderValue, mUri);
    }

    @Override
    public AuthenticateHeader getAuthenticateHeader() {
        return null;
    }

}
