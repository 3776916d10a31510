package com.melnodex.child.story.base.analysis;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.SourceType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Records of what the user does: plays, listening time, collects, downloads and feedback reports.
 * No server address takes them, so they are kept on the device: one line per record in
 * actions.log in the app's files folder, holding the time in ms, the record's name and its values,
 * separated by tabs.
 */
public class UserActionTracker {
    private static final String TAG = "UserActionTracker";
    private static final String LOG_FILE = "actions.log";

    /** A report given as JSON, such as the feedback. */
    public static void track(String json) {
        write("report", json);
    }

    /** A track of request type 1001 started. */
    public static void recordFavorite(int rid) {
        write("favorite", rid);
    }

    /** A track played past its first seconds; type is 1001 or 1. */
    public static void recordPlay(int rid, int bookRid, int rootId, int type, String frPath) {
        write("play", rid, bookRid, rootId, type, frPath);
    }

    public static void recordDuration(int rid, long seconds) {
        write("duration", rid, seconds);
    }

    /** A download of the track rid of the album bookRid; add is false for a removal. */
    public static void trackDownload(int rid, int bookRid, boolean add, String frPath, int rootId, int type, SourceType source) {
        write("download", rid, bookRid, add, frPath, rootId, type, source.name());
    }

    /** A collect (add) or uncollect of the album rid. */
    public static void trackCollect(int rid, int bookRid, boolean add, String frPath, int rootId, int type, SourceType source) {
        write("collect", rid, bookRid, add, frPath, rootId, type, source.name());
    }

    private static synchronized void write(String name, Object... values) {
        StringBuilder line = new StringBuilder();
        line.append(System.currentTimeMillis()).append('\t').append(name);
        for (Object value : values) {
            line.append('\t').append(value);
        }
        line.append('\n');
        File file = new File(App.getContext().getFilesDir(), LOG_FILE);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(line.toString());
        } catch (IOException e) {
            AppLog.e(TAG, "cannot write " + file + ": " + e);
        }
    }
}
