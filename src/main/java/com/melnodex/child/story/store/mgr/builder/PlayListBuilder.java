/*
 * Wraps each downloaded track in a SelectableItem with source 0, in input order; an empty list
 * gives an empty list.
 */
package com.melnodex.child.story.store.mgr.builder;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;

/**
 * Rows of the downloaded tracks of an album. A tap plays the track, so their source is 0.
 */
public class PlayListBuilder {

    public static DuoList<SelectableItem> build(DuoList<CommonBean> tracks) {
        DuoList<SelectableItem> items = new DuoList<>();
        for (CommonBean track : tracks) {
            items.add(new SelectableItem(track, 0));
        }
        return items;
    }
}
