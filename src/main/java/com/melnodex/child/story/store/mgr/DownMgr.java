/*
 * Download store over DataMgr rows of store down: an album row with parent_rid 0 and, under it,
 * one track row per downloaded file, whose path column holds that file. Removal deletes the files
 * before the rows, because the paths are read from the rows and are lost once the rows are gone.
 */
package com.melnodex.child.story.store.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloads: a row for each downloaded track, holding its file, under a row for its album.
 * FavDataMgr adds and removes them and posts the download events.
 */
public class DownMgr {
    private final DataMgr dataMgr;

    DownMgr(DataMgr dataMgr) {
        this.dataMgr = dataMgr;
    }

    /** The albums of the media type that have downloaded tracks, latest download first. */
    public DuoList<CommonBean> getList(int type) {
        return dataMgr.query("store=? AND type=? AND parent_rid=0",
                new String[]{DataMgr.STORE_DOWN, String.valueOf(type)}, "time DESC");
    }

    /** Whether the track is downloaded. */
    public boolean has(int rid) {
        // parent_rid<>0 skips album rows, so an album whose rid equals the track's rid does not
        // count as a downloaded track.
        return dataMgr.exists("store=? AND rid=? AND parent_rid<>0", new String[]{DataMgr.STORE_DOWN, String.valueOf(rid)});
    }

    /** Records a finished download: the track with its file, under its album book. */
    public void add(CommonBean item, CommonBean book, String path) {
        // The album row is written first and rewritten for every track, so its fresh time moves
        // the album to the top of getList.
        dataMgr.put(DataMgr.STORE_DOWN, book, 0, null, 0);
        dataMgr.put(DataMgr.STORE_DOWN, item, book.mRid, path, 0);
    }

    /**
     * Deletes the albums of the media type with all their tracks and files. True when any row was
     * deleted.
     */
    public boolean removeBooks(ArrayList<CommonBean> books, int type) {
        int count = 0;
        for (CommonBean book : books) {
            String rid = String.valueOf(book.mRid);
            // Tracks go first; count adds both deletions, so for example 3 tracks plus the album
            // gives 4.
            count += deleteTracks("store=? AND type=? AND parent_rid=?", new String[]{DataMgr.STORE_DOWN, String.valueOf(type), rid});
            count += dataMgr.delete("store=? AND type=? AND parent_rid=0 AND rid=?", new String[]{DataMgr.STORE_DOWN, String.valueOf(type), rid});
        }
        return count > 0;
    }

    /** Deletes the tracks of the media type under book with their files, and book's row if withBook. */
    public void removeTracks(ArrayList<CommonBean> tracks, CommonBean book, boolean withBook, int type) {
        String bookRid = String.valueOf(book.mRid);
        for (CommonBean track : tracks) {
            deleteTracks("store=? AND type=? AND parent_rid=? AND rid=?",
                    new String[]{DataMgr.STORE_DOWN, String.valueOf(type), bookRid, String.valueOf(track.mRid)});
        }
        if (withBook) {
            // With withBook false the album row stays even if no tracks remain under it; the
            // caller decides.
            dataMgr.delete("store=? AND type=? AND parent_rid=0 AND rid=?", new String[]{DataMgr.STORE_DOWN, String.valueOf(type), bookRid});
        }
    }

    private int deleteTracks(String selection, String[] args) {
        // File delete results are ignored, so a missing file still lets its row be deleted below.
        for (CommonBean track : dataMgr.query(selection, args, null)) {
            // A track row plays from its file, so its play URL is the file's path.
            new File(track.getPlayUrl()).delete();
        }
        // Same selection as the query, so exactly the rows whose files were just handled are
        // removed.
        return dataMgr.delete(selection, args);
    }
}
