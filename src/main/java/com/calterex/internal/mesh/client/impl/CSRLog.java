package com.calterex.internal.mesh.client.impl;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class provides methods for logging messages to the debug console and external file
 */
public class CSRLog {

    /**
     * Debug Level.
     */
    public static final int LEVEL_DEBUG = 3;
    /**
     * Error Level.
     */
    public static final int LEVEL_ERROR = 0;
    /**
     * Information Level.
     */
    public static final int LEVEL_INFO = 2;
    /**
     * Verbose Level.
     */
    public static final int LEVEL_VERBOSE = 4;
    /**
     * Warning Level.
     */
    public static final int LEVEL_WARN = 1;
    /**
     * Current level. Set this to one of the LEVEL_ constants to choose which
     * messages get logged.
     * 
     * Messages whose level value is less than or equal to this level are
     * logged. The current default is {@link #LEVEL_VERBOSE}.
     */
    public static int currentLevel = LEVEL_VERBOSE;

    /**
     * Taken from the system property so file records end with the platform line separator.
     */
    private static final String lineSeparator;
    private static Logger logger;

    /**
     * Set up the logger writing to a rotating log file on external storage
     */
    static {
        lineSeparator = System.getProperty("line.separator");
        logger = Logger.getLogger("CSRMeshLogger");

        FileHandler fileHandlerTmp = null;
        try {
            // Arguments are pattern, byte limit per file, file count and append. That gives up to
            // 10 files of about 10 MB each, rotated by generation number. Existing content is kept
            // across restarts.
            fileHandlerTmp = new FileHandler(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/CsrMeshDataLog.log", 10000000, 10, true);

            fileHandlerTmp.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(new Date(record.getMillis()));
                    stringBuilder.append("   ");
                    stringBuilder.append(record.getSourceClassName());
                    stringBuilder.append(" ");
                    stringBuilder.append(record.getLevel().getLocalizedName());
                    stringBuilder.append("/");
                    stringBuilder.append(record.getSourceMethodName());
                    stringBuilder.append(": ");
                    // Produces lines like "<date>   com.calterex.internal.mesh.client FINE/<tag>:
                    // <main:1>text". The tag appears where the method name would be, because log()
                    // passes it as the source method.
                    stringBuilder.append(formatMessage(record));
                    stringBuilder.append(lineSeparator);
                    if (record.getThrown() != null) {
                        try {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            record.getThrown().printStackTrace(pw);
                            pw.close();
                            stringBuilder.append(sw.toString());
                        } catch (Exception ex) {
                            android.util.Log.e("CsrMeshLog",
                                    "Exception in printStackTrace" + ex);
                        }
                    }
                    return stringBuilder.toString();
                }
            });

            logger.addHandler(fileHandlerTmp);
            // Stops records also reaching the parent handlers, since log() already writes every
            // message to logcat itself.
            logger.setUseParentHandlers(false);
            // Without this, the logger would drop FINE and FINEST records. With it, currentLevel
            // is the only filter.
            logger.setLevel(Level.ALL);
        } catch (IOException ex) {
            // On failure no file handler is added, but the logger keeps its parent handlers.
            android.util.Log.e("CsrMeshLog",
                    "Failed to initialise CPSLog: " + ex);
        }
    }

    /**
     * Prefixes the name and id of the current thread to the given message
     * 
     * @param msg
     *            message to prefix
     * @return the prefixed message
     */
    private static String threadTag(String msg) {
        // For thread "main" with id 1, "hello" becomes "<main:1>hello". msg must not be null.
        final String threadTag = "<" + Thread.currentThread().getName() + ":"
                + Thread.currentThread().getId() + ">";
        StringBuffer tagBuffer = new StringBuffer(msg.length() + 64);
        tagBuffer.append(threadTag);
        tagBuffer.append(msg);
        return tagBuffer.toString();
    }

    /**
     * Logs debug statement
     */
    public static void d(final String tag, final String msg) {
        log(LEVEL_DEBUG, tag, msg, null);
    }

    /**
     * Logs debug statement
     */
    public static void d(final String tag, final String msg,
            final Throwable tr) {
        log(LEVEL_DEBUG, tag, msg, tr);
    }

    /**
     * Logs error statement
     */
    public static void e(final String tag, final String msg) {
        log(LEVEL_ERROR, tag, msg, null);
    }

    /**
     * Logs error statement
     */
    public static void e(final String tag, final String msg,
            final Throwable tr) {
        log(LEVEL_ERROR, tag, msg, tr);
    }

    /**
     * Logs information statement
     */
    public static void i(final String tag, final String msg) {
        log(LEVEL_INFO, tag, msg, null);
    }

    /**
     * Logs information statement
     */
    public static void i(final String tag, final String msg,
            final Throwable tr) {
        log(LEVEL_INFO, tag, msg, tr);
    }

    /**
     * Logs statement with the given level
     */
    public static void log(final int level, final String tag,
            final String msg, final Throwable tr) {
        // check if this message should be logged
        if (level > currentLevel) {
            return;
        }

        // Level values run from 0 (error) to 4 (verbose); a message is logged when its level is at
        // most currentLevel. Setting currentLevel to -1 silences everything.
        final String msgTag = threadTag(msg);
        Level loggerLevel;
        switch (level) {
        case LEVEL_ERROR:
            android.util.Log.e(tag, msgTag, tr);
            loggerLevel = Level.SEVERE;
            break;
        case LEVEL_WARN:
            android.util.Log.w(tag, msgTag, tr);
            loggerLevel = Level.WARNING;
            break;
        case LEVEL_INFO:
            android.util.Log.i(tag, msgTag, tr);
            loggerLevel = Level.INFO;
            break;
        case LEVEL_DEBUG:
            android.util.Log.d(tag, msgTag, tr);
            loggerLevel = Level.FINE;
            break;
        case LEVEL_VERBOSE:
            android.util.Log.v(tag, msgTag, tr);
            loggerLevel = Level.FINEST;
            break;
        default:
            // An unknown level value is dropped even if it passes the currentLevel check.
            return;
        }
        // The fixed package name is recorded as the source class, and the tag as the source
        // method.
        logger.logp(loggerLevel, "com.calterex.internal.mesh.client", tag, msgTag,
                tr);
    }

    /**
     * Logs verbose statement
     */
    public static void v(final String tag, final String msg) {
        log(LEVEL_VERBOSE, tag, msg, null);
    }

    /**
     * Logs verbose statement
     */
    public static void v(final String tag, final String msg,
            final Throwable tr) {
        log(LEVEL_VERBOSE, tag, msg, tr);
    }

    /**
     * Logs warning statement
     */
    public static void w(final String tag, final String msg) {
        log(LEVEL_WARN, tag, msg, null);
    }

    /**
     * Logs warning statement
     */
    public static void w(final String tag, final String msg,
            final Throwable tr) {
        log(LEVEL_WARN, tag, msg, tr);
    }

}
