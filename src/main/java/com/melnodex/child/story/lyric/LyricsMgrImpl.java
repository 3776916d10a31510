/*
 * Shared lyric loader. searchLyrics starts a load when the item object differs from the one last
 * asked for. loadLyrics resets state and submits a pool job that downloads and parses the LRC
 * text, and the job posts its outcome back to the main thread. The fields bean, lyrics and
 * searchStatus are the shared state, and a posted result is applied only while its item is still
 * the current one, so a late answer for an earlier item cannot overwrite newer lyrics.
 */
package com.melnodex.child.story.lyric;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.lyric.LyricsDefine.LyricsSearchStatus;
import com.melnodex.core.thread.DuoThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the lyrics of the playing item: an LRC file beside its audio, at the play URL with the
 * extension ".lrc" (http://host/audio/1.wav -> http://host/audio/1.lrc). The file is read on a
 * pool thread; the result is applied on the main thread.
 */
public class LyricsMgrImpl implements LyricsManager {

    private static LyricsMgrImpl instance;

    /**
     * Bound to the main looper, so results are applied on the main thread whatever thread started
     * the load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LyricsSearchStatus searchStatus = LyricsSearchStatus.INITIALIZATION;
    private LyricsSource lyrics;
    /** The item the lyrics are loaded (or being loaded) for. */
    private CommonBean bean;

    public static LyricsMgrImpl getInstance() {
        if (instance == null) {
            instance = new LyricsMgrImpl();
        }
        return instance;
    }

    /**
     * The manager is shared by every lyric view and keeps its state, so there is nothing to set
     * up per view.
     */
    @Override
    public void init() {
    }

    @Override
    public LyricsSearchStatus getSearchStatus() {
        return searchStatus;
    }

    public void setSearchStatus(LyricsSearchStatus status) {
        searchStatus = status;
    }

    @Override
    public LyricsSource getLyrics() {
        return lyrics;
    }

    @Override
    public void searchLyrics(CommonBean bean) {
        // Compares object identity. Asking again with the same object does nothing, even after
        // FAIL, while a different object for the same item loads again.
        if (bean != this.bean) {
            loadLyrics(bean);
        }
    }

    /**
     * Drops the current lyrics and loads the item's: SEARCHING while the file is read, then
     * SUCCESS with lyrics, or FAIL when there is no file or it has no timed line. A result for an
     * item that is no longer the current one is dropped.
     */
    public void loadLyrics(final CommonBean bean) {
        this.bean = bean;
        lyrics = null;
        if (bean == null || bean.getPlayUrl() == null) {
            searchStatus = LyricsSearchStatus.FAIL;
            return;
        }
        searchStatus = LyricsSearchStatus.SEARCHING;
        String playUrl = bean.getPlayUrl();
        int dot = playUrl.lastIndexOf('.');
        final String lrcUrl = (dot > playUrl.lastIndexOf('/') ? playUrl.substring(0, dot) : playUrl) + ".lrc";
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                LyricsSource source = null;
                try {
                    // Any failure, such as a network error or a number in a time tag too large for
                    // a long, leaves source null and ends as FAIL.
                    source = new LyricsSource(read(lrcUrl));
                } catch (Exception e) {
                    // no lyrics for this item
                }
                final LyricsSource result = source;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check against the item the manager now holds; loadLyrics sets
                        // that field before the job is submitted.
                        if (bean != LyricsMgrImpl.this.bean) {
                            return;
                        }
                        if (result != null && !result.getLines().isEmpty()) {
                            lyrics = result;
                            searchStatus = LyricsSearchStatus.SUCCESS;
                        } else {
                            searchStatus = LyricsSearchStatus.FAIL;
                        }
                    }
                });
            }
        });
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies until read reports the end of the stream; the whole body is then decoded as
            // UTF-8.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
