/*
 * Shows each FileItem's name as one row, using the root of the row layout directly as the
 * TextView.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.FileItem;

/**
 * The subfolders of the folder DlPathFragment browses, one row with the name each.
 */
public class DirAdapter extends BaseListAdapter<FileItem> {

    public DirAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The list's context: the adapter is made in the fragment's constructor, before it
            // has an activity of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_dir_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).name);
        return convertView;
    }
}
