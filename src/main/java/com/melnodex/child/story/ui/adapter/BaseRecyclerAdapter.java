/*
 * Keeps a list of data items for a RecyclerView and surrounds it with headerCount header rows
 * before and footerCount footer rows after, so adapter positions run headers, then items, then
 * footers. getItemViewType, getItem and getItemCount all derive their answers from those two
 * counters and items.size(). Each method that changes the counters or the list sends the matching
 * RecyclerView notify call, so the displayed rows stay in step. Subclasses create and bind the
 * holders, and bindItemClick lets them report clicks with a position.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story.data.DuoList;

import java.util.List;

public abstract class BaseRecyclerAdapter<T extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<T> {
    /**
     * View-type codes returned by getItemViewType, which subclasses compare against when creating
     * and binding holders.
     */
    static protected final int TYPE_HEADER = 0;
    static protected final int TYPE_FOOTER = 1;
    static protected final int TYPE_ITEM = 2;

    static protected int defaultSpan = 2;

    /**
     * Starts as an empty list so the size-based position math works before setItems is called, and
     * setItems ignores null so this class never replaces it with null.
     */
    protected DuoList<V> items = new DuoList<>();

    protected View.OnClickListener clickListener;
    protected Context context;
    protected ItemClickListener itemClickListener;
    /**
     * Changed only by the add and remove methods, each paired with a notify call.
     */
    protected int headerCount = 0;
    protected int footerCount = 0;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 1 header and 3 items: position 0 is a header, positions 1 to 3 are items,
        // and position 4 gives 4+1 > 1+3, so it is a footer.
        return position < headerCount ? TYPE_HEADER :
                position + 1 > headerCount + items.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void addFooter() {
        // The counter grows before notifying so that getItemCount() - 1 names the newly added last
        // row.
        ++footerCount;
        notifyItemInserted(getItemCount() - 1);
    }

    public void addHeader() {
        ++headerCount;
        notifyItemInserted(0);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public DuoList<V> getItems() {
        return items;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public void removeFooter() {
        if (footerCount > 0) {
            // Notifies before decrementing, while getItemCount() - 1 still points at the footer
            // row being removed.
            notifyItemRemoved(getItemCount() - 1);
            --footerCount;
        }
    }

    /**
     * The click reports the position captured here when the listener is set, not a live position.
     */
    public void bindItemClick(View view, final int position) {
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position, v);
                }
            });
        }
    }

    public V getItem(int position) {
        // Turns an adapter position into a list index by removing the headers, so header and
        // footer positions fall outside 0..size-1 and return null; with 2 headers, position 2
        // gives index 0.
        int pos = position - headerCount;
        if (pos < 0 || pos >= items.size()) {
            return null;
        } else {
            return items.get(pos);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(DuoList<V> items) {
        // A null list keeps the current one but still refreshes the view.
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void addAll(List<V> items) {
        if (items != null) {
            // New rows go after the headers and existing items, ahead of any footer; with 1 header
            // and 4 items they start at position 5.
            int startPos = this.items.size() + headerCount;
            this.items.addAll(items);
            notifyItemRangeInserted(startPos, items.size());
        }
    }

    public void insertAll(int position, List<V> items) {
        // Here position is a list index: it must lie in 0..size, and the notify shifts it by
        // headerCount to an adapter position.
        if (!ListUtils.isEmpty(items) && position <= this.items.size() && position >= 0) {
            this.items.addAll(position, items);
            notifyItemRangeInserted(position + headerCount, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount + footerCount;
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

}
