/*
 * Wraps a stored bean with a tick flag and the number of its store, so delete pages can mark rows
 * and then turn rows back into beans with fromItems.
 */
package com.melnodex.child.story.data;

/**
 * A row of the select-and-delete pages: the stored item, the store it came from and whether the
 * row is ticked.
 */
public class SelectableItem {
    public boolean selected = false;
    private final CommonBean bean;
    private final int source;

    public SelectableItem(CommonBean bean, int source) {
        this.bean = bean;
        this.source = source;
    }

    public CommonBean getBean() {
        return bean;
    }

    public int getSource() {
        return source;
    }

    /**
     * The beans of the rows, in row order.
     */
    public static DuoList<CommonBean> fromItems(DuoList<SelectableItem> items) {
        // A fresh list with default paging state (page 0, no more pages); the rows list's own
        // paging state is not copied.
        DuoList<CommonBean> beans = new DuoList<>();
        for (SelectableItem item : items) {
            beans.add(item.getBean());
        }
        return beans;
    }
}
