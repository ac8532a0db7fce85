package com.lanrarel.mychild.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The on-disk cache: each key is one file in the app's private files folder holding a Java
 * serialized object. Both methods are static (callers also use them through an instance) and
 * synchronized, since a background task writes too.
 */
public class CachingObj {

    public CachingObj() {
    }

    private static File file(Context context, String key) {
        // The key goes straight into the file name, so "user" is stored as cache_user.ser, and a
        // key must be valid in a file name.
        return new File(context.getFilesDir(), "cache_" + key + ".ser");
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read.
     */
    public static synchronized Object readObject(Context context, String key) {
        File f = file(context, key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores value under key; null removes the entry. A failed write is only printed, and leaves
     * no partial file behind.
     */
    public static synchronized void writeObject(Context context, String key, Object value) {
        File f = file(context, key);
        if (value == null) {
            f.delete();
            return;
        }
        // Writing beside the target and then renaming means a crash mid-write leaves the previous
        // entry intact.
        File tmp = new File(f.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return;
        }
        // When the rename fails, the old entry stays and the new value is lost.
        if (!tmp.renameTo(f)) {
            tmp.delete();
        }
    }
}
