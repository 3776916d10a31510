/*
 * Wraps each collected album in a SelectableItem with source 0, keeping the input order, which
 * getList gives latest first; an empty list yields an empty list.
 */
package com.melnodex.child.story.store.mgr.builder;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SelectableItem;

/**
 * Rows of the collection page. The source of a row is the rid of the track its album opens at
 * (ContainerActivity.start passes it on as the album page's startIndex); collected albums open at
 * their first track, 0.
 */
public class CollListBuilder {

    public static DuoList<SelectableItem> build(DuoList<CommonBean> albums) {
        DuoList<SelectableItem> items = new DuoList<>();
        for (CommonBean album : albums) {
            items.add(new SelectableItem(album, 0));
        }
        return items;
    }
}
