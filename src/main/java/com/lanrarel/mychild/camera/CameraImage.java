package com.lanrarel.mychild.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replaces a camera photo by the smaller bitmap decoded from it, compressed as JPEG, so the
 * stored file stays small.
 */
public class CameraImage {

    /**
     * Quality runs from 0 to 100; 80 gives up some detail for a smaller file.
     */
    private static final int JPEG_QUALITY = 80;
    /**
     * The callers' screen; writing the file needs nothing from it.
     */
    public CameraImage(Context context) {
    }

    /**
     * Writes bitmap to path as JPEG; a null bitmap or path leaves the file as it is. A failed
     * write is only printed.
     */
    public void onPhotoTaken(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        // The existing photo is truncated before the bitmap is written, and try-with-resources
        // closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
