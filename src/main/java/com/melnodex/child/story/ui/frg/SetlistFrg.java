/*
 * List page built from a ready DuoList instead of a request. newInstanceFromList copies the items,
 * and load shows them in one step, with no auto load and no header. A row tap opens the fragment
 * that FavController makes for the item. Its arguments carry the frame path and root id of the
 * parent bean, or of the item itself when there is no parent bean.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.FavoriteListAdapter;
import com.melnodex.child.story.ui.adapter.StoryListAdapter;
import com.melnodex.child.story.ui.controller.FavController;
import com.melnodex.child.story.ui.util.NavigationUtils;

public class SetlistFrg extends SetHomeFrg implements View.OnClickListener {
	private DuoList<CommonBean> itemList = new DuoList<CommonBean>();

	public static SetlistFrg newInstanceFromList(DuoList<CommonBean> list) {
		SetlistFrg fragment = new SetlistFrg();
		// The items are appended into a fresh list. mParentBean is not set here, so getTitle falls
		// back to "未知分类".
		fragment.itemList.appendList(list);
		return fragment;
	}

	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	@Override
	protected void initHeaderView(View root) {
	}

	@Override
	public String getTitle () {
		return mParentBean == null ? "未知分类" : mParentBean.mName;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonBean content = (CommonBean) parent.getItemAtPosition(position);
		if (content != null ) {
			// The child inherits the path and root id from mParentBean; without one (a list
			// passed in) it keeps its own.
			CommonBean parentBean = mParentBean == null ? content : mParentBean;
			Fragment newFragment = FavController.createFragment(content, parentBean.mFrPath, parentBean.mRootId);
			// setArguments replaces the fragment's arguments with this bundle, whatever
			// createFragment set.
			Bundle args = content.toBundle(parentBean.mFrPath, parentBean.mRootId);
			newFragment.setArguments(args);
            NavigationUtils.showFragment(R.id.app_child_layout, newFragment);
		}
	}


	@Override
	protected void load() {
		adapter.setData(itemList);
		currentPage++;
		listView.setHasMore(itemList != null && itemList.HasMore());
		setState(STATE_CONTENT);
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		// The adapter is created once and reused. Request type 15 gets a StoryListAdapter; any
		// other type, or a null mParentBean as with newInstanceFromList, gets a
		// FavoriteListAdapter.
		if (adapter == null) {
			if (mParentBean != null && mParentBean.mRequestType == 15) {
				adapter = new StoryListAdapter(getSafeActivity());
			} else {
				adapter = new FavoriteListAdapter(getSafeActivity());
			}
		}
		return adapter;
	}
}
