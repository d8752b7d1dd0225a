/*
 * Produces UUID strings in version-4 form by mixing SecureRandom output with caller-supplied text,
 * and lets callers add seed material. uuid passes 16 fresh random bytes plus the mix bytes through
 * SHA-256, keeps the first 16 bytes, forces the version and variant bits, and formats the result
 * as hex. The rngBytes buffer is shared by uuid and uuidBytes and refilled on each call.
 */
package com.jalriro.jsenv;

import android.util.Log;

import com.jalriro.util.Hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Provide random number facilities to Jalriro core
 */
public class JalriroRandom {
    private static final String TAG = "JalriroRandom";

    SecureRandom rng = new SecureRandom();

    JalriroRandom() {}

    /**
     * SecureRandom.setSeed adds to the existing seed rather than replacing it; the string is
     * encoded with the platform default charset.
     */
    public void seed(String seedStr) {
        rng.setSeed(seedStr.getBytes());
    }

    /* UUID v4 */
    final byte[] rngBytes = new byte[16];
    public String uuid(String mix) {
        byte[] input = uuidBytes(mix.getBytes());
        if (input.length < 16) {
            // this should never happen
            Log.e(TAG, "not enough bytes to build UUID: falling back to RNG");

            // 16 bytes random
            rng.nextBytes(rngBytes);
            input = rngBytes;
        }

        // Keeps the first 16 bytes of the 32-byte SHA-256 digest. Working on a copy leaves the
        // digest and the shared buffer untouched, and the byte ranges 0-4, 4-6, 6-8, 8-10 and
        // 10-16 give the 8-4-4-4-12 hex groups.
        byte[] uuid = Arrays.copyOf(input, 16);

        // bits 7 and 6 of byte 8 must be 1 and 0
        uuid[8] &= 0x3f;
        // For example, 0xff & 0x3f = 0x3f and 0x3f | 0x80 = 0xbf, so the fourth group always
        // starts with 8, 9, a or b.
        uuid[8] |= 0x80;

        // byte 6 should start with 0100
        uuid[6] &= 0xf;
        // For example, 0xd7 & 0x0f = 0x07 and 0x07 | 0x40 = 0x47, so the third group always starts
        // with 4.
        uuid[6] |= 0x40;

        // NOTE: lowercase conforms to RFC 4122
        return Hash.bytesToHex(uuid, 0, 4, Hash.LOWER_HEX) + "-" +
            Hash.bytesToHex(uuid, 4, 6, Hash.LOWER_HEX) + "-" +
            Hash.bytesToHex(uuid, 6, 8, Hash.LOWER_HEX) + "-" +
            Hash.bytesToHex(uuid, 8, 10, Hash.LOWER_HEX) + "-" +
            Hash.bytesToHex(uuid, 10, 16, Hash.LOWER_HEX);
    }

    private byte[] uuidBytes(byte[] mix) {
        // Fresh random bytes on each call keep two identical mix strings from giving the same
        // UUID.
        rng.nextBytes(rngBytes);

        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(rngBytes);
            md.update(mix);

            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "JVM missing SHA 256: falling back to RNG");
            // Without SHA-256, the 16 random bytes are used as they are and the mix is ignored.
            digest = rngBytes;
        }

        return digest;
    }
}
