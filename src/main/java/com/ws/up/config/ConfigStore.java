/*
 * Keeps the app's configuration as one JSON object, stored as UTF-8 text with a backup copy next
 * to it. save asks CoreData.save to fill the shared config map, turns it into JSON, copies the
 * current storage file to the backup and then overwrites the storage file. reload reads the text
 * back, turns it into a map and hands it to CoreData.restore, retrying once from the backup if the
 * file read fails. The saving and loading flags make save and load refuse to run inside each
 * other, and config serves only as a scratch buffer between CoreData and the file.
 */
package com.ws.up.config;

import android.content.Context;
import android.os.Environment;

import com.ws.up.frame.CoreData;
import com.dalvetec.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持久化属性存储器
 */

public class ConfigStore {

    private static final String TAG = "b";

    /**
     * Each flag is set for the whole of its call and cleared in a finally block, so an exception
     * never leaves one stuck. load throws if saving is set, and save throws if loading is set.
     */
    private AtomicBoolean saving = new AtomicBoolean(false);
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * These static settings are shared by all instances. With the defaults shown, data goes to
     * files in the app's private CoreData directory and FileDbHelper is not used.
     */
    private static boolean useFileStorage = true;
    private static boolean useExternalDir = false;

    private String baseDir;
    private File coreDir;
    private File storageFile;
    private File backupFile;

    private boolean useJson;

    /**
     * This buffer is filled by CoreData.save or by parsing, then replaced with a new empty map
     * once its values have been handed on.
     */
    private Map<String, Object> config;

    public final FileDbHelper store;

    public ConfigStore() {
        useJson = true;
        config = new HashMap<String, Object>();
        store = new FileDbHelper();

        // baseDir is built on every construction but read only when useExternalDir is true.
        baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".com.example-vendor";
        // CoreData.application must already be set before a ConfigStore is created, because getDir
        // is called on it here. getDir creates the directory if it is missing.
        coreDir = useExternalDir ? new File(baseDir + File.separator + "CoreData") : CoreData.application.getDir("CoreData", Context.MODE_PRIVATE);
        storageFile = new File(coreDir.getAbsolutePath() + File.separator + "storage");
        backupFile = new File(coreDir.getAbsolutePath() + File.separator + "storage.bk");
    }

