/*
 * Resolves an album directory as a child of the external storage root; it only builds the path and
 * does not create the directory.
 */
package com.lanrarel.mychild.utils;

import android.os.Environment;

import com.lanrarel.mychild.camera.AlbumStorageDirFactory;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(
                Environment.getExternalStorageDirectory()
                , albumName);
    }

}
