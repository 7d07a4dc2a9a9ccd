/*
 * Copies slices out of byte arrays and reads a signed 16-bit value from two bytes.
 */
package com.meltatec.ibms.util;

/**
 * Pieces of byte arrays and numbers in them.
 */
public class ByteUtil {

    /**
     * len bytes of src from start.
     */
    public static byte[] subBytes(byte[] src, int start, int len) {
        byte[] bytes = new byte[len];
        // Throws if start + len runs past the end of src.
        System.arraycopy(src, start, bytes, 0, len);
        return bytes;
    }

    /**
     * A big-endian 16-bit signed number, high byte first.
     */
    public static int twoBytes2IntSigned(byte high, byte low) {
        // Masking keeps each byte's sign from spreading, and the short cast restores the sign of
        // the 16-bit value, e.g. 0xFF, 0xFE gives -2.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }
}
