/*
 * Wraps each downloaded album in a SelectableItem with source 0, in input order; an empty list
 * gives an empty list.
 */
package com.melnodex.child.story.store.mgr.builder;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;

/**
 * Rows of the downloaded albums page. They open the album's downloads, not the album page, so
 * their source is 0.
 */
public class DownListBuilder {

    public static DuoList<SelectableItem> build(DuoList<CommonBean> albums) {
        DuoList<SelectableItem> items = new DuoList<>();
        for (CommonBean album : albums) {
            items.add(new SelectableItem(album, 0));
        }
        return items;
    }
}
