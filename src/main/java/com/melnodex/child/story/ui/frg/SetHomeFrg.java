/*
 * Story list page for one category, with items shown through a StoryListAdapter. A click on a
 * fav_btn view goes to FavController along with mParentBean's request type. A row tap stamps the
 * parent's root id and path onto the tapped item. newInstance stores the category bean and two
 * display flags on a new instance.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StoryListAdapter;
import com.melnodex.child.story.ui.controller.FavController;

/**
 * Story list for one category held in mParentBean. Every method that reads mParentBean needs it
 * non-null.
 */
public class SetHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    private final String pageTag = "PictureHomeFrg";
    protected boolean titleStyle;
    protected boolean showCateList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav_btn:
                // Uses mParentBean's request type, so a fav click needs mParentBean set.
                FavController.onFavClick(adapter, v, mParentBean, listView, getSafeActivity(), mParentBean.mRequestType);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = (CommonBean) parent.getItemAtPosition(position);
        // A row with no item, such as a null result from getItemAtPosition, is ignored.
        if (item == null) {
            return;
        }
        if (item != null) {

            // Only copies mRootId and mFrPath from mParentBean onto the item; nothing is opened
            // here.
            item.mRootId = mParentBean.mRootId;
            item.mFrPath = mParentBean.mFrPath;
        }
    }

    public static SetHomeFrg newInstance(CommonBean content) {
        // Defaults to the plain title style with the category list shown.
        return newInstance(content, false, true);
    }

    public static SetHomeFrg newInstance(CommonBean content,
                                         boolean isTitleStyle, boolean isShowCateList) {
        SetHomeFrg fragment = new SetHomeFrg();
        fragment.mParentBean = content;
        fragment.titleStyle = isTitleStyle;
        fragment.showCateList = isShowCateList;
        return fragment;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new StoryListAdapter(getSafeActivity());
    }

}
