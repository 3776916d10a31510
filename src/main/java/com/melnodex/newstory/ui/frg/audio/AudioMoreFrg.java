/*
 * Shows a vertical, paged list of audio categories for one parent and opens a tapped category in
 * AudioHomeToVideoFrgN. createContentView reads the ids to hide from the arguments, then sets up
 * the list, its footer and a scroll listener that asks for the next page at the end. LoadableFrg
 * drives createRequest and parseResponse. Each parsed page is filtered against those ids, added to
 * cateList and bound through bindCateList. cateList and hasMore outlive a single bind, so load can
 * rebuild the whole list from memory without a request.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.AudioCateListBean;
import com.melnodex.newstory.ui.adapter.audio.ListCateAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the categories under mParentBean.mRid one page at a time, leaving out any id passed in
 * PARAM_SHOWED_IDS. Tapping a category opens it in AudioHomeToVideoFrgN.
 */
public class AudioMoreFrg extends LoadableFrg {
  public static final String PARAM_SHOWED_IDS = "PARAM_SHOWED_IDS";

  public static final String TAG = AudioMoreFrg.class.getSimpleName();
  /**
   * Ids still to be hidden. An id leaves the set as soon as one entry with it is dropped, so each
   * id removes at most one entry across all pages.
   */
  HashSet<Integer> showedIds = new HashSet<Integer>();
  protected ListCateAdapter adapter;
  protected DuoRecycleView recyclerView;
  protected String defaultTitle = "";
  public boolean pagingEnabled;
  /**
   * Starts true so the first scroll to the end can request a page; bindCateList overwrites it with
   * the server's flag for every page it binds.
   */
  public boolean hasMore = true;
  /**
   * Every entry bound so far, in page order; null until the first successful parse.
   */
  private List<AudioCateBean> cateList;
  /**
   * CDN host from the latest accepted response, handed to the adapter before each bind.
   */
  private String cdnHost;
  private LinearLayoutManager layoutManager;

