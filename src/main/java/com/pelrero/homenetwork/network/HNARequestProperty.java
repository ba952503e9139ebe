/*
 * Holds the URL, request method and body of one request, as produced by AuthenticateFactory and
 * read by Authentication subclasses when opening the connection and writing the body.
 */
package com.pelrero.homenetwork.network;

import com.pelrero.homenetwork.WebServices;

public class HNARequestProperty {

    private String mUrl;
    private WebServices.RequestMethod mRequestMethod;
    private String mData;

    public HNARequestProperty(final String url, final WebServices.RequestMethod requestMethod, final String data) {
        mUrl = url;
        mRequestMethod = requestMethod;
        mData = data;
    }

    public String getUrl() {
        return mUrl;
    }

    public WebServices.RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public String getData() {
        return mData;
    }
}
