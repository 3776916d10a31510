/*
 * Turns history albums into SelectableItems in input order, dropping those the filter rejects.
 */
package com.melnodex.child.story.store.mgr.builder;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.store.mgr.DataMgr;

import common.lib.callback.api.ResultFilter;

/**
 * Rows of the history page. The source of a row is the rid of the track last played in the album,
 * so that ContainerActivity.start opens the album page with it as startIndex and the play list is
 * restored at that track.
 */
public class HisListBuilder {

    /**
     * The albums the filter accepts; a null filter keeps all.
     */
    public static DuoList<SelectableItem> build(DuoList<CommonBean> albums, ResultFilter<CommonBean> filter) {
        DuoList<SelectableItem> items = new DuoList<>();
        for (CommonBean album : albums) {
            if (filter == null || filter.accept(album)) {
                // One database query per accepted album. An album gone from the history yields
                // source 0, while album 12 last played at track 345 yields source 345.
                items.add(new SelectableItem(album, DataMgr.getInstance().getHisMgr().getLastRid(album.mRid)));
            }
        }
        return items;
    }
}
