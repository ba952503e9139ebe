/*
 * Carries the SRP values of an authenticate header as single-letter keys in the inherited mValues
 * map. The string constructor hands the raw header to the parent and records whether it names the
 * srp scheme. The no-argument form starts an empty srp header that the setters fill before
 * sending.
 */
package com.pelrero.homenetwork.network.srp;

import com.pelrero.homenetwork.network.AuthenticateHeader;

import java.util.HashMap;

/**
 * A class which represents the header in SRP authentication.
 */
public class AuthenticateHeaderSRP extends AuthenticateHeader {

  public static final String SRP = "srp";

  private static final String M = "M";
  private static final String S = "s";
  private static final String A = "A";
  private static final String B = "B";
  private static final String I = "I";
  private final boolean mIsSrp;

  public AuthenticateHeaderSRP(String header) {
    super(header);
    // The prefix check is case-sensitive but the bare-name check is not: "srp s=1" and "SRP" both
    // give true, while "SRP s=1" gives false.
    mIsSrp = header.startsWith(SRP + " ") || header.equalsIgnoreCase(SRP);
  }

  public AuthenticateHeaderSRP() {
    mIsSrp = true;
    mValues = new HashMap<>();
  }

  @Override
  protected String getAuthenticateType() {
    return SRP;
  }

  @Override
  protected String getUserIdentifier() {
    return I;
  }

  public boolean isSrp() {
    return mIsSrp;
  }

  public String getM() {
    return mValues.get(M);
  }

  public void setM(String value) {
    mValues.put(M, value);
  }

  public String getS() {
    return mValues.get(S);
  }

  public void setS(String value) {
    mValues.put(S, value);
  }

  public String getA() {
    return mValues.get(A);
  }

  public void setA(String value) {
    mValues.put(A, value);
  }

  public String getB() {
    return mValues.get(B);
  }

  public void setB(String value) {
    mValues.put(B, value);
  }

}
