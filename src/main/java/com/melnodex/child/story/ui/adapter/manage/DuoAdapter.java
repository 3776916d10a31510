/*
 * A RecyclerView adapter base for the manage pages, whose rows can be ticked for deletion. Each
 * item is a SelectableItem wrapping a CommonBean. onBindViewHolder sets the tick box from the
 * select mode and the item's selected flag, then lets the subclass bind the bean and attaches the
 * base class's item click. setSelectMode redraws every row, and toggleSelected flips one item's
 * flag, redrawing its row only when asked. Subclasses supply the layout and the bean binding;
 * bindAlbum is the shared cover-and-name binding for album rows.
 */
package com.melnodex.child.story.ui.adapter.manage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SelectableItem;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;

import common.app.data.base.UrlBuilder;

/**
 * Rows of the select-and-delete pages (BaseManageFrg). In select mode every row shows its tick box
 * (cb_select), and a tap on a row goes to the item click listener either way.
 */
public abstract class DuoAdapter extends BaseRecyclerAdapter<DuoAdapter.ItemHolder, SelectableItem> {

    /**
     * Shared by all rows: one flag decides whether every tick box is shown.
     */
    private boolean selectMode = false;

    public DuoAdapter(Context context) {
        super(context);
    }

    /**
     * The row layout; it holds the CheckBox cb_select.
     */
    protected abstract int getItemLayout();

    /**
     * Shows the bean of the row at position.
     */
    protected abstract void bindItem(ItemHolder holder, CommonBean bean, int position);

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the subclass's single layout; viewType is ignored.
        return new ItemHolder(LayoutInflater.from(context).inflate(getItemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        SelectableItem item = getItem(position);
        // GONE in normal mode removes the box's space, so the row's other views take up the width.
        holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The checked state is always written, so a recycled holder never keeps the tick of the
        // item it showed before.
        holder.selectBox.setChecked(item.selected);
        // The subclass gets only the wrapped bean; selection state stays in SelectableItem.
        bindItem(holder, item.getBean(), position);
        // Rebound with the current position each time, so a tap reports the row's present position
        // after the list changes.
        bindItemClick(holder.itemView, position);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Shows or hides the tick boxes of all rows.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // A full redraw is needed because the visibility of every visible row's tick box changes.
        notifyDataSetChanged();
    }

    /**
     * Flips the tick of the row at position, redrawing the row if refresh; returns its new state.
     */
    public boolean toggleSelected(int position, boolean refresh) {
        SelectableItem item = getItem(position);
        // Flips the item's own flag, which onBindViewHolder reads on the next bind; with refresh
        // false the row keeps showing the old tick until something redraws it.
        item.selected = !item.selected;
        if (refresh) {
            notifyItemChanged(position);
        }
        return item.selected;
    }

    /**
     * The rows that can be deleted: those holding an item.
     */
    public int getSelectableCount() {
        int count = 0;
        // items is the base adapter's list; an entry with a null bean is skipped, so the count can
        // be smaller than the item count.
        for (SelectableItem item : items) {
            if (item.getBean() != null) {
                count++;
            }
        }
        return count;
    }

    public void notifyDataChanged() {
        // Redraws every row without changing the select mode.
        notifyDataSetChanged();
    }

    /**
     * Cover and name of an album row.
     */
    protected void bindAlbum(ItemHolder holder, CommonBean bean) {
        holder.nameText.setText(bean.mName);
        // Joins cdnhost and the image path into the cover URL, with ic_audio_rec_default as the
        // placeholder passed to createOptions.
        ImageLoaderProxy.getInstance().displayWithOptions(holder.coverImage, UrlBuilder.join(bean.cdnhost, bean.mImgUrl),
                ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default));
    }

    /**
     * The views of a row; those its layout lacks are null.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder; a subclass must not use a view its layout does not contain,
         * since that field is null.
         */
        public CheckBox selectBox;
        public ImageView coverImage;
        public TextView nameText;
        public TextView indexText;
        public ImageView playingIcon;

        public ItemHolder(View v) {
            super(v);
            selectBox = v.findViewById(R.id.cb_select);
            coverImage = v.findViewById(R.id.iv_cover);
            nameText = v.findViewById(R.id.tv_name);
            indexText = v.findViewById(R.id.tv_index);
            playingIcon = v.findViewById(R.id.iv_playing);
        }
    }
}
