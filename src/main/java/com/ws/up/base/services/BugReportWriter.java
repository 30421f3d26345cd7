/*
 * Keeps one lazily opened, append-mode stream to an error report file in the app's private storage
 * and writes framed text reports to it. getReportStream opens the file on first use, under a lock
 * with a second null check, and writes a header with the version and device info. appendReport and
 * logException both write through that stream; logException first turns a Throwable into text.
 * deleteReport closes the stream, removes the file and clears the shared field, so the next write
 * reopens the file with a fresh header. Failures are caught and dropped, so callers get null or
 * the current stream instead of an exception.
 */
package com.ws.up.base.services;

import android.content.Context;

import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.dalvetec.utils.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Report bug
 */
public class BugReportWriter {
    private static final String TAG = "a";
    /**
     * Shared by all callers; null until the first open and again after deleteReport.
     */
    private static FileOutputStream reportStream = null;
    private final static Object lock = new Object();

    public static final FileOutputStream getReportStream() {
        try {
            // The unlocked check skips the lock on every write once the stream exists. The locked
            // re-check keeps two threads from both opening the file and writing two headers.
            if (reportStream == null) {
                synchronized (lock) {
                    // Double check
                    if (reportStream == null) {
                        try {
                            File logFile = getReportFile();
                            // FileOutputStream opens in append mode, so earlier reports are kept
                            // and a fresh header is appended whenever the stream is
                            // reopened.
                            if((logFile.exists()) || logFile.createNewFile()) {
                                // The field is set before the header is written, so if a header
                                // write throws, the stream stays open without a complete header
                                // and no retry happens.
                                reportStream = new FileOutputStream(logFile, true);
                                // Header
                                HashMap<String, String> infor = new HashMap<>();
                                // The map is filled with device details and then written below in
                                // its toString form.
                                DeviceInfo.fillDeviceInfo(infor, CoreData.application);
                                reportStream.write(("* * * ============ BUG REPORT (" + SysConfig.updateInfo.getVersion() + ")============== * * *\n").getBytes("UTF-8"));
                                reportStream.write(("* * * ============ Machine Info ============== * * *\n").getBytes("UTF-8"));
                                reportStream.write(infor.toString().getBytes("UTF-8"));
                                reportStream.write(("* * * ============ REPORTS ============== * * *\n").getBytes("UTF-8"));
                            }
                        } catch (FileNotFoundException e) {
                        }
                    }
                }
            }
        }
        catch (Throwable t) {} // Silent
        // Null here means the file could not be created or opened.
        return reportStream;
    }

    public static final FileOutputStream appendReport(String content) {
        try {
            // Each getReportStream call re-reads the shared field and returns the open stream
            // without reopening it.
            if (getReportStream() != null) {
                getReportStream().write(("\r\n=======================================================\r\n").getBytes("UTF-8"));
                getReportStream().write(("##### A new report: \r\n").getBytes("UTF-8"));
                getReportStream().write(content.getBytes("UTF-8"));
                getReportStream().write(("\r\n##### End of the report\r\n").getBytes("UTF-8"));
                // Flushing after every report puts it on disk at once rather than leaving it
                // buffered.
                getReportStream().flush();
            }
        }
        catch (IOException e) {
        }
        // Null when no stream could be opened, so callers can test whether the report went
        // anywhere.
        return getReportStream();
    } /* appendReport */

    public static final FileOutputStream logException(Throwable e) {
        // The trace also goes to standard error, even if writing the report fails later.
        e.printStackTrace();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(e.getClass());
            stringBuilder.append("\n");
            stringBuilder.append(e.getLocalizedMessage());
            StackTraceElement[] elements = e.getStackTrace();
            // Frames are added in the order getStackTrace returns them, innermost call first.
            for (StackTraceElement element : elements) {
                stringBuilder.append(element.toString());
            }
            // appendReport adds the report markers and flushes.
            appendReport(stringBuilder.toString());
        } catch (Throwable t2) {
            // Silent
        }
        return getReportStream();
    }

    public static File getReportFile() {
        File fileHome = CoreData.application.getDir(SysConfig.crashReportDir, Context.MODE_PRIVATE);
        // The file is err_rep.log in the private crash report directory; deleteReport builds the
        // same path on its own, so the two must change together.
        return new File(fileHome.getAbsolutePath() + File.pathSeparator + "err_rep.log");
    } /* getReportFile */

    public static final void deleteReport() {
        try {
            final String fileUrl = "http://" + SysConfig.crashUploadUrl;
            File fileHome = CoreData.application.getDir(SysConfig.crashReportDir, Context.MODE_PRIVATE);
            File logFile = new File(fileHome.getAbsolutePath() + File.pathSeparator + "err_rep.log");
            if (logFile.exists()) {
                // If the field is null, getReportStream opens the file here, writing a header,
                // before it is closed. Closing comes before delete so no open handle is left on
                // the removed file.
                getReportStream().close();
                logFile.delete();
                // Clearing the field makes the next report reopen the file and write a new header.
                reportStream = null;
            }
        } catch (IOException e) {
        }
    } /* deleteReport */
}
