/*
 * Process-wide singleton that holds the latest battery data decoded from raw frames.
 * setBmsStateInfo splits an E1 frame's records into three rebuilt blocks and extracts the id,
 * version and Bluetooth code. setBmsSettingInfo rebuilds the E2 block, and the getters hand the
 * blocks out. Frame handling and block reads are synchronized on the instance, while the flags and
 * decoded fields are volatile for lock-free reads. A rejected frame leaves every earlier value in
 * place.
 */
package com.meltatec.ibms.bean;

import java.io.ByteArrayOutputStream;

/**
 * The connected battery as the platform link sends it, decoded from the battery's replies: E1
 * (state) and E2 (settings) frames, each a type byte and records of id (2 bytes), length (1 byte)
 * and value. Record 003A of E1 is the device id (ASCII), 0031 the version (ASCII, ends at a NUL)
 * and 0037 the Bluetooth code (ASCII).
 * The blocks are 0x0900 bodies: type (1), 4 reserved zero bytes, data length (2) and the records.
 * E1 records 0060-006F go to the E9 block, 00A0-00FF to the EE block, the others to the E1 block;
 * an empty block is 7 bytes.
 */
public class BmsInfo {

    /**
     * Header size: the type byte, four reserved bytes and the two-byte length. Data starts at
     * index 7.
     */
    private static final int BLOCK_HEAD = 7;
    private static BmsInfo sInstance;

    /**
     * Public and never written in this class, so their values come entirely from outside code.
     */
    public volatile boolean isBleConnect = false;
    public volatile boolean isBtConnect = false;
    /**
     * Zero-filled until a state frame carries record 003A.
     */
    public volatile byte[] deviceId = new byte[12];
    /**
     * Empty until a state frame carries record 0031.
     */
    public volatile byte[] version = new byte[0];
    /**
     * Empty until a state frame carries record 0037.
     */
    public volatile String strBtCode = "";
    /**
     * Each block starts as an empty 7-byte block of its own type, so the getters never return
     * null.
     */
    private byte[] stateInfo = block(0xE1, new byte[0]);
    private byte[] settingInfo = block(0xE2, new byte[0]);
    private byte[] stateInfoE9 = block(0xE9, new byte[0]);
    private byte[] stateInfoEE = block(0xEE, new byte[0]);

    public static synchronized BmsInfo getInstance() {
        if (sInstance == null) {
            sInstance = new BmsInfo();
        }
        return sInstance;
    }

    /**
     * Decodes the first len bytes of an E1 frame. A frame whose records do not fit it exactly is
     * ignored.
     */
    public synchronized void setBmsStateInfo(byte[] msg, int len) {
        // len is clamped to the array so it never reads past the end. A null msg gives 0, which
        // fits rejects before indexing.
        len = Math.min(len, msg == null ? 0 : msg.length);
        if (!fits(msg, len, 0xE1)) {
            return;
        }
        ByteArrayOutputStream state = new ByteArrayOutputStream();
        ByteArrayOutputStream e9 = new ByteArrayOutputStream();
        ByteArrayOutputStream ee = new ByteArrayOutputStream();
        // Steps three header bytes plus the value length. fits has already shown that these steps
        // land exactly on len, so no record is cut. Example: 00 3A 02 'A' 'B' is one 5-byte
        // record, and the next record starts 5 bytes later.
        for (int i = 1; i < len; i += 3 + (msg[i + 2] & 0xFF)) {
            // The id is read as big-endian 16 bits.
            int id = ((msg[i] & 0xFF) << 8) | (msg[i + 1] & 0xFF);
            int length = msg[i + 2] & 0xFF;
            if (id == 0x003A) {
                // The id is kept whole, zero bytes included. The version and the Bluetooth code
                // stop at their first NUL.
                deviceId = copy(msg, i + 3, length, false);
            } else if (id == 0x0031) {
                version = copy(msg, i + 3, length, true);
            } else if (id == 0x0037) {
                strBtCode = new String(copy(msg, i + 3, length, true));
            }
            // For example, id 0x0065 goes to E9, 0x00A0 to EE, and 0x003A to E1 after it is
            // extracted above.
            ByteArrayOutputStream target = id >= 0x0060 && id <= 0x006F ? e9 : (id >= 0x00A0 && id <= 0x00FF ? ee : state);
            // The whole record is copied, header included, so every block holds records in the
            // same layout as the frame.
            target.write(msg, i, 3 + length);
        }
        // All three blocks are replaced together. A range with no records in this frame becomes an
        // empty block instead of keeping old data.
        stateInfo = block(0xE1, state.toByteArray());
        stateInfoE9 = block(0xE9, e9.toByteArray());
        stateInfoEE = block(0xEE, ee.toByteArray());
    }

    /**
     * Keeps the records of the first len bytes of an E2 frame, when they fit it exactly.
     */
    public synchronized void setBmsSettingInfo(byte[] msg, int len) {
        len = Math.min(len, msg == null ? 0 : msg.length);
        if (fits(msg, len, 0xE2)) {
            // Everything after the type byte becomes the block data; for example, a 10-byte frame
            // gives 9 data bytes and a 16-byte block.
            settingInfo = block(0xE2, copy(msg, 1, len - 1, false));
        }
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes the stored block.
     */
    public synchronized byte[] getBmsStateInfo() {
        return stateInfo;
    }

    public synchronized byte[] getBmsSetingInfo() {
        return settingInfo;
    }

    public synchronized byte[] getBmsStateInfoE9() {
        return stateInfoE9;
    }

    public synchronized byte[] getBmsStateInfoEE() {
        return stateInfoEE;
    }

    /**
     * True when msg starts with type and holds at least one record, and its records end at len.
     */
    private static boolean fits(byte[] msg, int len, int type) {
        // Fewer than 4 bytes leaves no room for a type byte plus one record header.
        if (len < 4 || (msg[0] & 0xFF) != type) {
            return false;
        }
        int i = 1;
        // The loop stops once fewer than 3 bytes remain. A last record that runs past len leaves i
        // above len, and 1-2 trailing bytes leave i below it; both cases are rejected. Example:
        // len 9 with records of 3 and 5 bytes moves i through 1, 4 and 9, which equals len.
        while (i + 3 <= len) {
            i += 3 + (msg[i + 2] & 0xFF);
        }
        return i == len;
    }

    private static byte[] copy(byte[] msg, int from, int length, boolean toNul) {
        // With toNul the copy ends before the first zero byte; for example, '1' '.' '0' 0 0 gives
        // "1.0" with length 3.
        if (toNul) {
            for (int i = 0; i < length; i++) {
                if (msg[from + i] == 0) {
                    length = i;
                    break;
                }
            }
        }
        // from plus length must stay within msg. Callers pass only ranges that fits has checked.
        byte[] out = new byte[length];
        System.arraycopy(msg, from, out, 0, length);
        return out;
    }

    private static byte[] block(int type, byte[] data) {
        byte[] out = new byte[BLOCK_HEAD + data.length];
        out[0] = (byte) type;
        // The length is written big-endian and only its low 16 bits are stored. Bytes 1-4 stay
        // zero as Java allocates them.
        out[5] = (byte) (data.length >> 8);
        out[6] = (byte) data.length;
        System.arraycopy(data, 0, out, BLOCK_HEAD, data.length);
        return out;
    }
}
