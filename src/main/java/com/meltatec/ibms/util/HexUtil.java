/*
 * Converts between byte arrays and hex text, two upper-case digits per byte; CommonUtils.getToken
 * builds its signature from byte2HexStrNoSpace.
 */
package com.meltatec.ibms.util;

/**
 * Bytes to upper-case hex text and back.
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Hex text to bytes, two digits a byte; spaces are skipped.
     */
    public static byte[] hexStringToByte(String hex) {
        // An odd digit count drops the last digit, e.g. "ABC" gives the single byte 0xAB; a
        // non-hex digit throws NumberFormatException.
        String s = hex.replace(" ", "");
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt of two hex digits gives 0 to 255, and the cast wraps values above 127, e.g.
            // "FF" gives -1.
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Bytes as hex with a space between bytes, e.g. "E2 00 01".
     */
    public static String byte2HexStr(byte[] bytes) {
        return toHex(bytes, true);
    }

    /**
     * Bytes as hex with no separators, e.g. "E20001".
     */
    public static String byte2HexStrNoSpace(byte[] bytes) {
        return toHex(bytes, false);
    }

    /**
     * Same output as byte2HexStrNoSpace.
     */
    public static String ByteToString(byte[] bytes) {
        return toHex(bytes, false);
    }

    private static String toHex(byte[] bytes, boolean spaced) {
        // A null array gives an empty string.
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (spaced && i > 0) {
                sb.append(' ');
            }
            // Masking after the shift drops the sign bits that >> carries in for negative bytes,
            // e.g. -1 (0xFF) gives "FF".
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }
}
