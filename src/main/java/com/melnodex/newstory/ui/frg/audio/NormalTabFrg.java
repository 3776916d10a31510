/*
 * Shows the categories under one parent id in a grid, pages in more as the user scrolls to the
 * end, and opens a tapped category in AudioHomeToVideoFrgN. LoadableFrg drives createRequest and
 * parseResponse. Each page may change the column count, is added to cateList and is bound through
 * bindCateList, and load can rebuild from cateList without a request. The fragment stays on the
 * EventBus from onCreate to onDestroy, so a grade change clears stored and shown items and reloads
 * page 0 for as long as the fragment exists.
 */
package com.melnodex.newstory.ui.frg.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.newstory.gson.bean.AudioCateBean;
import com.melnodex.newstory.gson.bean.AudioCateListBean;
import com.melnodex.newstory.ui.adapter.audio.GridCateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Paged grid of categories under mParentBean.mRid. It starts over from the first page when the
 * grade setting changes.
 */
public class NormalTabFrg extends LoadableFrg {
  public static final String TAG = NormalTabFrg.class.getSimpleName();

  protected GridCateAdapter adapter;
  protected DuoRecycleView recyclerView;
  protected String defaultTitle = "";
  /**
   * Starts true so the first scroll to the end can request a page; each bind stores the server's
   * flag.
   */
  public boolean hasMore = true;
  /**
   * All entries received so far, in page order; load rebinds from it and the grade handler empties
   * it.
   */
  private List<AudioCateBean> cateList;
  private String cdnHost;
  private GridLayoutManager layoutManager;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any view exists, which is why the grade handler checks cateList and
    // adapter for null.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_GradeChanged(SettingEvents.GradeChangedMsg msg) {
    // cateList is emptied so load goes to the network instead of rebinding the old grade's
    // items.
    if (cateList != null) {
      cateList.clear();
    }
    if (adapter != null) {
      adapter.clear();
    }

    // isLoading and currentPage belong to LoadableFrg. Both are reset before reloading so paging
    // restarts at page 0.
    isLoading = false;
    currentPage = 0;
    reloadFirstPage();
  }

  @Override
  protected View createContentView(ViewGroup container) {
    View view =
        getInflater().inflate(R.layout.frg_normal_tab, container, false);

    recyclerView = (DuoRecycleView) findView(view, R.id.recycler);
    // Two columns by default; parseResponse switches to the server's colnum when it differs.
    int spanCount = 2;
    layoutManager = new GridLayoutManager(getHostActivity(), spanCount);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new GridCateAdapter(getHostActivity());
    recyclerView.setAdapter(adapter);

    // Load the next page once scrolling stops at the end of the list
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
          int visibleCount = layoutManager.getChildCount();
          int lastPosition = layoutManager.getItemCount() - 1;
          // In a grid, the last visible position is the last cell drawn. With 12 entries, this
          // fires once position 11 is on screen and hasMore is true.
          if ((visibleCount > 0) && (scrollState == RecyclerView.SCROLL_STATE_IDLE)
              && (layoutManager.findLastVisibleItemPosition() >= lastPosition)) {
            if (hasMore) {
              loadMore();
            }
          }
        }
      }
    });

    View footer = getInflater().inflate(R.layout.list_more_data, recyclerView, false);

    adapter.setFooterView(footer);
    adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        CommonBean cb = AudioCateBean.toCommonBean(adapter.getItems().get(position));
        cb.mFrPath = "default";
        // The tapped category's root is this tab's own mRid, or 2 when no parent bean is set.
        cb.mRootId = mParentBean == null ? 2 : mParentBean.mRid;
        Bundle bundle = cb.toBundle();
        Fragment fragment = AudioHomeToVideoFrgN.newInstance(cb);
        bundle.putBoolean("showstatus", false);
        fragment.setArguments(bundle);
        NavigationUtils.add_frg_to_main(R.id.app_child_layout, fragment);
      }
    });
    return view;
  }

  @Override
  protected void load() {
    if (adapter != null) {
      // Cleared first so neither the rebind nor the fresh request appends to rows already shown.
      adapter.clear();
    }

    if (cateList != null && cateList.size() > 0) {
      // Passes the stored hasMore, so the footer returns to its end state if the last page had
      // been reached.
      bindCateList(cateList, hasMore);
      return;
    }
    super.load();
  }

  protected void reloadFirstPage() {
    // Puts the screen into its loading state. After a grade change cateList is empty, so load
    // falls through to LoadableFrg's load.
    setState(STATE_LOADING);
    load();
  }

  /**
   * Appends items (a new page, or every page held in cateList). When nothing more is left, the
   * footer is switched to its end state. Returns STATE_CONTENT as the success status for parseResponse.
   */
  private int bindCateList(List<AudioCateBean> items, boolean has_more) {
    adapter.setPicParam(cdnHost);
    adapter.addAll(items);
    // With no rows there is no last position to refresh.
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
      // mParentBean must be set; it is used without a null check.
      reqBean = ApiUrls.buildListRequest2(mParentBean.mRid, 0, pageSize);
    } else {
      // currentPage is kept by LoadableFrg and is reset to 0 by the grade handler.
      reqBean = ApiUrls.buildListRequest2(mParentBean.mRid, currentPage, pageSize);
    }
    return reqBean;
  }

  @Override
  protected int parseResponse(JSONObject json, boolean isfirstpage) {
    if (json == null) {
      return onRequestFailed();
    }
    AudioCateListBean bean = GsonHelper.getGson().fromJson(json.toString(), AudioCateListBean.class);
    // The column count is applied before the empty check, so even an empty page can change it. For
    // example, colnum 3 makes three cells per row, while 2 leaves the span unchanged.
    int colnum = bean.getColnum();
    if (colnum != 2) {
      layoutManager.setSpanCount(colnum);
    }

    List<AudioCateBean> list = bean.getList();
    if (list == null || list.size() == 0) {
      return STATE_EMPTY;
    }

    // A response whose curpage is below currentPage counts as failed and is neither stored nor
    // shown.
    if(bean.getCurpage() >= currentPage && adapter != null){
      cdnHost = bean.getCdnhost();
      if (cateList == null) {
        cateList = new ArrayList<>();
      }
      // Stored before binding so load can rebuild every page received so far.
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
