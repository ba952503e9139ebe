package com.pelrero.homenetwork.network.srp;

import com.pelrero.homenetwork.items.ByteArrayLengthException;
import com.pelrero.homenetwork.network.AuthenticateUtilities;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * <p>SRP math and utilities.</p>
 */
public class SrpUtilities extends AuthenticateUtilities {

  static final int N_BYTE_COUNT = 256;

  private static final int GENERATOR_BYTE_COUNT = 1;
  private static final int SALT_BYTE_COUNT = 4;
  private static final int RANDOM_BYTE_COUNT = 64;
  private static final String N_AS_HEX = "AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193E0757767A13DD52312AB4B03310DCD7F48A9DA04FD50E808" +
      "3969EDB767B0CF6095179A163AB3661A05FBD5FAAAE82918A9962F0B93B855F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773B" +
      "CA97B43A23FB801676BD207A436C6481F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB378616027900" +
      "4E57AE6AF874E7303CE53299CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F54759B65E372FCD68EF20FA7111F9E4AFF73";
  private static final BigInteger N = new BigInteger(N_AS_HEX, 16);
  private static final BigInteger G = new BigInteger("02", 16);
  private static final String SHA_256 = "SHA-256";

  private final BigInteger mK;

  private final Random mRandom;

  public SrpUtilities() throws NoSuchAlgorithmException {
    super(SHA_256);

    // The random values are secret exponents, so a cryptographic generator is required
    mRandom = new SecureRandom();

    byte[] nBytes = asBytes(N, N_BYTE_COUNT);
    byte[] gBytes = asBytes(G, GENERATOR_BYTE_COUNT);
    byte[] kBytes = hash(nBytes, gBytes);
    mK = new BigInteger(1, kBytes);
  }

  /**
   * Returns the data from the specified hexadecimal string (hex with padding).
   *
   * @param s The hexadecimal string encoded string.
   * @return The data.
   * @throws ByteArrayLengthException if the string has an odd length
   */
  public static byte[] fromHex(String s) throws ByteArrayLengthException {

    if (s.length() % 2 != 0) {
      throw new ByteArrayLengthException("Byte array must have even length");
    }

    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
          + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }

  /**
   * Compares two byte arrays for equality of each byte and length. Compares each byte in the both arrays byte by byte
   * to keep the evaluation time constant.
   *
   * @param a the first byte array.
   * @param b the second byte array.
   * @return {@code true} if both arrays have equal length and equal values for each byte.
   */
  public static boolean isEqual(byte[] a, byte[] b) {
    boolean result = a.length == b.length;
    if (result) {
      int diff = 0;
      for (int i = 0; i < a.length; i++) {
        diff |= a[i] ^ b[i];
      }
      result = (diff == 0);
    }
    return result;
  }

  /**
   * @return a random 64 byte array.
   */
  public byte[] random() {
    return asBytes(new BigInteger(512, mRandom), RANDOM_BYTE_COUNT);
  }

  /**
   * @return a salt of 4 bytes.
   */
  public byte[] salt() {
    return asBytes(new BigInteger(32, mRandom), SALT_BYTE_COUNT);
  }

  /**
   * Calculates the A value from the specified a value.
   *
   * @param a the a parameter
   * @return the A
   */
  public byte[] calculateA(byte[] a) {
    BigInteger abig = asBigInteger(a);
    return asBytes(G.modPow(abig, N), N_BYTE_COUNT);
  }

  /**
   * Calculates the B value from the specified v and b values.
   *
   * @param v the v value (verifier)
   * @param b the b value (random)
   * @return the B
   */
  public byte[] calculateB(byte[] v, byte[] b) {
    BigInteger vbig = asBigInteger(v);
    BigInteger bbig = asBigInteger(b);

    BigInteger kv = mK.multiply(vbig);
    BigInteger gb = G.modPow(bbig, N);
    return asBytes(kv.add(gb).mod(N), N_BYTE_COUNT);
  }

  /**
   * Returns the H(I | ':' | p) hash value from the specified I and p.
   *
   * @param I the I value (username)
   * @param p the p value (password)
   * @return the H(I | ':' | p)
   * @throws UnsupportedEncodingException if UTF-8 is not supported (should never happen)
   */
  public byte[] calculateHip(String I, String p) throws UnsupportedEncodingException {
    byte[] ip = asBytes(I + ":" + p);
    return hash(ip);
  }

  /**
   * Returns the x value from the specified s and H(I | ':' | p) values.
   *
   * @param s      the s value (salt)
   * @param hip    the H(I | ':' | p) value.
   * @return the x
   */
  public byte[] calculateX(byte[] s, byte[] hip) {
    return hash(s, hip);
  }

  /**
   * Returns the u value from the specified A and B values.
   *
   * @param a the A value
   * @param b the B value
   * @return the u
   */
  public byte[] calculateU(byte[] a, byte[] b) {
    return hash(a, b);
  }

