// Small replacement for flexbox (not served for the support library): only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays all items out left to right in rows, wrapping to a new row when an item does not fit, and
 * scrolls vertically. Items keep their own size and margins. Only the values in JustifyContent,
 * AlignItems and FlexWrap exist: rows start at the left, and with AlignItems.CENTER items are
 * centred vertically in their row (else at its top); without FlexWrap.WRAP all items share one row.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Starts as CENTER here, while the library's FlexboxLayoutManager starts with
     * AlignItems.STRETCH.
     */
    private int alignItems = AlignItems.CENTER;
    private int flexWrap = FlexWrap.WRAP;
    private int contentHeight;
    private int scrollOffset;

    public FlexboxLayoutManager(Context context) {
    }

    /** Only JustifyContent.FLEX_START exists, so rows always start at the left. */
    public void setJustifyContent(int justifyContent) {
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            contentHeight = 0;
            scrollOffset = 0;
            return;
        }
        int rowStart = getPaddingLeft();
        int rowEnd = getWidth() - getPaddingRight();
        boolean wrap = flexWrap == FlexWrap.WRAP
                && getWidthMode() != MeasureSpec.UNSPECIFIED && rowEnd > rowStart;
        int top = getPaddingTop();
        int x = rowStart;
        List<View> row = new ArrayList<>();
        // Every item is bound and laid out here, including those off screen, whereas the library's
        // manager lays out only the views that fill the visible area and recycles the rest.
        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = outerWidth(view);
            if (wrap && !row.isEmpty() && x + width > rowEnd) {
                top += layoutRow(row, top);
                row.clear();
                x = rowStart;
            }
            row.add(view);
            x += width;
        }
        top += layoutRow(row, top);
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset()));
        offsetChildrenVertical(-scrollOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(scrollOffset + dy, maxScrollOffset()));
        int scrolled = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }

    private int maxScrollOffset() {
        return Math.max(0, contentHeight - getHeight());
    }

    /**
     * Places one row of measured views from the left at the given top; returns the row's height.
     */
    private int layoutRow(List<View> row, int top) {
        int rowHeight = 0;
        for (View view : row) {
            rowHeight = Math.max(rowHeight, outerHeight(view));
        }
        int left = getPaddingLeft();
        for (View view : row) {
            int width = outerWidth(view);
            int height = outerHeight(view);
            int itemTop = alignItems == AlignItems.CENTER ? top + (rowHeight - height) / 2 : top;
            layoutDecoratedWithMargins(view, left, itemTop, left + width, itemTop + height);
            left += width;
        }
        return rowHeight;
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }
}
