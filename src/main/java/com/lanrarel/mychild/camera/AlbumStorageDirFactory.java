/*
 * Abstract source of the File directory for a named photo album.
 */
package com.lanrarel.mychild.camera;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
