/*
 * Base for an authenticated request. It takes the client and request property from the factory at
 * construction. Subclasses open the connection in execute and expose the header they built, which
 * getRequestHeaderValue renders through its toString.
 */
package com.pelrero.homenetwork.network;

import com.pelrero.homenetwork.items.ByteArrayLengthException;
import com.pelrero.homenetwork.items.LoginException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

public abstract class Authentication {
    protected final HNARequestProperty mRequestProperty;
    protected final AuthenticateClient mClient;

    public Authentication(final AuthenticateFactory authenticateFactory) throws NoSuchAlgorithmException {
        mClient = authenticateFactory.getClient();
        mRequestProperty = authenticateFactory.getRequestProperty();
    }

    public abstract HttpURLConnection execute() throws LoginException, IOException, NoSuchAlgorithmException, ByteArrayLengthException;

    public abstract AuthenticateHeader getAuthenticateHeader();

    public String getRequestHeaderValue() {
        return getAuthenticateHeader().toString();
    }
}
