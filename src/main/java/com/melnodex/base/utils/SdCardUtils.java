package com.melnodex.base.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * State and free space of the external storage.
 */
public class SdCardUtils {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space on the external storage in MB.
     */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
