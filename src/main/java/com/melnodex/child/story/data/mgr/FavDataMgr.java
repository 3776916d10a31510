/*
 * Tracks collection and download state for items and runs downloads. Collection calls go straight
 * to the collection store; the download store decides whether an item counts as downloaded. A
 * download goes through three steps: addDownload registers the track in the in-memory map on the
 * main thread; download streams the file on a pool thread; then a runnable posted to the main
 * thread removes the map entry, notifies the track's listener and posts the events. The map is
 * touched only on the main thread, so isDownloading and getDownloadingItems give a consistent view
 * there.
 */
package com.melnodex.child.story.data.mgr;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.event.DownloadEvents;
import com.melnodex.child.story.messagemgr.event.DownloadMsgs;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.store.mgr.DataMgr;
import com.melnodex.core.thread.DuoThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Collection and download state of items. Collecting goes to the collection store (which posts
 * the favourite events). A download fetches the track's play URL into the download folder on a
 * pool thread, reports to the track's listener on the main thread and, when done, records the
 * track with its file in the download store. Download events: DownAddMsg when one starts,
 * DownUpdateUIMsg on progress and failure, DownFinMsg when one is recorded, DownDelMsg and
 * DownDelBatchMsg on removal; DownloadUpdateMsg whenever the download store changes.
 */
public class FavDataMgr {
    private static final String TAG = "FavDataMgr";

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still share one
     * instance.
     */
    private static FavDataMgr instance;

    /** The tracks being downloaded by rid, in the order they started; changed and read on the main thread. */
    private final Map<Integer, CommonBean> downloading = new LinkedHashMap<>();

    public static synchronized FavDataMgr getInstance() {
        if (instance == null) {
            instance = new FavDataMgr();
        }
        return instance;
    }

    /**
     * The activity is not used; the collection store does all the work.
     */
    public void addCollection(FragmentActivity activity, CommonBean album) {
        DataMgr.getInstance().getCollMgr().add(album);
    }

    /**
     * The store removes by list, so the single album is wrapped in a one-element list.
     */
    public void removeCollection(CommonBean album) {
        ArrayList<CommonBean> items = new ArrayList<>();
        items.add(album);
        DataMgr.getInstance().getCollMgr().remove(items);
    }

    /** Whether the album is collected; also sets its mIsFavorite to that. */
    public boolean isCollected(CommonBean bean) {
        // The bean is updated as a side effect, which is what fillFavState relies on.
        bean.mIsFavorite = DataMgr.getInstance().getCollMgr().has(bean.mRid);
        return bean.mIsFavorite;
    }

    public void fillFavState(CommonBean bean) {
        isCollected(bean);
    }

    public void fillItemState(CommonBean bean) {
        checkDownloaded(bean);
    }

    /** Sets mDownload to 1 when the track is downloaded, else 0. */
    public void checkDownloaded(CommonBean bean) {
        // A download still running gives 0, because the store records a track only after its file
        // is complete.
        bean.mDownload = DataMgr.getInstance().getDownMgr().has(bean.mRid) ? 1 : 0;
    }

    /** Same as addDownload. */
    public void downloadItem(FragmentActivity activity, CommonBean item, CommonBean parent) {
        addDownload(activity, item, parent);
    }

