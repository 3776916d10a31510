/*
 * Shows saved search keywords as chips. Each string item becomes the text of an inflated TextView,
 * and a tap is passed to the base adapter's item click by position.
 */
package com.melnodex.newstory.ui.adapter.audio;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;

/**
 * Search history keywords as chips, laid out in rows by the flexbox list. A tap reports the
 * chip's position.
 */
public class HistoryAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, String> {

    public HistoryAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must itself be a TextView, because binding casts itemView to one.
        View chip = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to hold
        // the chip.
        return new RecyclerView.ViewHolder(chip) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(getItem(position));
        // The position is captured at bind time, so a click reports the index the chip had when it
        // was last bound.
        bindItemClick(holder.itemView, position);
    }
}
