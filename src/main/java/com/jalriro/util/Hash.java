/*
 * Hex encoding and SHA-256 helpers. sha256 hashes a string's bytes and renders the digest as
 * uppercase hex. If the algorithm is unavailable, it falls back to the string's hashCode written
 * in decimal.
 */
package com.jalriro.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash
{
	private static final String TAG = Hash.class.getSimpleName();

	private static final String HASH_SHA256 = "SHA-256";

	public final static char[] LOWER_HEX =
		"0123456789abcdef".toCharArray();
	public final static char[] UPPER_HEX =
		"0123456789ABCDEF".toCharArray();

	public static char singleHexChar(int b)
	{
		// For non-negative b, only the low four bits count; e.g. 26 gives 'A'.
		return UPPER_HEX[b % 16];
	}

	public static String bytesToHex(
		byte[] bytes, int start, int end, char[] hexCharLookup)
	{
		// end is exclusive. Each byte yields two chars, high nibble first; e.g. 0x3F becomes "3F"
		// with UPPER_HEX.
		final int len = end-start;
		final char[] hexChars = new char[len * 2];
		for ( int j = 0; j < len; j++ ) {
			final int v = bytes[start + j] & 0xFF;
			hexChars[j * 2] = hexCharLookup[v >>> 4];
			hexChars[j * 2 + 1] = hexCharLookup[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static String bytesToHex(byte[] bytes)
	{
		return bytesToHex(bytes, 0, bytes.length, UPPER_HEX);
	}

	public static String sha256(String contents)
	{
		final MessageDigest md;
		try {
			md = MessageDigest.getInstance(HASH_SHA256);
		} catch(NoSuchAlgorithmException e) {
			Log.e(TAG, "missing sha256 hashing scheme, " +
				   "non conformant java vm?", e);
			return "" + contents.hashCode();
		}
		// getBytes() encodes with the platform default charset, so the digest depends on that
		// charset for non-ASCII text.
		md.update(contents.getBytes());
		return bytesToHex(md.digest());
	}
}
