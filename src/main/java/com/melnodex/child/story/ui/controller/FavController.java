/*
 * Helpers used by list pages. onFavClick toggles an item between collected and not collected in
 * FavDataMgr, updates the item's mIsFavorite flag, tracks the action and redraws the affected row.
 * createFragment stamps the navigation path and root tab onto a bean and chooses the page class
 * from its mRequestType.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.AudioSetFrg;
import com.melnodex.child.story.ui.frg.SetHomeFrg;
import com.melnodex.child.story.ui.frg.StoryHomeFrg;
import com.melnodex.ui.widget.PullAndLoadListView;

/**
 * The favourite button of the list rows, and the page that shows an item of a list.
 */
public class FavController {

    /**
     * The row's favourite button v carries the position of its item as tag. Collects the item, or
     * takes it out of the collection when it is collected, and redraws the row: only that row on
     * listView, or the whole adapter when there is no listView. requestType is tracked with the
     * parent's path and root id.
     */
    public static void onFavClick(BaseListAdapter<CommonBean> adapter, View v, CommonBean parent,
                                  PullAndLoadListView listView, FragmentActivity activity, int requestType) {
        // The cast requires the adapter to have put an Integer position in the button's tag, as
        // StoryListAdapter does when it binds a row.
        int pos = (Integer) v.getTag();
        CommonBean item = adapter.getItem(pos);
        if (item == null) {
            return;
        }
        // Whether to add is read from FavDataMgr, not from item.mIsFavorite, so a stale flag on
        // the bean cannot make a click add a second copy.
        boolean add = !FavDataMgr.getInstance().isCollected(item);
        if (add) {
            FavDataMgr.getInstance().addCollection(activity, item);
        } else {
            FavDataMgr.getInstance().removeCollection(item);
        }
        // Brings the bean's flag into line with the store, so the redraw below shows the right
        // icon.
        item.mIsFavorite = add;
        // The parent bean supplies the path, root id and its own rid for tracking, so parent must
        // be non-null.
        UserActionTracker.trackCollect(item.mRid, parent.mRid, add, parent.mFrPath, parent.mRootId,
                requestType, item.mResType);
        // Redrawing one row avoids rebinding the whole list; without a listView the full adapter
        // refresh is the fallback.
        if (listView != null) {
            listView.updateItem(pos);
        } else {
            adapter.refresh();
        }
    }

    /**
     * The page for the item's request type, opened from frPath under the home tab rootId: an
     * album (1) lists its audio, a category (0, 12) its albums, the hot stories (6) get the story
     * home, anything else a story list.
     */
    public static Fragment createFragment(CommonBean bean, String frPath, int rootId) {
        // Writes onto the bean passed in, so the path and root id travel with it into the new
        // page.
        bean.mFrPath = frPath;
        bean.mRootId = rootId;
        // Example: a bean with mRequestType 12 opens AudioSetFrg, the same as 0; an unlisted type
        // such as 3 falls through to SetHomeFrg.
        switch (bean.mRequestType) {
            case 1:
                return AudioBookListFrg.newInstance(true, bean);
            case 0:
            case 12:
                return AudioSetFrg.newInstance(bean, true, true);
            case 6:
                return StoryHomeFrg.newInstance(bean, true, true, true);
            default:
                return SetHomeFrg.newInstance(bean);
        }
    }
}
