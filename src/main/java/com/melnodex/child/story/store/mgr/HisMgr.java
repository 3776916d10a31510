/*
 * History list over DataMgr rows of store his, one album row each, with the track last played in
 * last_rid. add is called for each track played and reads the current album from
 * MediaPlayerHelper, so that album must be set before add runs.
 */
package com.melnodex.child.story.store.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.media.MediaPlayerHelper;
import com.melnodex.child.story.messagemgr.event.HistoryEvents;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The play history: a row for each album played, remembering the track last played in it.
 * Adding posts HisAddMsg, removing HisDelMsg.
 */
public class HisMgr {
    private final DataMgr dataMgr;

    HisMgr(DataMgr dataMgr) {
        this.dataMgr = dataMgr;
    }

    /** The albums played, latest first. */
    public DuoList<CommonBean> getList() {
        return dataMgr.query("store=?", new String[]{DataMgr.STORE_HIS}, "time DESC");
    }

    /** The rid of the track last played in the album, or 0 when the album is not in the history. */
    public int getLastRid(int bookRid) {
        // queryInt gives 0 when no row matches, which doubles as the not-in-history value.
        return dataMgr.queryInt("last_rid", "store=? AND rid=?", new String[]{DataMgr.STORE_HIS, String.valueOf(bookRid)});
    }

    /**
     * Records that the track is playing: the album being played (MediaPlayerHelper.mCurBook) goes
     * to the top of the history with the track as its last one. A list that is not an album (the
     * search results have rid -1) is not recorded, as it cannot be reopened.
     */
    public void add(CommonBean track) {
        CommonBean book = MediaPlayerHelper.mCurBook;
        if (book.mRid <= 0) {
            return;
        }
        // Replaces the album's row, so replaying moves it to the top and overwrites last_rid;
        // playing track 88 of album 5 makes getLastRid(5) return 88.
        dataMgr.put(DataMgr.STORE_HIS, book, 0, null, track.mRid);
        EventBus.getDefault().post(new HistoryEvents.HisAddMsg());
    }

    /** Removes the albums from the history, posting HisDelMsg if notify. */
    public void remove(ArrayList<CommonBean> items, boolean notify) {
        for (CommonBean item : items) {
            dataMgr.delete("store=? AND rid=?", new String[]{DataMgr.STORE_HIS, String.valueOf(item.mRid)});
        }
        // With notify false the rows are still deleted but no event is posted.
        if (notify) {
            EventBus.getDefault().post(new HistoryEvents.HisDelMsg());
        }
    }
}
