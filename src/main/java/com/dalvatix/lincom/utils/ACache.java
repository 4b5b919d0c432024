/*
 * Keeps strings in files under the app cache directory, one file per key. put writes a value as
 * UTF-8 and getAsString reads the whole file back; both map the key to a file name the same way.
 * I/O failures are printed and swallowed, so callers see only null on read.
 */
package com.dalvatix.lincom.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 以文件保存的字符串缓存，一个key一个文件
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * Makes a fresh instance on each call; instances share nothing but the directory.
     */
    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // Overwrites any earlier value for the same key.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File file = file(key);
        // A key never written gives null rather than an empty string.
        if (!file.exists()) {
            return null;
        }
        // Sizes the buffer from the file length so one read is meant to take the whole file.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        // Names the file after the key's hash as a decimal string: "a" hashes to 97, giving file
        // 97; a negative hash gives a name starting with a minus sign.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
