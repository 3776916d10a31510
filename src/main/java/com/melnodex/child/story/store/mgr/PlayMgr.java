/*
 * Play list of one album's downloads: down rows under bookRid, ordered by _id, so a track
 * downloaded again moves to the end because its replaced row gets a new _id.
 */
package com.melnodex.child.story.store.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

/**
 * The downloaded tracks of one album as a play list: each plays from its file and is marked
 * downloaded. A view of the rows DownMgr keeps.
 */
public class PlayMgr {
    private final DataMgr dataMgr;

    PlayMgr(DataMgr dataMgr) {
        this.dataMgr = dataMgr;
    }

    /** The downloaded tracks of the album bookRid, in the order they were downloaded. */
    public DuoList<CommonBean> getList(int bookRid) {
        return dataMgr.query("store=? AND parent_rid=?", new String[]{DataMgr.STORE_DOWN, String.valueOf(bookRid)}, "_id");
    }
}
