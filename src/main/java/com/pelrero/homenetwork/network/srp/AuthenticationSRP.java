package com.pelrero.homenetwork.network.srp;

import android.util.Log;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.items.ByteArrayLengthException;
import com.pelrero.homenetwork.items.LoginException;
import com.pelrero.homenetwork.network.AuthenticateFactory;
import com.pelrero.homenetwork.network.AuthenticateHeader;
import com.pelrero.homenetwork.network.Authentication;
import com.pelrero.homenetwork.network.NetworkUtility;
import com.pelrero.homenetwork.utils.AppPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

/**
 * A class which represents an SRP authentication.
 */
public class AuthenticationSRP extends Authentication {

  private static final String TAG = AuthenticationSRP.class.getSimpleName();
  private String opaque;
  private AuthenticateHeaderSRP mAuthenticateHeader;
  private final SRPAuthenticateFactory mAuthenticateFactory;

  public AuthenticationSRP(AuthenticateFactory authenticateFactory) throws NoSuchAlgorithmException {
    super(authenticateFactory);
    mAuthenticateFactory = (SRPAuthenticateFactory) authenticateFactory;
    opaque = "";
  }

  @Override
  public synchronized HttpURLConnection execute() throws IOException, NoSuchAlgorithmException, LoginException, ByteArrayLengthException {
    // 0. Initialize, i.e. connect
    HttpURLConnection conn = NetworkUtility.getURLConnection(mRequestProperty.getUrl(), mRequestProperty.getRequestMethod());
    Log.d(TAG, "url: " + mRequestProperty.getUrl());

    // 1. Client generates A = g^a.
    SrpClient client = (SrpClient) mClient;
    String A = client.getA();
    Log.v(TAG, "1. Client generates A = g^a. :" + A);
    mAuthenticateHeader = (AuthenticateHeaderSRP) mAuthenticateFactory.getAuthenticateHeader();
    mAuthenticateHeader.setA(A);
    mAuthenticateHeader.setI(mClient.getI());
    conn.setRequestProperty("WWW-Authenticate", mAuthenticateHeader.toString());
    NetworkUtility.writeToOutputStream(conn, mRequestProperty.getData());
    int statusCode = conn.getResponseCode();
    Log.d(TAG, "Status code: " + statusCode);
    // Server responds with a 401 containing the values s, B and a opaque (random string)
    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
      String headerField = conn.getHeaderField("WWW-Authenticate");
      mAuthenticateHeader = (AuthenticateHeaderSRP) mAuthenticateFactory.getAuthenticateHeader(headerField);
      Log.v(TAG, "2. Client receives response with s,B and opaque");
      opaque = mAuthenticateHeader.getOpaque();
      String s = mAuthenticateHeader.getS();
      Log.v(TAG, "s: " + s);
      String B = mAuthenticateHeader.getB();
      Log.v(TAG, "B: " + B);

      // 3. Client calculates M and sends M and opaque
      Log.v(TAG, "3. Client calculates M and sends M and opaque");
      String M = client.calculateM(s, B);
      Log.v(TAG, "calculateM(s, B): " + M);
      mAuthenticateHeader = (AuthenticateHeaderSRP) mAuthenticateFactory.getAuthenticateHeader();
      mAuthenticateHeader.setOpaque(opaque);
      mAuthenticateHeader.setM(M);
      conn.disconnect();
      conn = NetworkUtility.getURLConnection(mRequestProperty.getUrl(), mRequestProperty.getRequestMethod());
      conn.setRequestProperty("WWW-Authenticate", mAuthenticateHeader.toString());
      NetworkUtility.writeToOutputStream(conn, mRequestProperty.getData());
      statusCode = conn.getResponseCode();
      Log.d(TAG, "Status code: " + statusCode);
      // Server responds with a 401 or 200
      if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
        // Failed, probably wrong username or password
        // Get the RGW model name from the header.
        final String rgwModel = conn.getHeaderField("RGW-Model");
        final AppPreferences appPrefs = new AppPreferences(HomeNetwork.getContext());
        appPrefs.saveRGWModel(rgwModel);
        conn.disconnect();
        throw new LoginException();
      }
      // Client extracts M and opaque from response
      Log.v(TAG, "4. Client receives a 200 response with server m and opaque");
      String serverAuthenticate = conn.getHeaderField("WWW-Authenticate");
      mAuthenticateHeader = (AuthenticateHeaderSRP) mAuthenticateFactory.getAuthenticateHeader(serverAuthenticate);
      String serverM = mAuthenticateHeader.getM();
      Log.v(TAG, "serverM=" + serverM);
      // Log the received opaque string alongside the sent one
      String serverOpaque = mAuthenticateHeader.getOpaque();
      Log.v(TAG, "server opaque: " + serverOpaque + " Expected: " + opaque);
      // Check server signature
      if (client.isServerAuthenticated(serverM)) {
        Log.i(TAG, "Server is authenticated ...");
      } else {
        Log.w(TAG, "Authentication failed ...");
        conn.disconnect();
        throw new LoginException();
      }
    }
    return conn;
  }

  @Override
  public AuthenticateHeader getAuthenticateHeader() {
    return mAuthenticateHeader;
  }

  /**
   * Updates the {@link AuthenticateHeader} with the calculated parameters.
   *
   * @throws ByteArrayLengthException if cnonce or nc is not a valid even-length hex string
   */
  public synchronized void updateHeader() throws ByteArrayLengthException {
    mAuthenticateHeader = (AuthenticateHeaderSRP) mAuthenticateFactory.getAuthenticateHeader();
    // Get nc and cnonce from the client; the session M is calculated over them
    String nc = mClient.getNc();
    Log.v(TAG, "nc: " + nc);
    mAuthenticateHeader.setNc(nc);
    String cnonce = mClient.getCnonce();
    Log.v(TAG, "cnonce: " + cnonce);
    mAuthenticateHeader.setCnonce(cnonce);
    Log.v(TAG, "opaque: " + opaque);
    mAuthenticateHeader.setOpaque(opaque);
    String M_session = ((SrpClient) mClient).calculateMSession(cnonce, nc);
    Log.v(TAG, "M session: " + M_session);
    mAuthenticateHeader.setM(M_session);
  }
}
