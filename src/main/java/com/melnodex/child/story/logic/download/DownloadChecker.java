/*
 * Runs before a download starts. canDownload tests the item, the network and the download folder
 * in turn, stopping at the first failure with a toast. isDownloading asks FavDataMgr whether a
 * download is in progress.
 */
package com.melnodex.child.story.logic.download;

import android.support.v4.app.FragmentActivity;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.io.File;

/**
 * Whether a download may start, and whether one is running.
 */
public class DownloadChecker {

    /**
     * False, with a toast saying why, when the item is already downloaded, there is no network,
     * the user allows downloads on wifi only and the network is another, or the download folder
     * cannot be written.
     */
    public static boolean canDownload(CommonBean bean, FragmentActivity activity, String action) {
        if (bean.mDownload == 1) {
            ToastUtils.show("已经下载过了");
            return false;
        }
        if (!NetworkStateUtil.isConnected()) {
            ToastUtils.show("网络不可用，请联网后再下载");
            return false;
        }
        // The network type is compared with the literal "wifi", so when the wifi-only setting is
        // on, any other value, null included, counts as not wifi.
        if (NetworkStateUtil.isWifiOnly() && !"wifi".equals(NetworkStateUtil.getNetworkType())) {
            ToastUtils.show("已设置仅在WiFi下下载，请连接WiFi后再下载");
            return false;
        }
        // mkdirs creates the folder when it is missing. Its result is not checked because
        // isDirectory and canWrite below decide, which also covers a folder that already existed.
        File dir = new File(AppDirs.getDownloadDir());
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            ToastUtils.show("存储空间不可用，无法下载");
            return false;
        }
        return true;
    }

    /** Same as canDownload. */
    public static boolean check(CommonBean bean, FragmentActivity activity, String action) {
        return canDownload(bean, activity, action);
    }

    public static boolean isDownloading() {
        return FavDataMgr.getInstance().isDownloading();
    }
}
