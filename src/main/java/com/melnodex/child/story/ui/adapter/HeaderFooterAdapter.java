/*
 * Adds one header view and one footer view on top of BaseRecyclerAdapter. Setting either one
 * stores the view and bumps the matching counter. onCreateViewHolder wraps the stored view in a
 * BaseViewHolder for TYPE_HEADER or TYPE_FOOTER and passes every other view type to the subclass
 * through createItemHolder.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter<T> extends BaseRecyclerAdapter<RecyclerView.ViewHolder, T> {

    private View headerView;
    private View footerView;

    public HeaderFooterAdapter(Context context) {
        super(context);
    }

    public void setFooterView(View v) {
        footerView = v;
        addFooter();
    }

    public void setHeaderView(View v) {
        headerView = v;
        addHeader();
    }

    @Override
    public void removeFooter() {
        // The view is cleared before the parent decrements the counter and notifies.
        footerView = null;
        super.removeFooter();
    }

    protected View getFooterView() {
        // Falls back to an empty View when none is stored, so a footer row still gets a holder.
        return footerView != null ? footerView : new View(context);
    }

    protected View getHeaderView() {
        return headerView != null ? headerView : new View(context);
    }

    public boolean hasFooter() {
        // True only when a view is stored and a footer row is counted.
        return footerView != null && footerCount > 0;
    }

    public abstract RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created here and passed to the subclass for item rows.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View header = getHeaderView();
            return new BaseViewHolder(header);
        } else if (viewType == TYPE_FOOTER) {
            View footer = getFooterView();
            return new BaseViewHolder(footer);
        } else {
            return createItemHolder(inflater, parent, viewType);
        }
    }

}
