/*
 * Shows CommonBean names as a plain numbered text list, reusing a TextItemHolder that is kept in
 * each view's tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

public class TextListAdapter extends BaseListAdapter<CommonBean> {

    public TextListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pPos, View pConvertView, ViewGroup pParent) {
        TextItemHolder holder;
        if (pConvertView == null) {
            pConvertView = inflater().inflate(R.layout.item_common_textview, pParent, false);
            holder = new TextItemHolder();
            holder.indexView = pConvertView.findViewById(R.id.tv_index);
            holder.contentView = pConvertView.findViewById(R.id.content_tv);
            pConvertView.setTag(holder);
        } else {
            holder = (TextItemHolder) pConvertView.getTag();
        }

        // With no data the recycled or new view is returned without being filled.
        if(items == null || items.size() == 0){
            return pConvertView;
        }

        CommonBean song = getItem(pPos);
        holder.contentView.setText(song.mName);
        // The index is 1-based, so position 0 shows "1".
        holder.indexView.setText("" + (pPos + 1));

        return pConvertView;
    }

    public class TextItemHolder {
        public TextView contentView;
        public TextView indexView;
    }
}
