/*
 * Adds load-more paging to a ListView. A scroll listener calls the load-more listener whenever the
 * last row is visible and hasMore is true. setHasMore adds the footer on its first call and
 * toggles its no-more marker, and updateItem rebinds one visible row in place.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melnodex.lib.R;

/**
 * A ListView that asks for more items when it is scrolled to its end. Once setHasMore has been
 * called, a footer reads "加载更多" while there is more, or "没有更多了" at the end.
 */
public class PullAndLoadListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private View footerView;
    /**
     * Keeps the footer from being added twice when setHasMore is called for each page.
     */
    private boolean footerAdded = false;
    /**
     * False until setHasMore(true), so no load-more calls happen before then.
     */
    private boolean hasMore = false;

    public PullAndLoadListView(Context context) {
        this(context, null);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = LayoutInflater.from(context).inflate(R.layout.list_more_data, this, false);
        // This takes the list's single scroll listener slot, and a later setOnScrollListener call
        // replaces it.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The last row (the footer) is on screen.
                if (hasMore && onLoadMoreListener != null && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll also fires on layout changes and on every scroll step, so this can
                    // run repeatedly while the end stays in view.
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Pull-to-refresh: every caller turns it off, so the list has no pull header to switch.
     */
    public void setRefreshable(boolean refreshable) {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (!footerAdded) {
            // Passing false for isSelectable means the footer row cannot be clicked or selected.
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        // The marker is visible only when hasMore is false.
        footerView.findViewById(R.id.v_no_more_data).setVisibility(hasMore ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws the row of the adapter item at position, if it is on screen.
     */
    public void updateItem(int position) {
        int listPosition = position + getHeaderViewsCount();
        // Adapter positions exclude headers and list positions include them. For example, item 3
        // with one header is list position 4, and subtracting the first visible position gives the
        // child index.
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        // getChildAt returns null when the row is off screen, including for a negative index.
        if (row != null) {
            // Passing the existing row as convertView lets the adapter rebind that view instead of
            // creating a new one.
            getAdapter().getView(listPosition, row, this);
        }
    }
}
