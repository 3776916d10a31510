/*
 * Maps a numeric folder kind to an absolute directory path, creating the directory on demand.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.App;

import java.io.File;

/**
 * Built-in download folders.
 */
public class DownloadPathManager {

    /** The "download" folder in the app's internal storage. */
    public static final int PATH_INTERNAL = 2;

    /**
     * The folder of the given kind, created if missing; null for an unknown kind. Only 2, the
     * internal download folder, is defined.
     */
    public static String getPath(int type) {
        if (type != PATH_INTERNAL) {
            return null;
        }
        File dir = new File(App.getContext().getFilesDir(), "download");
        // The result of mkdirs is not checked; it is false when the folder already exists, and the
        // path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
