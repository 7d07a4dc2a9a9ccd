/*
 * Converts between hex strings and byte arrays; the output is lowercase, with two digits per byte.
 */
package com.meltatec.ibms.bluetooth;

/**
 * byte与hex字符串相互转换
 *
 */
public class ByteHexUtil {



    /**
     * 将hex字符串转换成byte数组
     */
    public static byte[] hexToByteArray(String inputString) {


        int length = inputString.length();
        byte[] result;
        if (length % 2 == 1) {
            //奇数
            result = new byte[(length + 1) / 2];
            // Padding keeps the pairs aligned while the loop still uses the original length: abc
            // becomes 0abc, which is read as 0a and bc into two bytes.
            inputString = "0" + inputString;
        } else {
            //偶数
            result = new byte[length / 2];
        }

        int j = 0;
        for (int i = 0; i < length; i += 2) {
            result[j++] = hexToByte(inputString.substring(i, i + 2));
        }
        return result;
    }

    private static byte hexToByte(String inputString) {
        // Non-hex text throws NumberFormatException; ff parses to 255, which the cast wraps to -1.
        return (byte) Integer.parseInt(inputString, 16);
    }

    /**
     * 将byte数组转换成hex字符串
     */
    public static String bytesToHex(byte[] byteArray) {
        StringBuffer strBuf = new StringBuffer();
        String hex = "";
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff, and
            // single-digit values get a leading 0.
            hex = Integer.toHexString(byteArray[i] & 0xFF);
            if (hex.length() < 2)
                strBuf.append(0);
            strBuf.append(hex);
        }
        return strBuf.toString();
    }

    public static String byteToHex(byte mByte) {
        String hex = Integer.toHexString(mByte & 0xFF);
        if (hex.length() < 2)
            hex = 0 + hex;
        return hex;
    }
}
