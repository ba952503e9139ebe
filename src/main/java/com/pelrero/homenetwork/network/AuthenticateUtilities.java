/*
 * Byte helpers for authentication: hex encoding, random client nonces from SecureRandom, hashing
 * with a MessageDigest chosen by algorithm name, and conversion of strings and BigIntegers to byte
 * arrays. The digest field is set only by the algorithm constructor, so hash needs that
 * constructor. The no-arg form serves nonce generation and hex encoding.
 */
package com.pelrero.homenetwork.network;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class AuthenticateUtilities {

    private MessageDigest mMessageDigest;
    private static final int CNONCE_BYTE_COUNT = 8;
    private final Random mRandom = new SecureRandom();

    public AuthenticateUtilities() {

    }
    public AuthenticateUtilities(final String algorithm) throws NoSuchAlgorithmException {
        mMessageDigest = MessageDigest.getInstance(algorithm);
    }

    public static String toHex(byte[] data) {
        // Masking with 0xFF maps negative bytes to 0..255, and single-digit results get a leading
        // zero, so each byte yields exactly two lowercase hex digits: -1 gives "ff", 10 gives
        // "0a".
        StringBuffer hexString = new StringBuffer();
        for (byte item : data) {
            String hex = Integer.toHexString(item & 0xFF);
            if (hex.length() == 1) {
                // could use a for loop, but we're only dealing with a single
                // byte
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public byte[] cnonce() {
        // A random 64-bit BigInteger lies in 0..2^64-1. asBytes pads it to exactly 8 bytes, so a
        // value of 5 becomes seven zero bytes followed by 0x05.
        return asBytes(new BigInteger(CNONCE_BYTE_COUNT * 8, mRandom), CNONCE_BYTE_COUNT);
    }

    /**
     * Feeds every part into one digest in order and returns the hash of their concatenation.
     * digest() also resets the instance for the next call. Null or empty parts are rejected with
     * IllegalArgumentException.
     */
    protected byte[] hash(byte[] value, byte[]... moreValues) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException("Value must ge given");
        }
        mMessageDigest.update(value);
        for (byte[] item : moreValues) {
            if (item == null || item.length == 0) {
                throw new IllegalArgumentException("Value must ge given");
            }
            mMessageDigest.update(item);
        }
        return mMessageDigest.digest();
    }

    protected byte[] asBytes(final String value) throws UnsupportedEncodingException {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("Value must be given");
        }

        return value.getBytes("UTF-8");
    }

    protected static byte[] asBytes(final BigInteger value, int byteCount) {
        if (value == null) {
            throw new IllegalArgumentException("Value must be given");
        }

        if (byteCount <= 0) {
            throw new IllegalArgumentException("Byte count must be greater than 0");
        }

        byte[] data = new byte[byteCount];
        byte[] bytes = value.toByteArray();
        // toByteArray adds a leading zero sign byte when the top bit is set; for example, 2^63
        // gives 9 bytes starting with 0. That byte is skipped so the value still fits 8 bytes.
        // Shorter results are right-aligned behind zero bytes. A value of 0 gives the single byte
        // [0] and returns all zeros.
        if (bytes[0] == 0) {
            // it's most properly signed value, remove the sign byte from
            // calculated value (first byte)
            if (bytes.length - 1 > data.length) {
                throw new NumberFormatException("Value does not fit byte array");
            }
            System.arraycopy(bytes, 1, data, data.length - (bytes.length - 1), bytes.length - 1);
        } else {
            if (bytes.length > data.length) {
                throw new NumberFormatException("Value does not fit byte array");
            }
            System.arraycopy(bytes, 0, data, data.length - bytes.length, bytes.length);
        }

        return data;
    }
}
