/*
 * Abstract source for one authenticated request. Subclasses create the matching client and header
 * objects, while the URL, method and body are kept here and handed out as an HNARequestProperty.
 * Authentication calls getClient and getRequestProperty in its constructor.
 */
package com.pelrero.homenetwork.network;

import com.pelrero.homenetwork.WebServices;

import java.security.NoSuchAlgorithmException;

public abstract class AuthenticateFactory {
    private final String url;
    private final String data;
    private final WebServices.RequestMethod requestMethod;
    protected final String username;
    protected final String password;

    public AuthenticateFactory(final String username, final String password, final String url, final WebServices.RequestMethod requestMethod, final String data) {
        this.username = username;
        this.password = password;
        this.url = url;
        this.requestMethod = requestMethod;
        this.data = data;
    }

    public abstract AuthenticateClient getClient() throws NoSuchAlgorithmException;

    public abstract AuthenticateHeader getAuthenticateHeader(final String requestHeaderValue);

    /**
     * A new property object is built on each call from the stored values.
     */
    public HNARequestProperty getRequestProperty() {
        return new HNARequestProperty(url, requestMethod, data);
    }

    public abstract AuthenticateHeader getAuthenticateHeader();
}
