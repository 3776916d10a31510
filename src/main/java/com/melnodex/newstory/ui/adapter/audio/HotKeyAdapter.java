/*
 * Lists hot keywords, one per row. Each string becomes the text of a row whose root view is a
 * TextView, and taps go to the base adapter's item click with the row's position.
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
 * The server's hot keywords, one per row. A tap reports the row's position.
 */
public class HotKeyAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, String> {

    public HotKeyAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of this layout is cast to TextView when binding, so it must be one.
        View row = LayoutInflater.from(context).inflate(R.layout.item_search_hot, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(getItem(position));
        bindItemClick(holder.itemView, position);
    }
}
