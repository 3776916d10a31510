/*
 * Queries the external audio media store on a background thread and turns each row into a
 * DuoMediaItem with artist, title, duration, file path and a sort key taken from the title's first
 * character. Rows accepted by the optional filter are collected, and each one is published as
 * progress, which reaches progressCallback on the UI thread. The finished list goes to
 * resultCallback in onPostExecute. Build the scanner with its callbacks, then execute it.
 */
package com.melnodex.child.story.media.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import common.lib.callback.api.JsonCallback;
import common.lib.callback.api.ResultFilter;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CharUtils;
import com.melnodex.child.story.data.DuoMediaItem;

import java.util.ArrayList;
import java.util.List;

public class AudioScanner extends AsyncTask<Void, DuoMediaItem, List<DuoMediaItem>> {
    private Context context = null;
    private JsonCallback<DuoMediaItem> progressCallback = null;
    private JsonCallback<List<DuoMediaItem>> resultCallback = null;
    private ResultFilter<DuoMediaItem> filter = null;

    /**
     * Sets no filter and no callbacks, so scanned items are delivered to no one.
     */
    public AudioScanner(Context ctx) {
        this.context = ctx;
    }

    // 后台线程扫描系统音频
    protected List<DuoMediaItem> doInBackground(Void... params) {
        List<DuoMediaItem> mlist = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATA};
        ContentResolver cResolver = context.getContentResolver();
        Cursor audioCursor = null;
        try {
            // Rows come sorted by title; columns are looked up by name on every row.
            audioCursor = cResolver.query(uri, projection, null, null, MediaStore.Audio.Media.TITLE);
            if (audioCursor != null) {
                while (audioCursor.moveToNext()) {
                    DuoMediaItem media = new DuoMediaItem();
                    media.artist = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    media.title = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    media.duration = audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    media.path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // An empty or null title leaves sortKey unset.
                    if (media.title != null && media.title.length() > 0)
                        media.sortKey = CharUtils.getSortKey(media.title.charAt(0));
                    // A null filter keeps every row; each kept row is published as progress.
                    if ((filter == null) || filter.accept(media)) {
                        mlist.add(media);
                        publishProgress(media);
                    }
                }
            } else {
                // Called on the background thread. The empty list is still returned, so
                // onPostExecute delivers it as well.
                resultCallback.onError("empty");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.e("AudioScanner", "获取系统Media信息失败");
        } finally {
            // Closed in every outcome so that the cursor is not leaked.
            if ((audioCursor != null) && (!audioCursor.isClosed()))
                audioCursor.close();
        }
        return mlist;
    }

    /**
     * No filter and no progress callback: every row is kept and only the final list is delivered.
     */
    public AudioScanner(Context ctx, JsonCallback<List<DuoMediaItem>> cb) {
        this(ctx, null, null, cb);
    }

    public AudioScanner(Context ctx, ResultFilter<DuoMediaItem> filter, JsonCallback<List<DuoMediaItem>> cb) {
        this(ctx, filter, null, cb);
    }

    public AudioScanner(Context ctx, ResultFilter<DuoMediaItem> filter, JsonCallback<DuoMediaItem> progress, JsonCallback<List<DuoMediaItem>> cb) {
        super();
        this.context = ctx;
        this.filter = filter;
        this.progressCallback = progress;
        this.resultCallback = cb;
    }

    /**
     * Runs on the UI thread; each publishProgress call passes one item, so only element 0 is read.
     */
    protected void onProgressUpdate(DuoMediaItem[] progress) {
        if (this.progressCallback != null)
            progressCallback.onResult(progress[0]);
    }

    /**
     * Runs on the UI thread with the list from doInBackground.
     */
    protected void onPostExecute(List<DuoMediaItem> result) {
        if ((this.resultCallback != null))
            resultCallback.onResult(result);
    }
}
