/*
 * Supplies the SRP pieces that the shared authentication flow asks for: empty headers to send,
 * headers parsed from server replies, and a client bound to the stored username and password.
 */
package com.pelrero.homenetwork.network.srp;

import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.network.AuthenticateClient;
import com.pelrero.homenetwork.network.AuthenticateFactory;
import com.pelrero.homenetwork.network.AuthenticateHeader;

import java.security.NoSuchAlgorithmException;

/**
 * A class which is responsible of creating SRP Authentication specific headers.
 */
public class SRPAuthenticateFactory extends AuthenticateFactory {

  public SRPAuthenticateFactory(String username, String password, String url, WebServices.RequestMethod requestMethod, String data) {
    super(username, password, url, requestMethod, data);
  }

  @Override
  public AuthenticateHeader getAuthenticateHeader()  {
    return new AuthenticateHeaderSRP();
  }

  @Override
  public AuthenticateHeader getAuthenticateHeader(String rawHeader)  {
    return new AuthenticateHeaderSRP(rawHeader);
  }

  @Override
  public AuthenticateClient getClient() throws NoSuchAlgorithmException {
    // Each call builds a new SrpClient, so every client gets its own random secret and A value.
    return new SrpClient(username, password);
  }
}
