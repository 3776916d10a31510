/*
 * Checks a file-system path for write access or for being an existing directory.
 */
package common.lib.io.storage;

import java.io.File;

public class StorageUtils {

    /**
     * True when the path exists and can be written to.
     */
    public static boolean isWritable(String path) {
        File file = new File(path);
        // A path that does not exist gives false, and its parent directory is never checked.
        return file.exists() && file.canWrite();
    }

    /**
     * True when the path is an existing directory, so it can be browsed as a download folder.
     */
    public static boolean isPathValid(String path) {
        return new File(path).isDirectory();
    }
}
