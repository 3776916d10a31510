/*
 * An ArrayList that also carries paging state, so a parsed page and the pages appended after it
 * travel as one list.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;

/**
 * A list of one page (or of several appended pages) together with the page it ends on and whether
 * the server has more.
 */
public class DuoList<T> extends ArrayList<T> {
    private boolean hasMore = false;
    private int curPage = 0;

    public boolean HasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    /**
     * Appends the items of a later page; its more flag and page number replace this list's.
     */
    public void appendList(DuoList<T> list) {
        addAll(list);
        // Both come from the later page, so after appending page 3 the list reports page 3 and
        // that page's more flag, not the first page's.
        hasMore = list.hasMore;
        curPage = list.curPage;
    }
}
