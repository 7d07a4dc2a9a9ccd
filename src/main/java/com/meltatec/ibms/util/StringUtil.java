/*
 * Small text helpers: emptiness checks, fixed-width upper-case hex for numbers, hex text back to
 * characters, and cutting strings into fixed-length pieces. Byte and hex conversion is passed on
 * to HexUtil.
 */
package com.meltatec.ibms.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text checks and the hex text that the battery commands are made of (upper-case, no separators).
 */
public class StringUtil {

    /**
     * Only null and zero length count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String byte2HexStr(byte[] bytes) {
        return HexUtil.byte2HexStrNoSpace(bytes);
    }

    public static byte[] hexStringToByte(String hex) {
        return HexUtil.hexStringToByte(hex);
    }

    /**
     * One byte as two hex digits, e.g. 10 gives "0A".
     */
    public static String numToHex8(int num) {
        // The mask keeps only the low byte, so 300 gives "2C" and -1 gives "FF".
        return String.format("%02X", num & 0xFF);
    }

    /**
     * Two bytes as four hex digits, e.g. 420 gives "01A4".
     */
    public static String numToHex16(int num) {
        // Higher bits are dropped: 70000 & 0xFFFF is 4464, which gives "1170".
        return String.format("%04X", num & 0xFFFF);
    }

    /**
     * Four bytes as eight hex digits.
     */
    public static String numToHex32(int num) {
        // No mask is needed, because %X prints a negative int as its two's-complement bits, so -1
        // gives "FFFFFFFF".
        return String.format("%08X", num);
    }

    /**
     * The characters that hex text codes, one a byte; e.g. "4142" gives "AB".
     */
    public static String hexStr2Str(String hex) {
        byte[] bytes = HexUtil.hexStringToByte(hex);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xFF stops sign extension, so byte 0xE9 becomes char 233 and not 0xFFE9.
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * count pieces of len characters from the start of str (the last may be shorter).
     */
    public static List<String> getStrList(String str, int len, int count) {
        List<String> list = new ArrayList<>();
        // The loop stops at count or at the end of the string. For "ABCDEFG" with len 3, count 2
        // gives [ABC, DEF] and count 5 gives [ABC, DEF, G].
        for (int i = 0; i < count && i * len < str.length(); i++) {
            list.add(str.substring(i * len, Math.min((i + 1) * len, str.length())));
        }
        return list;
    }

    /**
     * str cut into pieces of at most len characters.
     */
    public static String[] splitString(String str, int len) {
        // Rounds up: a length of 7 with len 3 needs (7 + 2) / 3 = 3 pieces. An empty string gives
        // none.
        int count = (str.length() + len - 1) / len;
        return getStrList(str, len, count).toArray(new String[0]);
    }

    /**
     * All 32 bits of num, highest first, e.g. 5 gives 29 zeros then "101".
     */
    public static String toFullBinaryString(int num) {
        char[] chars = new char[Integer.SIZE];
        for (int i = 0; i < Integer.SIZE; i++) {
            // The unsigned shift brings bit i down to position 0 whatever the sign, and it is
            // written from the right end, so leading zeros are kept.
            chars[Integer.SIZE - 1 - i] = (char) ('0' + ((num >>> i) & 1));
        }
        return new String(chars);
    }
}