  /**
   * Returns the S value from the specified A, v, u and b values.
   *
   * @param a the A value
   * @param v the v value
   * @param u the u value
   * @param b the b value
   * @return the S
   */
  public byte[] calculateServerSessionKey(byte[] a, byte[] v, byte[] u, byte[] b) {
    BigInteger abig = asBigInteger(a);
    BigInteger bbig = asBigInteger(b);
    BigInteger vbig = asBigInteger(v);
    BigInteger ubig = asBigInteger(u);

    BigInteger vu = vbig.modPow(ubig, N);

    BigInteger avu = abig.multiply(vu);

    BigInteger base = avu.modPow(bbig, N);

    return hash(asBytes(base, N_BYTE_COUNT));
  }


  /**
   * Returns the server M value from the specified A, M and K values.
   *
   * @param a the A value
   * @param m the M value
   * @param s the K value
   * @return the M
   */
  public byte[] calculateSessionKeyVerifierServer(byte[] a, byte[] m, byte[] s) {

    return hash(a, m, s);
  }

  /**
   * Returns the v value from the specified x value.
   *
   * @param x the x value
   * @return the v
   */
  public byte[] calculateVerifier(byte[] x) {
    BigInteger xbig = asBigInteger(x);
    return asBytes(G.modPow(xbig, N), N_BYTE_COUNT);
  }

  /**
   * Returns the K value from the specified B, x, a and u values.
   *
   * @param B the B value
   * @param x the x value
   * @param a the a value
   * @param u the u value
   * @return the K
   */
  public byte[] calculateClientSessionKey(byte[] B, byte[] x, byte[] a, byte[] u) {
    BigInteger bbig = asBigInteger(B);
    BigInteger xbig = asBigInteger(x);
    BigInteger abig = asBigInteger(a);
    BigInteger ubig = asBigInteger(u);

    BigInteger gx = G.modPow(xbig, N);

    BigInteger kgx = mK.multiply(gx);

    BigInteger base = bbig.subtract(kgx);

    BigInteger exponent = abig.add(ubig.multiply(xbig));

    BigInteger result = base.modPow(exponent, N);

    return hash(asBytes(result, N_BYTE_COUNT));
  }

  /**
   * Calculates the M value from the specified I, s, A, B and K values.
   *
   * @param I the I value (username).
   * @param s the s value (salt)
   * @param A the A value
   * @param B the B value
   * @param K the K value
   * @return the M
   * @throws UnsupportedEncodingException only if UTF-8 encoding is unavailable.
   */
  public byte[] calculateSessionKeyVerifierClient(String I, byte[] s, byte[] A, byte[] B, byte[] K) throws
      UnsupportedEncodingException {

    byte[] hn = hash(asBytes(N, N_BYTE_COUNT));
    byte[] hg = hash(asBytes(G, GENERATOR_BYTE_COUNT));
    byte[] hi = hash(asBytes(I));
    // M = H( H(N) xor H(g), H(I), s, A, B, K)
    return hash(xor(hn, hg), hi, s, A, B, K);
  }

  /**
   * Calculates the M value for RGW login
   *
   * @param sessionVerifierByteArray the concatenated verifier input
   * @param cnonce the cnonce value
   * @param nc the nc value
   * @return the M
   */
  public byte[] calculateSessionKeyVerifierClient(byte[] sessionVerifierByteArray, byte[] cnonce, byte[] nc) {
    // M = H( H(N) xor H(g), H(I), s, A, B, K, cnonce, nc)
    return hash(sessionVerifierByteArray, cnonce, nc);
  }

  public byte[] sessionKeyVerifierClientByteArray(String I, byte[] s, byte[] A, byte[] B, byte[] K) throws
      UnsupportedEncodingException {

    byte[] hn = hash(asBytes(N, N_BYTE_COUNT));
    byte[] hg = hash(asBytes(G, GENERATOR_BYTE_COUNT));
    byte[] hi = hash(asBytes(I));
    return concat(xor(hn, hg), hi, s, A, B, K);
  }

  private byte[] xor(byte[] a, byte[] b) {
    int len = a.length;
    int lenb = b.length;
    if (len < lenb) {
      len = lenb;
    }
    byte[] res = new byte[len];
    for (int i = 0; i < len; i++) {
      byte av = (i < a.length ? a[i] : 0);
      byte bv = (i < b.length ? b[i] : 0);
      res[i] = (byte) (av ^ bv);
    }
    return res;
  }

  private BigInteger asBigInteger(byte[] v) {
    if (v == null || v.length == 0) {
      throw new IllegalArgumentException("Value must be given");
    }
    return new BigInteger(1, v);
  }

  private byte[] concat(byte[]... arrays) {
    int len = 0;
    for (byte[] a : arrays) {
      if (a != null) {
        len += a.length;
      }
    }

    byte[] result = new byte[len];
    int pos = 0;
    for (byte[] a : arrays) {
      if (a != null) {

        System.arraycopy(a, 0, result, pos, a.length);
        pos += a.length;
      }
    }
    return result;
  }

}
