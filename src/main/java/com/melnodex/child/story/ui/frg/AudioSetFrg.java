/*
 * Lists the albums under a parent bean. Favorite-button taps go to FavController with the parent
 * bean, and item taps open an AudioBookListFrg for the chosen album. newInstance sets the parent
 * bean, title flag and favorite flag directly on the instance.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.FavoriteListAdapter;
import com.melnodex.child.story.ui.controller.FavController;
import com.melnodex.child.story.ui.util.NavigationUtils;

public class AudioSetFrg extends DuoHomeListViewFrg {
	private boolean isFav;
	private com.melnodex.ui.widget.PullAndLoadListView favListView;

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.fav_btn) {
			FavController.onFavClick(adapter,v,mParentBean, favListView,getSafeActivity(),1);
		}
		
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A tap on a position without an item does nothing.
		CommonBean album = (CommonBean) parent.getItemAtPosition(pos);
		if(album == null) {
			return;
		}
		//父类专辑信息赋值给子列表
		if(mParentBean != null) {
			album.mFrPath = mParentBean.mFrPath;
			album.mRootId = mParentBean.mRootId;
		}
		
		Fragment subFrg =AudioBookListFrg.newInstance(true, album);
		// The child's arguments are the album's own bundle, set after construction.
		subFrg.setArguments(album.toBundle());
		NavigationUtils.showFragment(R.id.app_child_layout, subFrg);
	}

	public static AudioSetFrg newInstance(CommonBean bean) {
		// Default form: no current-name title, favorite mode on.
		return newInstance(bean, false, true);
	}

	public static AudioSetFrg newInstance(CommonBean bean,boolean curAsTitle, boolean isFav) {
		AudioSetFrg frg = new AudioSetFrg();
		frg.mParentBean = bean;
		frg.useCurrentNameAsTitle = curAsTitle;
		frg.isFav = isFav;
		return frg;
	}
	
	
	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		// Created once and then reused, so later calls return the same FavoriteListAdapter.
		if(adapter == null) {
			adapter = new FavoriteListAdapter(getSafeActivity());
		}
		return adapter;
	}

}