    /** Starts downloading the track of the album book. Call on the main thread. */
    public void addDownload(FragmentActivity activity, final CommonBean item, final CommonBean book) {
        // Registered before the job is submitted, so isDownloading is already true when this
        // returns; starting the same rid again replaces the entry but keeps its original place in
        // the order.
        downloading.put(item.mRid, item);
        EventBus.getDefault().post(new DownloadEvents.DownAddMsg());
        // Network and file work stay off the main thread.
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                download(item, book);
            }
        });
    }

    public boolean isDownloading(int rid) {
        return downloading.containsKey(rid);
    }

    /** Whether any download is running. */
    public boolean isDownloading() {
        return !downloading.isEmpty();
    }

    /** The tracks being downloaded, in the order they started. */
    public List<CommonBean> getDownloadingItems() {
        // A copy, so callers can iterate it while finished downloads remove entries.
        return new ArrayList<>(downloading.values());
    }

    /**
     * Removes the downloaded albums of the media type with all their tracks and files. True when
     * anything was removed.
     */
    public boolean remove(ArrayList<CommonBean> items, int type) {
        boolean removed = DataMgr.getInstance().getDownMgr().removeBooks(items, type);
        // Both events are posted even when nothing was removed.
        EventBus.getDefault().post(new DownloadEvents.DownDelBatchMsg());
        EventBus.getDefault().post(new DownloadMsgs.DownloadUpdateMsg());
        return removed;
    }

    /**
     * Removes downloaded tracks of the album book with their files; isClearList (all its tracks
     * go) removes the album too.
     */
    public void remove(ArrayList<CommonBean> items, boolean isClearList, CommonBean book, int type) {
        DataMgr.getInstance().getDownMgr().removeTracks(items, book, isClearList, type);
        EventBus.getDefault().post(new DownloadEvents.DownDelMsg());
        EventBus.getDefault().post(new DownloadMsgs.DownloadUpdateMsg());
    }

    /** Runs on a pool thread. The file is named by the track's rid and the URL's file name. */
    private void download(final CommonBean item, CommonBean book) {
        // Declared outside the try, so the catch can delete a partly written file.
        File file = null;
        try {
            URL url = new URL(item.getPlayUrl());
            // For example, rid 42 with URL path "/a/b/song.mp3" gives "42_song.mp3"; a query
            // string is not part of getPath, so it never reaches the name.
            file = new File(AppDirs.getDownloadDir(), item.mRid + "_" + new File(url.getPath()).getName());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // -1 when the server sends no length, so listeners may receive a negative total.
                final int total = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    // Posted before any data arrives, so the listener shows the start even when
                    // the length is unknown.
                    postProgress(item, 0, total);
                    byte[] buf = new byte[8192];
                    int cur = 0;
                    int percent = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        cur += n;
                        // Reported once per whole percent; not at all when the length is unknown.
                        if (total > 0 && (int) (cur * 100L / total) != percent) {
                            // The long multiply keeps cur*100 from overflowing on files above
                            // about 21 MB; for example, total 200000 and a first read of 8192
                            // bytes give 4, so the first report is already at 4%.
                            percent = (int) (cur * 100L / total);
                            postProgress(item, cur, total);
                        }
                    }
                }
            } finally {
                // Runs after try-with-resources has closed both streams.
                conn.disconnect();
            }
        } catch (IOException e) {
            AppLog.e(TAG, "download of " + item.mRid + " failed: " + e);
            if (file != null) {
                file.delete();
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // Removed on the main thread, like every other change to the map.
                    downloading.remove(item.mRid);
                    if (item.listener != null) {
                        item.listener.onDownloadFailed(item);
                    }
                    EventBus.getDefault().post(new DownloadEvents.DownUpdateUIMsg());
                }
            });
            return;
        }

        // Recorded on the pool thread before the main-thread update is posted, so once DownFinMsg
        // arrives, checkDownloaded already reports 1.
        DataMgr.getInstance().getDownMgr().add(item, book, file.getAbsolutePath());
        postToMain(new Runnable() {
            @Override
            public void run() {
                downloading.remove(item.mRid);
                item.mDownload = 1;
                if (item.listener != null) {
                    item.listener.onDownloadDone(item);
                }
                EventBus.getDefault().post(new DownloadEvents.DownFinMsg());
                EventBus.getDefault().post(new DownloadMsgs.DownloadUpdateMsg());
            }
        });
    }

    /**
     * Every report is a separate main-thread post; because all posts go to the main looper from
     * this thread, they run in order, before the final done or failed post.
     */
    private void postProgress(final CommonBean item, final int cur, final int total) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (item.listener != null) {
                    item.listener.onDownloadProgress(cur, total, item);
                }
                EventBus.getDefault().post(new DownloadEvents.DownUpdateUIMsg());
            }
        });
    }

    /**
     * Each call makes a new Handler on the main looper; the runnable runs on the main thread
     * whatever thread posts it.
     */
    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
