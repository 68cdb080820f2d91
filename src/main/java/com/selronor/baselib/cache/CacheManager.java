/*
 * Keeps string values as files in a data_cache folder under the app's cache directory, one file
 * per key, so they survive a restart. The file name is the key passed through Uri.encode.
 * getInstance builds the manager from the context held by Utils and rebuilds it when that context
 * changes. put and get lock on the instance, so within one instance a read never sees half a
 * write. I/O errors are logged and swallowed: a failed put loses the value, and a failed get
 * returns null.
 */
package com.selronor.baselib.cache;

import android.content.Context;
import android.net.Uri;

import com.selronor.baselib.log.Logger;
import com.selronor.baselib.util.FileUtil;
import com.selronor.baselib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small persistent key/value cache: each value is a file in the app's cache directory, so it
 * outlives the process.
 */
public class CacheManager {
    private static CacheManager instance;

    private final Context context;
    private final File directory;

    CacheManager(Context context) {
        this.context = context;
        directory = FileUtil.getCacheDirectory(context, "data_cache");
    }

    public static synchronized CacheManager getInstance() {
        // Utils.init must have run first. The contexts are compared by identity, so a new
        // application context gives a fresh manager.
        if (instance == null || instance.context != Utils.getContext()) {
            instance = new CacheManager(Utils.getContext());
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        // FileOutputStream truncates an existing file, so a put replaces the old value rather than
        // appending to it.
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e("CacheManager", "put " + key, e);
        }
    }

    /**
     * The value stored under the key, or null when there is none.
     */
    public synchronized String get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        // The array is sized to the whole file, and the loop below keeps reading because one read
        // call may return fewer bytes than asked.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.e("CacheManager", "get " + key, e);
            return null;
        }
    }

    private File fileOf(String key) {
        // Encoding keeps any key to one file name inside the directory: "a/b" becomes "a%2Fb".
        return new File(directory, Uri.encode(key));
    }
}
