/*
 * Holds the client half of one SRP exchange. The constructor fixes a random secret a and its
 * public value A. calculateM turns the server's salt and B into the session key K and the proof M.
 * calculateMSession re-derives M with a cnonce and nc, and isServerAuthenticated checks the
 * server's proof against the latest M. Calls must follow that order, because the later steps read
 * fields that calculateM sets.
 */
package com.pelrero.homenetwork.network.srp;

import android.util.Log;

import com.pelrero.homenetwork.items.ByteArrayLengthException;
import com.pelrero.homenetwork.network.AuthenticateClient;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * A client which wraps the client side of the SRP authentication.
 */
public class SrpClient extends AuthenticateClient {

  private static final String TAG = SrpClient.class.getSimpleName();
  private final byte[] mArandom;
  private final byte[] mAephemeral;
  private byte[] mClientSessionKeyVerifier;
  private byte[] mSessionKey;
  private final SrpUtilities mSrp;
  private byte[] mSessionKeyVerifierClientByteArray;

  public SrpClient(String username, String password) throws NoSuchAlgorithmException {
    super(username, password);
    mSrp = new SrpUtilities();
    mArandom = mSrp.random();
    // A is g^a mod N padded to 256 bytes and is computed once, so getA returns the same hex for
    // the life of the instance.
    mAephemeral = mSrp.calculateA(mArandom);
  }

  public String getA() {
    return SrpUtilities.toHex(mAephemeral);
  }

  public String calculateM(String s, String Bephemeral) throws ByteArrayLengthException, UnsupportedEncodingException {
    byte[] salt = SrpUtilities.fromHex(s);
    byte[] bEphemeral = SrpUtilities.fromHex(Bephemeral);

    // The steps compute x = H(s, H(I:p)) and u = H(A, B), which feed K = H((B - k*g^x)^(a + u*x)
    // mod N). The salt and B hex strings must have even length, or fromHex throws.
    byte[] hip = mSrp.calculateHip(mUsername, mPassword);

    byte[] x = mSrp.calculateX(salt, hip);

    byte[] u = mSrp.calculateU(mAephemeral, bEphemeral);
    log("u = H(A,B): " + SrpUtilities.toHex(u));

    mSessionKey = mSrp.calculateClientSessionKey(bEphemeral, x, mArandom, u);

    mClientSessionKeyVerifier = mSrp.calculateSessionKeyVerifierClient(mUsername, salt, mAephemeral, bEphemeral, mSessionKey);
    log("M = H( H(N) xor H(g), H(I), s): " + SrpUtilities.toHex(mClientSessionKeyVerifier));
    // Keep the unhashed verifier input so cnonce and nc can be appended per session later
    mSessionKeyVerifierClientByteArray = mSrp.sessionKeyVerifierClientByteArray(mUsername, salt, mAephemeral, bEphemeral, mSessionKey);

    return SrpUtilities.toHex(mClientSessionKeyVerifier);
  }

  public String calculateMSession(String cnonce, String nc) throws
      ByteArrayLengthException {

    byte[] nc_byte_array = SrpUtilities.fromHex(nc);
    byte[] cnonce_byte_array = SrpUtilities.fromHex(cnonce);

    // Re-calculate mSession as we have received cnonce and nc.
    mClientSessionKeyVerifier = mSrp.calculateSessionKeyVerifierClient(mSessionKeyVerifierClientByteArray, cnonce_byte_array, nc_byte_array);

    log("M = H( H(N) xor H(g), H(I), s, cnonce, nc): " + SrpUtilities.toHex(mClientSessionKeyVerifier));
    return SrpUtilities.toHex(mClientSessionKeyVerifier);
  }

  public boolean isServerAuthenticated(String m) throws ByteArrayLengthException {
    byte[] Mserver = SrpUtilities.fromHex(m);
    // The expected proof is H(A, M, K) using whichever M was stored last, so after
    // calculateMSession the server must answer over the session M.
    byte[] Mexpected = mSrp.calculateSessionKeyVerifierServer(mAephemeral, mClientSessionKeyVerifier, mSessionKey);
    return SrpUtilities.isEqual(Mserver, Mexpected);
  }

  private static void log(String msg) {
    Log.v(TAG, msg);
  }
}
