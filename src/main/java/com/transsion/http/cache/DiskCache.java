package com.transsion.http.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * One file per key in a folder.
 */
public class DiskCache {
    private final File dir;

    DiskCache(File dir) {
        this.dir = dir;
    }

    /**
     * The bytes stored under key, or null.
     */
    public byte[] get(String key) {
        File f = new File(dir, key);
        if (!f.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores data under key; written to a temporary file first so a reader never sees half a file.
     */
    public boolean put(String key, byte[] data) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(dir, key + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(new File(dir, key));
    }
}
