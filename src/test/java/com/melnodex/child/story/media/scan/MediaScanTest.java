/*
 * Runs AudioScanner and MediaPathLoader against a test provider registered under
 * MediaStore.AUTHORITY. The provider always holds three audio rows and records each query's
 * selection and arguments. When arguments are given, it returns only the rows whose MIME type
 * equals the first one. Both tests start the job, block on get for the background part, then idle
 * the main looper so the callbacks posted there run before the asserts.
 */
package com.melnodex.child.story.media.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.melnodex.child.story.data.DuoMediaItem;

import common.lib.callback.api.JsonCallback;
import common.lib.callback.api.ResultFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {

    /** The media store as the device would answer: rows filtered by the query's MIME selection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read what was asked; cleared in setUp.
         */
        static final List<String> selections = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null selection is recorded as null followed by a space, the form the first test
            // compares against.
            selections.add(selection + " " + (args == null ? "" : String.join(",", args)));
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA});
            // B has an empty title and 1000 ms. A and C pass the first test's filter, in that
            // order.
            Object[][] rows = {{"A", "apple song", 61000, "audio/mpeg", "/music/a.mp3"},
                    {"B", "", 1000, "audio/wav", "/music/b.wav"},
                    {"C", "cat", 2000, "audio/mpeg", "/music/c.mp3"}};
            for (Object[] row : rows) {
                // Only args[0] is matched against the MIME column; the selection text itself is
                // not read.
                if (args == null || String.valueOf(row[3]).equals(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    static class Result<T> implements JsonCallback<T> {
        T value;
        String error;
        final List<Object> progress = new ArrayList<>();
        @Override public void onResult(T result) { value = result; }
        @Override public void onError(String msg) { error = msg; }
    }

    @Before
    public void setUp() {
        MediaProvider.selections.clear();
        // Puts the provider under the media store's authority, so queries on MediaStore URIs reach
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void audioScannerReadsEveryRowThroughTheFilter() throws Exception {
        Result<List<DuoMediaItem>> result = new Result<>();
        // Keeps items of at least 1500 ms: A at 61000 and C at 2000 pass, and B at 1000 is
        // dropped.
        ResultFilter<DuoMediaItem> longOnes = item -> item.duration >= 1500;
        new AudioScanner(RuntimeEnvironment.getApplication(), longOnes, result).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, result.value.size());
        DuoMediaItem first = result.value.get(0);
        assertEquals("apple song", first.title);
        assertEquals("A", first.artist);
        assertEquals(61000, first.duration);
        assertEquals("/music/a.mp3", first.path);
        assertEquals("A", first.sortKey);
        assertEquals("cat", result.value.get(1).title);
        assertEquals("the scan has no selection", "null ", MediaProvider.selections.get(0));
    }

    @Test
    public void pathLoaderAsksForMp3AndReportsEachPath() throws Exception {
        Result<List<String>> result = new Result<>();
        JsonCallback<String> progress = new JsonCallback<String>() {
            @Override public void onResult(String path) { result.progress.add(path); }
            @Override public void onError(String msg) { }
        };
        MediaPathLoader.createAudioLoader(RuntimeEnvironment.getApplication(), progress, result).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("mime_type=? audio/mpeg", MediaProvider.selections.get(0));
        assertEquals(2, result.value.size());
        assertEquals("file:///music/a.mp3", result.value.get(0));
        // Every path was also reported one by one, in the same order as the final list.
        assertEquals(result.value, result.progress);
    }
}
