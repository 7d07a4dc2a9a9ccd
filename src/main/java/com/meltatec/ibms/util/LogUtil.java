/*
 * Sends messages to the Android log under the caller's tag, and writes time-stamped lines to one
 * text file in the app's private files folder. Both need BaseApplication.instance to hold a
 * context first.
 */
package com.meltatec.ibms.util;

import android.util.Log;

import com.meltatec.ibms.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging through android.util.Log, and a log file in the app's files folder.
 */
public class LogUtil {

    private static final String LOG_FILE = "ibms_log.txt";

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Writes msg with the time to the log file: added at its end when append, else in place of it.
     */
    public static void saveLogToFile(String msg, boolean append) {
        File file = new File(BaseApplication.instance.getContext().getFilesDir(), LOG_FILE);
        // Locale.US keeps the digits of the stamp in plain ASCII whatever the device language is.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // With append false the file is cut down to this one line. An IOException is only logged
        // and never reaches the caller.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("LogUtil", "saveLogToFile: " + e.getMessage());
        }
    }
}
