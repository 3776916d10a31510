/*
 * Owns the single SQLite table behind the coll, down and his lists and hands out one manager per
 * list, each turning its calls into selections on that table. The managers share this instance and
 * reach the table only through the package-private put, query, queryInt, exists and delete. Rows
 * are keyed by (store, parent_rid, rid), so writing a bean again replaces its row rather than
 * adding a second one.
 */
package com.melnodex.child.story.store.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;

/**
 * The app's local lists, kept in one SQLite table "items" whose store column says which list a
 * row belongs to: collected albums ("coll"), downloaded tracks and their albums ("down") and the
 * play history of albums ("his"). A row is one CommonBean: an album row has parent_rid 0, a track
 * row the rid of its album.
 */
public class DataMgr {
    /** Media type of the rows the app writes: audio, the type the pages pass to getList. */
    public static final int TYPE_AUDIO = 3;

    static final String STORE_COLL = "coll";
    static final String STORE_DOWN = "down";
    static final String STORE_HIS = "his";

    private static final String TABLE = "items";

    private static DataMgr instance;

    private final DbHelper helper;
    /**
     * Field initializers run before the constructor body, so helper is still null while these
     * managers are built; their constructors must only keep the reference.
     */
    private final CollMgr collMgr = new CollMgr(this);
    private final DownMgr downMgr = new DownMgr(this);
    private final PlayMgr playMgr = new PlayMgr(this);
    private final HisMgr hisMgr = new HisMgr(this);

    private DataMgr(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * Built on first call; synchronized so two threads cannot create two instances with two
     * helpers on the same database file.
     */
    public static synchronized DataMgr getInstance() {
        if (instance == null) {
            instance = new DataMgr(App.getContext());
        }
        return instance;
    }

    /** Collected albums. */
    public CollMgr getCollMgr() {
        return collMgr;
    }

    /** Albums that have downloaded tracks. */
    public DownMgr getDownMgr() {
        return downMgr;
    }

    /** Downloaded tracks of an album, ready to play from their files. */
    public PlayMgr getPlayMgr() {
        return playMgr;
    }

    /** Play history of albums. */
    public HisMgr getHisMgr() {
        return hisMgr;
    }

    /**
     * Adds the row of bean to store, replacing the row of the same rid under the same parent. The
     * row's time is now, so it moves to the top of lists ordered by time.
     */
    void put(String store, CommonBean bean, int parentRid, String path, int lastRid) {
        ContentValues values = new ContentValues();
        values.put("store", store);
        // Always audio, whatever the bean is, so the type filters in getList match only
        // TYPE_AUDIO.
        values.put("type", TYPE_AUDIO);
        values.put("rid", bean.mRid);
        values.put("parent_rid", parentRid);
        values.put("request_type", bean.mRequestType);
        values.put("name", bean.mName);
        values.put("img_url", bean.mImgUrl);
        values.put("cdnhost", bean.cdnhost);
        values.put("play_url", bean.getPlayUrl());
        values.put("duration", bean.mDuration);
        values.put("res_type", bean.mResType.name());
        values.put("path", path);
        values.put("last_rid", lastRid);
        values.put("time", System.currentTimeMillis());
        // REPLACE deletes the row that clashes on (store, parent_rid, rid) and inserts a new one,
        // so the row gets a new _id as well as a new time. For example, downloading track 7 of
        // album 3 twice leaves one row, which is now last by _id.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The rows matching selection as beans. A row with a file plays from it and is marked
     * downloaded.
     */
    DuoList<CommonBean> query(String selection, String[] args, String orderBy) {
        DuoList<CommonBean> list = new DuoList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(toBean(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The int column of the first row matching selection, or 0 when none matches. */
    int queryInt(String column, String selection, String[] args) {
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{column}, selection, args, null, null, null);
        try {
            // No ordering is given, so with several matches the row returned is whichever SQLite
            // yields first; HisMgr's selection matches at most one row, since all his rows have
            // parent_rid 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    boolean exists(String selection, String[] args) {
        // Counts the matches instead of reading rows.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE, selection, args) > 0;
    }

    int delete(String selection, String[] args) {
        // Returns the number of rows removed, which CollMgr and DownMgr use to report whether
        // anything was deleted.
        return helper.getWritableDatabase().delete(TABLE, selection, args);
    }

    private static CommonBean toBean(Cursor c) {
        CommonBean bean = new CommonBean();
        bean.mRid = c.getInt(c.getColumnIndexOrThrow("rid"));
        bean.mRequestType = c.getInt(c.getColumnIndexOrThrow("request_type"));
        bean.mName = c.getString(c.getColumnIndexOrThrow("name"));
        bean.mImgUrl = c.getString(c.getColumnIndexOrThrow("img_url"));
        bean.cdnhost = c.getString(c.getColumnIndexOrThrow("cdnhost"));
        bean.mDuration = c.getLong(c.getColumnIndexOrThrow("duration"));
        // valueOf throws on a name that is not a SourceType constant, so renaming a constant
        // breaks reading rows stored under its old name.
        bean.mResType = SourceType.valueOf(c.getString(c.getColumnIndexOrThrow("res_type")));
        String path = c.getString(c.getColumnIndexOrThrow("path"));
        // Only down track rows are written with a path, so only they come back marked downloaded
        // and playing from their file.
        if (path != null) {
            bean.setPlayUrl(path);
            bean.mDownload = 1;
        } else {
            bean.setPlayUrl(c.getString(c.getColumnIndexOrThrow("play_url")));
        }
        return bean;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1. onCreate runs only when the file is first made, so a schema change needs
            // a higher version here and its migration in onUpgrade.
            super(context, "store.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE key allows one row per rid per store and parent, so an album row (parent
            // 0) and a track row with the same rid, or one track under two albums, never collide.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    // coll, down or his
                    + "store TEXT NOT NULL, "
                    // media type, 3 = audio
                    + "type INTEGER NOT NULL, "
                    + "rid INTEGER NOT NULL, "
                    // the album of a track row, 0 on an album row
                    + "parent_rid INTEGER NOT NULL, "
                    + "request_type INTEGER NOT NULL, "
                    + "name TEXT, "
                    + "img_url TEXT, "
                    + "cdnhost TEXT, "
                    + "play_url TEXT, "
                    // ms
                    + "duration INTEGER NOT NULL, "
                    // SourceType name
                    + "res_type TEXT NOT NULL, "
                    // the downloaded file of a down track row
                    + "path TEXT, "
                    // his: the track last played in the album
                    + "last_rid INTEGER NOT NULL, "
                    // ms when added
                    + "time INTEGER NOT NULL, "
                    + "UNIQUE (store, parent_rid, rid))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // First version: nothing to upgrade.
        }
    }
}
