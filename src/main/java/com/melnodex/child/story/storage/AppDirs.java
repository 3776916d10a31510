/*
 * Resolves where downloads go: the path saved in preferences, or the internal storage path from
 * DownloadPathManager when the saved value is empty.
 */
package com.melnodex.child.story.storage;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.data.mgr.DownloadPathManager;

import core.android.common.util.StringUtils;

/**
 * Folders the app writes to.
 */
public class AppDirs {

    /**
     * The folder the user picked ("key_custom_download_path"), or by default the download folder
     * in internal storage.
     */
    public static String getDownloadDir() {
        String path = PrefUtils.getString("key_custom_download_path");
        if (StringUtils.isEmpty(path)) {
            path = DownloadPathManager.getPath(DownloadPathManager.PATH_INTERNAL);
        }
        return path;
    }
}
