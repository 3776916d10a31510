/*
 * Keeps a private DuoList of items, which getCount, getItem and the subclasses' getView read. The
 * list redraws through notifyDataSetChanged whenever the items are replaced, extended or cleared.
 * setData builds a fresh list and copies the given one into it, while appendItems, clearData and
 * removeMatching change the held list in place. Several methods are pairs that do the same thing
 * under two names.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.melnodex.child.story.data.DuoList;

import java.util.Iterator;

import common.lib.callback.api.ResultFilter;

/**
 * Base of the ListView adapters. It holds its own copy of the items, so a caller may keep
 * appending to the list it passed in; subclasses build the rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Starts empty, so getCount is 0 before any data is set.
     */
    protected DuoList<T> items = new DuoList<T>();
    /**
     * Shared by the clickable child views of the rows, which carry their position as tag.
     */
    protected View.OnClickListener clickListener;
    /**
     * The request type of the list's parent item.
     */
    protected int requestType;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected LayoutInflater inflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null outside the items, for example for a position past a header row.
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

    /**
     * Shows a copy of the list, with its page and more flag.
     */
    public void setData(DuoList<T> list) {
        // Builds a new list rather than clearing the old one, so a list returned earlier by
        // getData is no longer the one shown.
        items = new DuoList<T>();
        items.appendList(list);
        notifyDataSetChanged();
    }

    public void setItems(DuoList<T> list) {
        setData(list);
    }

    public void updateData(DuoList<T> list) {
        setData(list);
    }

    /**
     * Adds a later page after the items shown.
     */
    public void appendItems(DuoList<T> list) {
        items.appendList(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        // Clears in place, so a list obtained earlier from getData empties too.
        items.clear();
        notifyDataSetChanged();
    }

    public DuoList<T> getData() {
        return items;
    }

    /**
     * Redraws the rows from the items held.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void reloadData() {
        refresh();
    }

    /**
     * Removes every item the filter accepts, without redrawing. Returns whether any was removed.
     */
    public boolean removeMatching(ResultFilter<T> filter) {
        // Items are removed through the iterator while the loop walks them. Callers redraw
        // afterwards with refresh.
        boolean removed = false;
        for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
            if (filter.accept(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
