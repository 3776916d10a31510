/*
 * Gives the root path of external storage only when that storage is mounted for reading and
 * writing.
 */
package common.lib.io.storage;

import android.os.Environment;

public class StoragePathUtils {

    /**
     * Root of the external storage, or null when it is not mounted.
     */
    public static String getExternalStoragePath() {
        // MEDIA_MOUNTED excludes read-only mounts, which report a state of their own.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
