// Stand-in for the hysd app framework: logs to the Android log and, when asked, appends to a log file.
package com.hysd.android.platform.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class Logger {
    private static int level = Log.VERBOSE;
    private static String logFile;

    public static void initLogger(int logLevel, boolean storeToFile, String logFilePath) {
        level = logLevel;
        logFile = storeToFile ? logFilePath : null;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static synchronized void log(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        if (logFile != null) {
            try {
                File file = new File(logFile);
                file.getParentFile().mkdirs();
                FileWriter writer = new FileWriter(file, true);
                writer.write(new Date() + " " + tag + ": " + msg + "\n");
                writer.close();
            } catch (Exception ignored) {
                // the log file is optional; the Android log already has the line
            }
        }
    }
}
