/*
 * Fills a grid header from a list's nav categories and opens the one tapped. setData keeps the
 * list name as frPath and shows at most maxCount items. getView loads each cover through
 * ImageLoaderProxy and sets the name. onItemClick builds the category's fragment with
 * FavController from the item, frPath and the parent bean's root id, then shows it in
 * R.id.app_child_layout. The adapter also acts as the grid's item click listener.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.controller.FavController;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderProxy;

import common.app.data.base.UrlBuilder;

/**
 * The category grid above a list: the first maxCount categories of the list's "nav", each with
 * cover and name. A tap opens the category's page over the main screen.
 */
public class CategoryHeaderAdapter extends BaseListAdapter<CommonBean> implements AdapterView.OnItemClickListener {
    private int maxCount;
    private CommonBean parentBean;
    private String frPath;

    public CategoryHeaderAdapter(FragmentActivity activity, int maxCount, CommonBean parentBean) {
        super(activity);
        this.maxCount = maxCount;
        this.parentBean = parentBean;
    }

    /**
     * Shows the first maxCount items of nav, none for null. The categories are opened with frPath
     * as their path (the list's name).
     */
    public void setData(DuoList<CommonBean> nav, String frPath) {
        this.frPath = frPath;
        DuoList<CommonBean> shown = new DuoList<CommonBean>();
        if (nav != null) {
            // Example: maxCount 8 with 12 categories shows the first 8; with 5 categories it shows
            // all 5. subList is a view, so addAll copies its items into shown.
            shown.addAll(nav.subList(0, Math.min(maxCount, nav.size())));
        }
        // This calls the base setData(DuoList), which copies shown once more.
        setData(shown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater().inflate(R.layout.item_cat_header, parent, false);
        }
        CommonBean item = getItem(position);
        // The cover URL joins the item's cdn host and image path, loaded with options built around
        // ic_audio_rec_default.
        ImageLoaderProxy.getInstance().displayWithOptions((ImageView) convertView.findViewById(R.id.iv_cover),
                UrlBuilder.join(item.cdnhost, item.mImgUrl), ImageLoaderProxy.createOptions(R.drawable.ic_audio_rec_default));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.mName);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = getItem(position);
        // getItem gives null for positions outside the items, such as a header row, and the tap is
        // then ignored.
        if (item == null) {
            return;
        }
        Fragment fragment = FavController.createFragment(item, frPath, parentBean.mRootId);
        // The fragment's arguments come from the item's bundle, built with the same frPath and
        // root id that were passed to createFragment.
        fragment.setArguments(item.toBundle(frPath, parentBean.mRootId));
        NavigationUtils.showFragment(R.id.app_child_layout, fragment);
    }
}
