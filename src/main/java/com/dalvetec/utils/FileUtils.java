package com.dalvetec.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class do low-level io, and add them some low level semantics
 */
public class FileUtils {

    /**
     * get the path of file under app's dedicated data storage area
     * @param fileName : the file whose path will be computed
     * @return the absolute path of the given file
     */
    public static String getCoreDataPath (String fileName) {
        // Resolves to the app-private "CoreData" directory, created if absent; needs
        // PortableOrm.appContext to be set first.
        return PortableOrm.appContext.getDir("CoreData", 0).getAbsolutePath() + File.separator +  fileName;
    }

    public static interface LineCallback {
        boolean onRead (String line);
    }
    /**
     * Read an asset assetName by line, then give it to callback, and stop when the callback returns false.
     * @param assetName : the asset to read
     * @param callback : the reading callback receive-er
     */
    public static void readAssetLines (String assetName, LineCallback callback) {
        String sLine;
        BufferedReader reader = null;
        try {
            InputStream stream = PortableOrm.appContext.getAssets().open(assetName);
            reader = new BufferedReader(new InputStreamReader(stream));
            // Stops at end of file or as soon as the callback returns false; the line that got
            // false is not read again.
            do {
                sLine = reader.readLine();
            } while (sLine != null && callback.onRead(sLine));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] readAsset (String assetName) {
        // Reads at most 2 MiB of the asset.
        return readAssetBytes(assetName, 2*1024*1024);
    }

    /**
     * Reads until maxLen bytes or the end of the asset, so the result is cut short only at
     * maxLen. An empty asset passes a size of 0 to subBytes.
     */
    public static byte[] readAssetBytes (String assetName, int maxLen) {
        InputStream stream = null;
        try {
            byte[] bytes = null;
            stream = PortableOrm.appContext.getAssets().open(assetName);
            // Allocates the full maxLen up front, whatever the asset's size.
            bytes = new byte[maxLen];
            int size = 0;
            int count;
            while (size < maxLen && (count = stream.read(bytes, size, maxLen - size)) > 0) {
                size += count;
            }
            if (size < maxLen) {
                bytes = Util.subBytes(bytes, 0, size);
            }
            return bytes;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            closeQuietly(stream);
        }
    }

    private static void closeQuietly (Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Write a String string to the given file under the CoreData directory
     *
     * @param fileName : the file to write
     * @return true if the string was written
     */
    public static boolean writeString (String fileName, String string, boolean createIfNotExist) {
        if (string != null) {
            // Encodes with the platform default charset.
            return writeBytes(fileName, string.getBytes(), createIfNotExist);
        }
        else {
            return false;
        }
    }

    /**
     * Write a byte[] to the given file under the CoreData directory
     *
     * @param fileName : the file to write
     * @return true if the bytes were written
     */
    public static boolean writeBytes (String fileName, byte[] bytes, boolean createIfNotExist) {
        if (bytes == null) {
            return false;
        }
        File file = new File(getCoreDataPath(fileName));
        try {
            // When createIfNotExist is false, a missing file makes this return false with nothing
            // written.
            if (file.exists() || (createIfNotExist && file.createNewFile())) {
                if (!file.canWrite()) {
                    return false;
                }

                // Truncates the existing file; the stream is closed once the bytes are written.
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(bytes);
                }
                finally {
                    stream.close();
                }
                return true;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * read bytes from the given file under the CoreData directory
     * @param fileName : the file to read
     * @return bytes: the bytes content read from the given file
     */
    public static byte[] readCoreDataBytes (String fileName) {
        return readFileBytes(getCoreDataPath(fileName));
    }
    
    /**
     * read bytes from the file at the given path
     * @param path : the path of file to read
     * @return bytes : the bytes content read from the given file
     */
    public static byte[] readFileBytes (String path) {
        File file = new File(path);
        if (file.exists() && file.canRead()) {
            InputStream stream = null;
            try {
                byte[] bytes = null;
                stream = new FileInputStream(file);
                long size = file.length();
                // Files over 8 MiB and empty files both return null, so a caller cannot tell them
                // apart from a read error.
                if (size > 8 * 1024 * 1024 || size == 0) {
                    return null;
                }
                bytes = new byte[(int) size];
                // One read call may return fewer bytes than the file length; the trim below keeps
                // only what was read.
                size = stream.read(bytes);
                if (size < bytes.length) {
                    bytes = Util.subBytes(bytes, 0, (int) size);
                }
                return bytes;
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            finally {
                closeQuietly(stream);
            }
        }
        return null;
    }
}
