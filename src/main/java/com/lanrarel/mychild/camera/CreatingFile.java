package com.lanrarel.mychild.camera;

import com.lanrarel.mychild.utils.FroyoAlbumDirFactory;
import com.lanrarel.mychild.utils.Gdata;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the empty file a camera app writes its photo into.
 */
public class CreatingFile {

    private final AlbumStorageDirFactory albumStorageDirFactory = new FroyoAlbumDirFactory();

    /**
     * A new empty JPEG file in the album Gdata.IMAGE_DIRECTORY_NAME + subDir (for example
     * "MyChild/PROFILE/") on external storage, which is created when missing.
     */
    public File setUpPhotoFile(String subDir) throws IOException {
        File dir = albumStorageDirFactory.getAlbumStorageDir(Gdata.IMAGE_DIRECTORY_NAME + subDir);
        // An existing album skips mkdirs, and a failed mkdirs is an error rather than a file in a
        // missing folder.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Locale.US keeps the stamp's digits ASCII whatever the device locale.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds a random part after the stamp, so two photos in one second still get
        // different names.
        return File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
    }
}