    /**
     * Each call serves one load; isRetry is true only on the single nested call that retries from
     * the backup copy, so the retry never repeats.
     */
    private synchronized void load(boolean isRetry) {
        // Every public method is synchronized on this instance, so other threads are already
        // excluded. These flags catch only same-thread re-entry, such as a callback from
        // CoreData.restore or CoreData.save calling save or reload.
        loading.set(true);
        try {
            if (saving.get()) {
                throw new RuntimeException("Please DO-NOT LOAD when SAVE config files!!!");
            }
            String STO = null;
            boolean isSTOLoaded = false;
            if (useFileStorage) {
                FileInputStream input = null;
                try {
                    // A missing storage file ends the whole load at once, without trying the
                    // backup, so no values reach CoreData.restore.
                    if (!storageFile.exists()) {
                        return;
                    }
                    input = new FileInputStream(storageFile);
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024]; int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    input.close();
                    output.close();
                    // The text is decoded as UTF-8, the same encoding save writes with.
                    STO = output.toString("UTF-8");
                    // The flag is set only after the whole file has been read. Any exception
                    // before this point leaves it false, which sends load to the backup retry
                    // below.
                    isSTOLoaded = true;
                } catch (FileNotFoundException e) {
                    CoreData.openErrorLog(e);
                } catch (IOException e) {
                    CoreData.openErrorLog(e);
                } catch (Throwable t) {
                    CoreData.openErrorLog(t);
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            CoreData.openErrorLog(e);
                        }
                    }
                }
            } else {
                // In FileDbHelper mode the retry conditions below require useFileStorage, so a
                // null result simply ends the load.
                STO = store.getFileContent("storage");
            }
            if (STO == null) {
                // retry once from the backup copy when the storage file could not be read
                if (!isSTOLoaded && useFileStorage && !isRetry) {
                    restore();
                    load(true);
                }
                return;
            }
            try {
                if (useJson) {
                    // The whole store is one JSON object. Util.jsonToMap builds the map that
                    // CoreData.restore then receives.
                    JSONObject json = new JSONObject(STO);
                    Map<String, Object> conf = new HashMap<String, Object>();
                    config = Util.jsonToMap(conf, json);
                }

                // CoreData.restore runs even if useJson is false, and is then handed the current,
                // normally empty, buffer.
                CoreData.getInstance().restore(config);

            } catch (JSONException e) {
                // A parse failure is only logged. The file itself was read, so isSTOLoaded is true
                // and no retry from the backup takes place.
                CoreData.openErrorLog(e);

            } finally {
                // retry once from the backup copy when the storage file could not be read
                if (!isSTOLoaded && useFileStorage && !isRetry) {
                    restore();
                    load(true);
                }
                // the loaded values have been handed over, so the buffer is cleared
                config = new HashMap<String, Object>();
            }
        } finally {
            loading.set(false);
        }
    }

    /**
     * Copies the storage file byte for byte into storage.bk. The backup file is created empty
     * first if it is missing. For example, on the very first save no storage file exists yet, so
     * the backup stays empty and the method returns.
     */
    public synchronized void backup() {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            if (!backupFile.exists()) {
                if (!backupFile.createNewFile()) {
                    return;
                }
            }
            if (!storageFile.exists()) {
                return;
            }

            CoreData.getInstance().save(config);
            inputStream = new FileInputStream(storageFile);
            // Opening without append truncates the backup, so it always ends up as an exact copy
            // rather than growing.
            outputStream = new FileOutputStream(backupFile);
            int len;
            byte[] buf = new byte[1024];
            while((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            CoreData.openErrorLog(e);
        } catch (IOException e) {
            CoreData.openErrorLog(e);
        } catch (Throwable t) {
            CoreData.openErrorLog(t);
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                CoreData.openErrorLog(e);
            }
        }
    }

    /**
     * Does the reverse of backup and overwrites storage with storage.bk. If there is no backup
     * file, the storage file is left as it is.
     */
    public synchronized void restore() {
        if (useFileStorage) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                if (!backupFile.exists()) {
                    return;
                }
                if (!storageFile.exists()) {
                    if (!storageFile.createNewFile()) {
                        return;
                    }
                }
                // Opening the storage file truncates it before any bytes are copied into it.
                fos = new FileOutputStream(storageFile);
                fis = new FileInputStream(backupFile);
                int len;
                byte[] buf = new byte[1024];
                while((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                CoreData.openErrorLog(e);
            } catch (IOException e) {
                CoreData.openErrorLog(e);
            } catch (Throwable t) {
                CoreData.openErrorLog(t);
            } finally {
                try {
                    if (null != fos) {
                        fos.close();
                    }
                    if (null != fis) {
                        fis.close();
                    }
                } catch (IOException e) {
                    CoreData.openErrorLog(e);
                }
            }
        }
    }

    /**
     * The storage contents are copied into storage.bk before the file is deleted, so a later
     * restore can bring them back. The delete is tried at most twice.
     */
    public synchronized void deleteStorage() {
        try {
            backup();
        } catch (Throwable t) {
            if (!storageFile.delete()) {
                storageFile.delete();
            }
            return;
        }
        if (!storageFile.delete()) {
            storageFile.delete();
        }
    }

    /**
     * The steps run in this order: fill the buffer, serialise it, encode it, make sure the
     * directory exists, back up the old file, then overwrite the storage file. Leaving at any step
     * before the write keeps the storage file unchanged.
     */
    public synchronized void save() {
        saving.set(true);
        try {
            if (loading.get()) {
                throw new RuntimeException("Please DO NOT SAVE when LOAD config files!!!");
            }
            FileOutputStream output = null;
            String STO = null;
            try {
                // CoreData.save fills the config buffer, which is empty between calls.
                CoreData.getInstance().save(config);

                // For example, if CoreData.save adds no entries, nothing is written and both the
                // storage file and the backup keep their previous contents.
                if (config.size() == 0) {
                    return;
                }
                if (useJson) {
                    STO = new JSONObject(config).toString();
                }
            } catch (Throwable e) {
                CoreData.openErrorLog(e);
            }
            if (STO == null) {
                return;
            }
            byte[] data = null;
            try {
                data = STO.getBytes("UTF-8");
            } catch (Throwable e) {
                CoreData.openErrorLog(e);
            }
            if (data == null) {
                return;
            }
            if (useFileStorage) {
                try {
                    if (!coreDir.exists()) {
                        coreDir.mkdirs();
                    }
                    // The backup runs before the storage file is truncated, so storage.bk holds
                    // the last contents that were written before this call.
                    backup();
                    // This stream is opened without append, so it replaces the whole file with the
                    // new JSON text.
                    output = new FileOutputStream(storageFile);
                    output.write(data);
                    output.flush();
                } catch (FileNotFoundException e) {
                    CoreData.openErrorLog(e);
                } catch (IOException e) {
                    CoreData.openErrorLog(e);
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            CoreData.openErrorLog(e);
                        }
                    }
                    // The buffer is emptied only after a file write attempt. After an early return
                    // it keeps whatever CoreData.save put in it.
                    config = new HashMap<String, Object>();
                }
            } else {
                // In this branch no backup is taken.
                store.saveFileContent("storage", STO);
            }

        } finally {
            saving.set(false);
        }
    }

    /**
     * Passing false allows the single retry from the backup copy.
     */
    public synchronized void reload() {
        load(false);
    }

}