  @Override
  protected View createContentView(ViewGroup container) {
    // A missing or empty argument list leaves showedIds empty, and then parseResponse filters
    // nothing.
    ArrayList<Integer> relatedIds = null;
    if (getArguments() != null) {
      relatedIds = getArguments().getIntegerArrayList(PARAM_SHOWED_IDS);
      if (relatedIds != null && relatedIds.size() > 0) {
        for (Integer id : relatedIds) {
          showedIds.add(id);
        }
      }
    }

    View contentView =
        getInflater().inflate(R.layout.frg_audio_more, container, false);

    recyclerView = (DuoRecycleView) findView(contentView, R.id.recycler);
    layoutManager = new LinearLayoutManager(this.getHostActivity());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new ListCateAdapter(getHostActivity());
    recyclerView.setAdapter(adapter);
    // Load the next page once scrolling stops at the end of the list
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
          int visibleCount = layoutManager.getChildCount();
          int lastPosition = layoutManager.getItemCount() - 1;
          // visibleCount > 0 keeps an empty list from matching, where lastPosition is -1. With 20
          // entries lastPosition is 19, so a page is requested once position 19 is the last
          // visible one.
          if ((visibleCount > 0) && (scrollState == RecyclerView.SCROLL_STATE_IDLE)
              && (layoutManager.findLastVisibleItemPosition() >= lastPosition)) {
            // After the server reports no more pages, hasMore is false and reaching the end
            // requests nothing.
            if (hasMore) {
              loadMore();
            }
          }
        }
      }
    });

    // Inflated against recyclerView without attaching, so it gets layout params and is then handed
    // to the adapter.
    View footer = getInflater().inflate(R.layout.list_more_data, recyclerView, false);

    adapter.setFooterView(footer);
    adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        CommonBean cb = AudioCateBean.toCommonBean(adapter.getItems().get(position));
        // Here the root id comes from the parent's mRootId rather than its mRid, and falls back to
        // 0 without a parent.
        int rootId = mParentBean == null ? 0 : mParentBean.mRootId;
        cb.mFrPath = "recommend";
        cb.mRootId = rootId;

        Bundle bundle = cb.toBundle();
        Fragment fragment = AudioHomeToVideoFrgN.newInstance(cb);
        bundle.putBoolean("showstatus", false);
        // showstatus is added to the bundle first, and this bundle then replaces whatever
        // arguments newInstance set.
        fragment.setArguments(bundle);
        NavigationUtils.add_frg_to_main(R.id.app_child_layout, fragment);
      }
    });

    return contentView;
  }

  @Override
  protected void load() {
    if (adapter != null) {
      // Cleared first so the rebind below, or the fresh request, does not append to rows already
      // shown.
      adapter.clear();
    }

    if (cateList != null && cateList.size() > 0) {
      // Passes the stored hasMore, so a list that had reached its last page shows the end-state
      // footer again.
      bindCateList(cateList, hasMore);
      return;
    }
    super.load();
  }

  /**
   * Appends items (a new page, or every page held in cateList). When nothing more is left, the
   * last row is refreshed and the footer is switched to its end state. Returns STATE_CONTENT, the status
   * parseResponse passes on for a successful bind.
   */
  private int bindCateList(List<AudioCateBean> items, boolean has_more) {
    adapter.setPicParam(cdnHost);
    adapter.addAll(items);
    if (!has_more && adapter.getItemCount() > 0) {
      adapter.notifyItemChanged(adapter.getItemCount() - 1, "hasMore");
      adapter.setHasMore(false);
    }
    hasMore = has_more;
    return STATE_CONTENT;
  }

  @Override
  protected boolean hasTitleBar() {
    return false;
  }

  @Override
  protected HttpRequest createRequest(boolean isfirstpage) {
    HttpRequest reqBean;
    if (isfirstpage) {
      // mParentBean is used without a null check, so it must be set before loading. The first page
      // is always page 0.
      reqBean = ApiUrls.buildListRequest2(mParentBean.mRid, 0, pageSize);
    } else {
      reqBean = ApiUrls.buildListRequest2(mParentBean.mRid, currentPage, pageSize);
    }
    return reqBean;
  }

  @Override
  protected String getTitle() {
    return mParentBean == null ? "推荐" : mParentBean.mName;
  }

  @Override
  protected int parseResponse(JSONObject json, boolean isfirstpage) {
    if (json == null) {
      return onRequestFailed();
    }

    AudioCateListBean bean = GsonHelper.getGson().fromJson(json.toString(), AudioCateListBean.class);
    List<AudioCateBean> list = bean.getList();
    // The empty check comes before filtering, so a page that filtering empties still binds as
    // content with no rows.
    if (list == null || list.size() == 0) {
      return STATE_EMPTY;
    }

    // Drop entries that were already shown on the previous page
    if (showedIds != null && showedIds.size() > 0) {
      // Removing at i and stepping i back keeps the next entry from being skipped. With ids {5, 9}
      // and entries 3,5,7,9,11, the result is 3,7,11, and the loop stops once 9 is dropped.
      for (int i = 0; i < list.size(); i++) {
        if (showedIds.remove(list.get(i).getId())) {
          list.remove(i);
          i--;
        }

        if (showedIds.size() == 0) {
          break;
        }
      }
    }

    // A response whose curpage is below currentPage is treated as failed, and nothing is stored.
    // For example, curpage 2 while currentPage is 3.
    if(bean.getCurpage() >= currentPage && adapter != null){
      cdnHost = bean.getCdnhost();
      if (cateList == null) {
        cateList = new ArrayList<>();
      }
      // Added before binding so load can rebuild every page received so far.
      cateList.addAll(list);
      return bindCateList(list, bean.hasMore());
    }
    return onRequestFailed();
  }

  @Override
  protected boolean enablePullRefresh() {
    return false;
  }
}
