package com.meltatec.ibms.jt808.coding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Message bodies of the JT/T 808 (2013) uplinks that the app builds.
 */
public class JT808Directive {

    /**
     * Terminal register (0x0100): province and city id (0), manufacturer id (5 bytes), terminal
     * model (20), terminal id (7), plate colour (0 = no plate) and no plate text.
     */
    public static byte[] register(String manufacturerId, String terminalModel, String terminalId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JTT808Coding.writeWord(out, 0);
        JTT808Coding.writeWord(out, 0);
        writeFixed(out, manufacturerId, 5);
        writeFixed(out, terminalModel, 20);
        writeFixed(out, terminalId, 7);
        out.write(0);
        return out.toByteArray();
    }

    /**
     * Location report (0x0200) from a WGS-84 fix: alarm flags (0), status (bit 1 located, bit 2
     * south, bit 3 west), latitude and longitude in 1e-6 degrees, altitude in m, speed in 0.1 km/h
     * (speed is in m/s), bearing in degrees and the time "yy-MM-dd-HH-mm-ss" as BCD. The accuracy
     * has no field in the basic report.
     */
    public static byte[] reportLocation(double lat, double lng, double alt, float speed,
                                        float bearing, float accuracy, String time) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeDword(out, 0);
        int status = 0x02;
        if (lat < 0) {
            status |= 0x04;
        }
        if (lng < 0) {
            status |= 0x08;
        }
        writeDword(out, status);
        writeDword(out, Math.round(Math.abs(lat) * 1000000));
        writeDword(out, Math.round(Math.abs(lng) * 1000000));
        JTT808Coding.writeWord(out, (int) Math.max(0, Math.min(0xFFFF, Math.round(alt))));
        JTT808Coding.writeWord(out, Math.min(0xFFFF, Math.round(Math.max(0, speed) * 36)));
        JTT808Coding.writeWord(out, ((Math.round(bearing) % 360) + 360) % 360);
        String digits = time == null ? "" : time.replaceAll("[^0-9]", "");
        digits = (digits + "000000000000").substring(0, 12);
        byte[] bcd = JTT808Coding.bcd(digits);
        out.write(bcd, 0, bcd.length);
        return out.toByteArray();
    }

    /**
     * Batch location upload (0x0704): item count, type 0 (normal), then each location body with
     * its length.
     */
    public static byte[] batchReportLocation(ArrayList<byte[]> locations) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JTT808Coding.writeWord(out, locations.size());
        out.write(0);
        for (byte[] location : locations) {
            JTT808Coding.writeWord(out, location.length);
            out.write(location, 0, location.length);
        }
        return out.toByteArray();
    }

    private static void writeDword(ByteArrayOutputStream out, long value) {
        JTT808Coding.writeWord(out, (int) (value >> 16) & 0xFFFF);
        JTT808Coding.writeWord(out, (int) value & 0xFFFF);
    }

    /**
     * text as GBK in exactly length bytes, cut or 0-padded at the end.
     */
    private static void writeFixed(ByteArrayOutputStream out, String text, int length) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(Charset.forName("GBK"));
        for (int i = 0; i < length; i++) {
            out.write(i < bytes.length ? bytes[i] : 0);
        }
    }
}
