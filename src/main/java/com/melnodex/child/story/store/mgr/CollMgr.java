/*
 * Collection list over DataMgr rows of store coll, all of them album rows with parent_rid 0. Each
 * change is written to the table first and its events follow, so subscribers that reload see the
 * change.
 */
package com.melnodex.child.story.store.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.messagemgr.event.CollectionUpdateEvent;
import com.melnodex.child.story.messagemgr.event.FavEvents;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The collected albums. Adding posts AddFavMsg, removing DelFavMsg for each removed album; both
 * post CollectionUpdateEvent.
 */
public class CollMgr {
    private final DataMgr dataMgr;

    CollMgr(DataMgr dataMgr) {
        this.dataMgr = dataMgr;
    }

    /** The collected albums of the media type, latest first. */
    public DuoList<CommonBean> getList(int type) {
        return dataMgr.query("store=? AND type=?", new String[]{DataMgr.STORE_COLL, String.valueOf(type)}, "time DESC");
    }

    public boolean has(int rid) {
        return dataMgr.exists("store=? AND rid=?", new String[]{DataMgr.STORE_COLL, String.valueOf(rid)});
    }

    public void add(CommonBean album) {
        // Re-adding an album replaces its row with a fresh time, moving it to the top of getList
        // instead of duplicating it.
        dataMgr.put(DataMgr.STORE_COLL, album, 0, null, 0);
        EventBus.getDefault().post(new FavEvents.AddFavMsg(album));
        EventBus.getDefault().post(new CollectionUpdateEvent());
    }

    /** True when any of the albums was collected. */
    public boolean remove(ArrayList<CommonBean> items) {
        boolean removed = false;
        for (CommonBean item : items) {
            // Only albums that really had a row get a DelFavMsg; the others are skipped silently.
            if (dataMgr.delete("store=? AND rid=?", new String[]{DataMgr.STORE_COLL, String.valueOf(item.mRid)}) > 0) {
                removed = true;
                EventBus.getDefault().post(new FavEvents.DelFavMsg(item));
            }
        }
        // Posted even when no row was deleted or items was empty.
        EventBus.getDefault().post(new CollectionUpdateEvent());
        return removed;
    }
}
