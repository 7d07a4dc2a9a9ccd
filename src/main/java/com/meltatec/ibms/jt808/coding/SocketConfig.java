package com.meltatec.ibms.jt808.coding;

/**
 * Settings of the JT/T 808 (2013) link: the platform's address, the terminal's identity and the
 * message counter.
 * IP2/PORT2 come from the Java system property ibms.jt808 ("host:port") when it is set, read when
 * this class loads; otherwise from DEFAULT_HOST and DEFAULT_PORT.
 */
public class SocketConfig {

    public static final String DEFAULT_HOST = "jt808.vendor.example";
    public static final int DEFAULT_PORT = 6808;

    public static String IP2 = DEFAULT_HOST;
    public static int PORT2 = DEFAULT_PORT;

    static {
        String address = System.getProperty("ibms.jt808");
        if (address != null && address.lastIndexOf(':') > 0) {
            int i = address.lastIndexOf(':');
            IP2 = address.substring(0, i).trim();
            PORT2 = Integer.parseInt(address.substring(i + 1).trim());
        }
    }

    private static String IP = IP2;
    private static int PORT = PORT2;

    /**
     * Register (0x0100) fields: manufacturer id (5 bytes) and terminal model (20 bytes).
     */
    public static String mManufacturerId = "BTAPP";
    public static String mTerminalModel = "ANDROID";

    private static String mPhone = "";
    private static String mJT808AuthCode = "";
    private static int mMsgCount = 0;

    /**
     * Message header with the sub-package item: id 2, attributes 2, phone 6, flow number 2, package
     * total 2 and index 2. Without sub-packages the header is 4 bytes shorter.
     */
    private static final int SOCKET_HEAD_LENGTH = 16;

    public static String getIP() {
        return IP;
    }

    public static void setIP(String ip) {
        IP = ip;
    }

    public static int getPORT() {
        return PORT;
    }

    public static void setPORT(int port) {
        PORT = port;
    }

    /**
     * The terminal phone number of the header: the battery's device id.
     */
    public static String getmPhone() {
        return mPhone;
    }

    public static void setmPhone(String phone) {
        mPhone = phone == null ? "" : phone;
    }

    /**
     * Terminal id (7 bytes): the last seven characters of the phone, 0-padded on the left.
     */
    public static String getmTerminalId() {
        String id = "0000000" + mPhone;
        return id.substring(id.length() - 7);
    }

    /**
     * The authentication code of the last register reply, as hex text.
     */
    public static String getJT808AuthCode() {
        return mJT808AuthCode;
    }

    public static void setJT808AuthCode(String authCode) {
        mJT808AuthCode = authCode == null ? "" : authCode;
    }

    public static int getSocketHeadLength() {
        return SOCKET_HEAD_LENGTH;
    }

    /**
     * The next message flow number: 1 to 0xFFFF, then 1 again.
     */
    public static synchronized int getSocketMsgCount() {
        mMsgCount = mMsgCount >= 0xFFFF ? 1 : mMsgCount + 1;
        return mMsgCount;
    }
}
