/*
 * Turns a Serializable object into text and back. Java serialization produces bytes, which are
 * written as letters, two per byte, and deserialize reverses both steps. A null object becomes an
 * empty string, and an empty or null string becomes null, so null survives a round trip.
 */
package com.pritelix.metrokievfree.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialCodec {

    /**
     * Reads the letter encoding written by bytesToHex, not hex digits: each pair of letters from
     * 'a' to 'p' gives a high and a low nibble. For example, "bp" gives (1 << 4) + 15 = 31. The
     * input length must be even.
     */
    public static byte[] hexToBytes(String src) {
        byte[] res = new byte[src.length() / 2];

        for (int i = 0; i < src.length(); i += 2) {
            res[i / 2] += (src.charAt(i) - 'a') << 4;
            res[i / 2] += src.charAt(i+1) - 'a';
        }

        return res;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder s = new StringBuilder();

        for (byte aByte : bytes) {
            // Masking with 0x0f undoes the sign extension of negative bytes, so every nibble is 0
            // to 15 and maps to 'a' to 'p'.
            int upperByte = ((aByte) >> 4) & 0x0f;
            int lowerByte = (aByte) & 0x0f;

            s.append((char) (upperByte + 'a'));
            s.append((char) (lowerByte + 'a'));
        }

        return s.toString();
    }

    public static String serialize(Serializable object) {
        if (object == null)
            return "";

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
            return bytesToHex(baos.toByteArray());
        } catch (Exception e) {
            // Serialization failures, such as a non-serializable field, leave as the same
            // exception without being declared.
            throw rethrow(e);
        }
    }

    public static Object deserialize(String value) throws IOException, ClassNotFoundException {
        if (value == null || value.length() == 0) {
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(hexToBytes(value));
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
