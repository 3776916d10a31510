/*
 * Album tab of the search results. It reads the album block of the shared search response into
 * AudioCateBean rows and shows the empty view when that block or its list is missing. A tapped row
 * opens AudioHomeToVideoFrgN with the row's data and path tag.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.SearchResultBean;
import com.melnodex.newstory.ui.adapter.audio.AudioCateAdapter;

import java.util.List;

/**
 * desc: 搜索结果-专辑
 */
public class SearchCollFrg extends SearchBaseFrg {

    /**
     * Both tabs receive the same response string, and only its album part is read here. The CDN
     * host goes to the adapter before the rows are appended.
     */
    protected void parseResponse(String response) {
        SearchResultBean data = GsonHelper.getGson().fromJson(response, SearchResultBean.class);
        if (data == null || data.getAlbum() == null) {
            showEmptyView();
            return;
        }
        List<AudioCateBean> list = data.getAlbum().getList();
        if (list == null || list.size() == 0) {
            showEmptyView();
            return;
        }
        ((AudioCateAdapter) adapter).setPicParam(data.getCdnhost());
        appendList(list, data.getAlbum().getHasMore());
    }

    @Override
    protected void onItemClick(int position) {
        CommonBean commonBean = AudioCateBean.toCommonBean(((AudioCateAdapter) adapter).getItems().get(position));
        commonBean.mFrPath = getFrPath(sourceType);
        // A rootId of 0 or less becomes 7. SearchFrgN reads 0 when no root id argument was given.
        commonBean.mRootId = rootId <= 0 ? 7 : rootId;
        Bundle bundle = commonBean.toBundle();
        Fragment fragment = AudioHomeToVideoFrgN.newInstance(commonBean);
        // The flag is added after toBundle and before setArguments, so the new fragment receives
        // it together with the item fields. setArguments replaces any arguments that newInstance
        // may have set.
        bundle.putBoolean("showstatus", false);
        fragment.setArguments(bundle);
        NavigationUtils.addFragment(R.id.app_child_layout, fragment);
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        return new AudioCateAdapter(getHostActivity());
    }

    @Override
    protected void setLoadMore(boolean loadMore) {
        ((AudioCateAdapter) adapter).setHasMore(loadMore);
    }
}
