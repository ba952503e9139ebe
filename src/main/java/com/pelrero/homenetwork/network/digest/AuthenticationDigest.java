/*
 * Performs one request with HTTP Digest authentication after the server has sent a challenge. The
 * factory builds the client and parses the challenge. execute fills in user name, nc and cnonce,
 * has DigestClient compute the response hash, sets the Authorization header and sends the body. A
 * 401 saves the RGW-Model response header and ends in LoginException. updateHeader recomputes the
 * fields for a new uri and method while reusing the same nonce.
 */
package com.pelrero.homenetwork.network.digest;

import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.items.LoginException;
import com.pelrero.homenetwork.network.AuthenticateFactory;
import com.pelrero.homenetwork.network.AuthenticateHeader;
import com.pelrero.homenetwork.network.Authentication;
import com.pelrero.homenetwork.network.NetworkUtility;
import com.pelrero.homenetwork.utils.AppPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

public class AuthenticationDigest extends Authentication{

    private static final String TAG = AuthenticationDigest.class.getSimpleName();

    private AuthenticateHeaderDigest mAuthenticateHeader;

    public AuthenticationDigest(final AuthenticateFactory authenticateFactory, String requestHeaderValue) throws NoSuchAlgorithmException {
        super(authenticateFactory);
        // The cast holds only when the factory returns an AuthenticateHeaderDigest, as
        // DigestAuthenticateFactory does.
        mAuthenticateHeader = (AuthenticateHeaderDigest) authenticateFactory.getAuthenticateHeader(requestHeaderValue);
    }

    @Override
    public HttpURLConnection execute() throws LoginException, IOException, NoSuchAlgorithmException {
        HttpURLConnection conn = NetworkUtility.getURLConnection(mRequestProperty.getUrl(), mRequestProperty.getRequestMethod());

        String username = mClient.getI();
        mAuthenticateHeader.setI(username);

        // nc and cnonce are fetched once and used both in the header and in the hash, so the
        // server recomputes the same response; calling getNc again would advance the count and the
        // two would disagree.
        String nc = mClient.getNc();
        mAuthenticateHeader.setNc(nc);
        String cnonce = mClient.getCnonce();
        mAuthenticateHeader.setCnonce(cnonce);

        // Requires the factory's client to be a DigestClient.
        DigestClient client = (DigestClient) mClient;
        String authMD5 = client.getAuthMD5(mAuthenticateHeader.getRealm(),
                mRequestProperty.getRequestMethod().name(),
                mAuthenticateHeader.getUri(),
                mAuthenticateHeader.getNonce(),
                nc,
                cnonce,
                mAuthenticateHeader.getQop());

        mAuthenticateHeader.setAuthMd5(authMD5);
        final String newValue = mAuthenticateHeader.toString();
        Log.d(TAG, "Legacy Authorization header set");
        conn.setRequestProperty(AuthenticateHeader.REQUEST_HEADER_KEY, newValue);

        // The Authorization header is set before the body is written and the response code read,
        // since HttpURLConnection rejects request properties once connected.
        NetworkUtility.writeToOutputStream(conn, mRequestProperty.getData());
        int statusCode = conn.getResponseCode();
        Log.d(TAG, "url: " + mRequestProperty.getUrl() + " Status code: " + statusCode);
        // On 401 the connection is closed here, so callers only receive connections that were not
        // rejected; other status codes are returned unchanged.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            String model = conn.getHeaderField("RGW-Model");
            AppPreferences appPrefs = new AppPreferences(HomeNetwork.getContext());
            appPrefs.saveRGWModel(model);
            conn.disconnect();
            throw new LoginException();
        }
        return conn;
    }

    @Override
    public AuthenticateHeader getAuthenticateHeader() {
        return mAuthenticateHeader;
    }

    /**
     * Prepares the header for a further request on the same challenge: nc advances, a new cnonce
     * is drawn, and the response is recomputed for the given uri and method. No connection is
     * opened; the caller reads the result through getRequestHeaderValue.
     */
    public void updateHeader(final String uri, final WebServices.RequestMethod requestMethod) throws UnsupportedEncodingException {
        String nc = mClient.getNc();
        mAuthenticateHeader.setNc(nc);
        String cnonce = mClient.getCnonce();
        mAuthenticateHeader.setCnonce(cnonce);
        mAuthenticateHeader.setUri(uri);

        DigestClient client = (DigestClient) mClient;
        String authMD5 = client.getAuthMD5(mAuthenticateHeader.getRealm(),
                requestMethod.name(),
                uri,
                mAuthenticateHeader.getNonce(),
                nc,
                cnonce,
                mAuthenticateHeader.getQop());

        mAuthenticateHeader.setAuthMd5(authMD5);
    }
}
